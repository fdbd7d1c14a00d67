/*
 * One stock quantity entry with market, names and three dates, all as serializable strings.
 */
package com.fennoto.cis.trade.model;

import java.io.Serializable;

public class CashItem implements Serializable {
	public String market;
	public String stockCode;
	public String stockName;
	public String quantity;
	public String tradeDate;
	public String settleDate;
	public String valueDate;
}
