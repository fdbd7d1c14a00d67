/*
 * Background task started by PassHandler that calls connect on TradeApi instance 0 off the UI
 * thread.
 */
package com.fennoto.cis.trade;

import com.fennoto.cis.trade.service.TradeApi;

final class PassRefreshRunnable implements Runnable {
	final PassHandler	handler;

	PassRefreshRunnable(PassHandler passhandler) {
		handler = passhandler;
	}

	@Override
	public final void run() {
		TradeApi.getInstance(0).connect();
	}
}
