/*
 * Runnable that KickoutExitListener starts on its own thread; it calls connect() on
 * TradeApi.getInstance(0), keeping that call off the UI thread.
 */
package com.fennoto.cis.trade;

import com.fennoto.cis.trade.service.TradeApi;

final class LogoutRunnable implements Runnable {
	
	final KickoutExitListener kickoutListener;

	LogoutRunnable(KickoutExitListener kickoutListener) {
		this.kickoutListener = kickoutListener;
	}

	@Override
	public final void run() {
		TradeApi.getInstance(0).connect();
	}
}
