/*
 * Account figures, all as strings beside the inherited status and message; parse the numeric ones
 * before calculating.
 */
package com.fennoto.cis.trade.model;

public class Account extends TradeResponse {
	public String accountId;
	public String currencyCode;
	public String exchangeRate;
	public String cashOnHand;
	public String availableBalance;
	public String availableFunds;
	public String expectedBalance;
	public String purchasingPower;
	public String marginRequirement;
	public String marketValue;
	public String totalMarketValue;
	public String creditLimit;
}
