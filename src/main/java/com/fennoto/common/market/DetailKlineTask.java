/*
 * Worker-thread wait for trend.quoteRequest. On success it messages pendingHandler so
 * DetailKlineHandler finishes on the UI thread.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.util.QueryTimeoutException;

/**
 * Waits for the K-line bars DetailTrend.loadKline requested and hands them to pendingHandler.
 */
final class DetailKlineTask implements Runnable {
	final DetailTrend trend;

	DetailKlineTask(DetailTrend trend) {
		this.trend = trend;
	}

	@Override
	public final void run() {
		try {
			QuoteService.fetch(trend.quoteRequest);
			trend.pendingHandler.sendEmptyMessage(0);
		} catch (QueryTimeoutException e) {
			trend.showError(e.getQuery());
			trend.quoteManager.pendingRequest = null;
			trend.clearPendingHandler();
			trend.progressDialog.dismiss();
		}
	}
}
