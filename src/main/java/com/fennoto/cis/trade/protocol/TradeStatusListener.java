/*
 * One callback taking the push name as its status string.
 */
package com.fennoto.cis.trade.protocol;

/**
 * Receives the pushes of the trade server by name (push_funds, push_holding_stock, ...).
 */
public interface TradeStatusListener {
	void onStatus(String status);
}
