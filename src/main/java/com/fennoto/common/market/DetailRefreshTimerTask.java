/*
 * Timer body that runs off the UI thread. It posts a reload of the current stock to the UI thread,
 * and the reload is skipped while the screen is busy or a request is pending.
 */
package com.fennoto.common.market;

import java.util.TimerTask;

/**
 * 30 s reload of a US (N...) stock on the intraday screen.
 */
final class DetailRefreshTimerTask extends TimerTask {
	final DetailTrend trend;

	DetailRefreshTimerTask(DetailTrend trend) {
		this.trend = trend;
	}

	@Override
	public final void run() {
		// The busy and pending checks and loadStock run on the UI thread, in order with the other
		// loads started there.
		trend.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!trend.busy && trend.quoteManager.pendingRequest == null) {
					trend.loadStock(trend.stockPrice.name);
				}
			}
		});
	}
}
