/*
 * One holding as plain strings: codes, exchange and currency, several prices, many separate
 * quantity fields, market value and profit and loss. Unset fields stay null, so readers must check
 * before parsing, and being serializable lets QuoteService.deepCopy clone it.
 */
package com.fennoto.cis.trade.model;

import java.io.Serializable;

public class HoldingStock implements Serializable {
	public String stockCode;
	public String stockName;
	public String exchange;
	public String currency;
	public String averagePrice;
	public String currentPrice;
	public String closePrice;
	public String quantity;
	public String t1Quantity;
	public String t2Quantity;
	public String t2FrozenQuantity;
	public String onHoldQuantity;
	public String frozenQuantity;
	public String dtQuantity;
	public String totalQuantity;
	public String remainingQuantity;
	public String marketValue;
	public String profitLoss;
	public String profitLossRate;
	public String boughtQuantity;
	public String soldQuantity;
	public String pendingQuantity;
	public String pendingBuyQuantity;
	public String pendingSellQuantity;
	public String settledQuantity;
}
