/*
 * One order detail row of strings, from order number through filled, settled and cancelled
 * quantities to status, channel and remark; unset fields stay null.
 */
package com.fennoto.cis.trade.model;

import java.io.Serializable;

public class OrderDetailEntry implements Serializable {
	public String orderNo;
	public String accountId;
	public String tradeDate;
	public String tradeTime;
	public String market;
	public String stockCode;
	public String stockName;
	public String side;
	public String price;
	public String quantity;
	public String filledQuantity;
	public String settledQuantity;
	public String cancelledQuantity;
	public String status;
	public String channel;
	public String remark;
}
