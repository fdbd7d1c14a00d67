/*
 * Worker-thread wait for trend.stockPrice. On success it wakes uiHandler, where DetailUiHandler
 * goes on to load the intraday points.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.util.QueryTimeoutException;

/**
 * Waits for the quote DetailTrend requested (load, previous, next stock) and hands it to uiHandler.
 */
final class DetailStockTask implements Runnable {
	final DetailTrend trend;

	DetailStockTask(DetailTrend trend) {
		this.trend = trend;
	}

	@Override
	public final void run() {
		try {
			QuoteService.fetch(trend.stockPrice);
			trend.uiHandler.sendEmptyMessage(0);
		} catch (QueryTimeoutException e) {
			trend.showError(e.getQuery());
			trend.quoteManager.pendingRequest = null;
			trend.clearBusy();
			trend.progressDialog.dismiss();
		}
	}
}
