/*
 * Single-value reply carrying value and rawValue beside the inherited status fields.
 */
package com.fennoto.cis.trade.model;

public class TradeResult extends TradeResponse {
	public String value;
	public String rawValue;
}
