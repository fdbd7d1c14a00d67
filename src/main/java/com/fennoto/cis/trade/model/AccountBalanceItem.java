/*
 * One dated amount entry, serializable so it can travel inside response lists.
 */
package com.fennoto.cis.trade.model;

import java.io.Serializable;

public class AccountBalanceItem implements Serializable {
	public String amount;
	public String tradeDate;
	public String settleDate;
	public String valueDate;
}
