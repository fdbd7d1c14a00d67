/*
 * Single-instrument detail PendingRequest; open, close and volume are ints while high, low and
 * amount are floats, so values must be converted before they are compared.
 */
package com.fennoto.common.market.data;

public final class DetailQuote extends PendingRequest {

    public String code;
    public String name;
    public String pinyin;
    public int    market;
    public int    type;
    public int    status;
    public int 	  open;
    public int    close;
    public int    volume;
    public float  high;
    public float  low;
    public float  amount;
}
