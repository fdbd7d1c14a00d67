/*
 * Runnable that LogoutConfirmListener starts on its own thread; it calls connect() on
 * TradeApi.getInstance(0), keeping that call off the UI thread.
 */
package com.fennoto.cis.trade;

import com.fennoto.cis.trade.service.TradeApi;

final class LogoutTask implements Runnable {

	final LogoutConfirmListener logoutListener;

	LogoutTask(LogoutConfirmListener logoutListener) {
		this.logoutListener = logoutListener;
	}

	@Override
	public final void run() {
		TradeApi.getInstance(0).connect();
	}
}
