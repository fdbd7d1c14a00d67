/*
 * Trade info PendingRequest keeping date and time as Strings, plus status, count and type ints.
 */
package com.fennoto.common.market.data;

public final class TradeInfo extends PendingRequest {

    public String remark;
    public String date;
    public String time;
    public int	  status;
    public int	  count;
    public int	  type;
}
