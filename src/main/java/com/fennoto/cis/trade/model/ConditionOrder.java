/*
 * An order's identifying fields as strings; only marketPrice is a float, so it defaults to 0
 * rather than null.
 */
package com.fennoto.cis.trade.model;

import java.io.Serializable;

public class ConditionOrder implements Serializable {
	public String orderNo;
	public String accountId;
	public String date;
	public String time;
	public String market;
	public String stockCode;
	public String stockName;
	public String side;
	public String quantity;
	public String price;
	public float marketPrice;
}
