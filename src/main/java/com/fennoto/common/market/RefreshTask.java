/*
 * Blocks in QuoteService.fetch on the trend's stockPrice, then posts message 0 so the reply is
 * applied on the UI thread.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.util.QueryTimeoutException;

/**
 * Waits for the quote the chart's polling loop requested and hands it to refreshHandler.
 */
final class RefreshTask implements Runnable {
	final DetailTrendView view;

	RefreshTask(DetailTrendView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		try {
			QuoteService.fetch(view.trend.stockPrice);
			view.trend.refreshHandler.sendEmptyMessage(0);
		} catch (QueryTimeoutException e) {
			// On timeout only pendingRequest is cleared, so the next poll can request again; no
			// error is shown.
			view.trend.quoteManager.pendingRequest = null;
		}
	}
}
