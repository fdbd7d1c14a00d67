/*
 * Implementers get a numeric message through postMessage, plus separate interruption, send-failure
 * and receive-failure callbacks.
 */
package com.fennoto.cis.trade.core;

/**
 * Receives the state of the trade connection.
 */
public interface TradeEventListener {
	void postMessage(int what);

	void onTradeInterrupted();

	void onSendFailed();

	void onReceiveFailed();
}
