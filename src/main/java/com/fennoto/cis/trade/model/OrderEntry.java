package com.fennoto.cis.trade.model;

import java.io.Serializable;

public class OrderEntry implements Serializable {
	public String orderNo;
	public String accountId;
	public String date;
	public String time;
	public String market;
	public String stockCode;
	public String stockName;
	public String orderType;
	public String side;
	public String price;
	public String quantity;
	public String filledQuantity;
	public String averagePrice;
	public String settledQuantity;
	public String status;
	public String referenceNo;
	public String note;
	public String currency;
	public String tradedAmount;
}
