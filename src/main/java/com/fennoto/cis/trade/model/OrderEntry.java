/*
 * ConditionOrder plus type, fill, status, currency and amount strings, so it inherits the float
 * marketPrice.
 */
package com.fennoto.cis.trade.model;

public class OrderEntry extends ConditionOrder {
	public String orderType;
	public String filledQuantity;
	public String averagePrice;
	public String settledQuantity;
	public String status;
	public String referenceNo;
	public String note;
	public String currency;
	public String tradedAmount;
}
