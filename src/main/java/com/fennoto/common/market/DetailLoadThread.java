/*
 * Loads everything the teletext screen shows, in order, on a worker thread. It fetches the quote,
 * then the latest trades, hands both to the UI thread, and then subscribes to pushes when
 * MarketConfig.numberMode is 1. The shared downloader's pendingRequest is cleared after each reply
 * so the next request can be sent. The progress dialog is closed whatever happens.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.data.ChartSeries;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.common.market.util.QueryTimeoutException;

/**
 * Teletext load: the quote (15006), then the latest trades (15069), then the push subscriptions
 * cancelRequests undoes (2 broker queue, 8, 1).
 */
final class DetailLoadThread extends Thread {
	final TeletextActivity activity;

	DetailLoadThread(TeletextActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		final HistoryDownloader dataManager = activity.dataManager;
		try {
			// The state left by an earlier load is reset before the same object is requested
			// again; state 1 elsewhere marks a finished load.
			activity.stockPrice.state = 0;
			dataManager.requestExtendedResult(activity.stockPrice);
			QuoteService.fetch(activity.stockPrice);
			// Freeing the slot here is what lets the trades request below go out.
			dataManager.pendingRequest = null;
			final ChartSeries trades = new ChartSeries();
			trades.name = activity.stockPrice.name;
			dataManager.sendNotify(trades);
			QuoteService.fetch(trades);
			dataManager.pendingRequest = null;
			activity.tradeList = trades;
			// Views may only be touched on the UI thread, so the results are handed over through
			// runOnUiThread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.setStockPrice(activity.stockPrice);
					activity.priceView.setQuote(trades);
					activity.updateTitle();
				}
			});
			// Message 2 is sent only when the screen has a buy view.
			if (activity.buyView != null) {
				activity.priceHandler.sendEmptyMessage(2);
			}
			if (MarketConfig.numberMode == 1) {
				// The downloader is given this activity before subscribing.
				dataManager.activity = activity;
				// The type-2 subscription is skipped once MarketConfig.isLoaded is true.
				if (!MarketConfig.isLoaded) {
					dataManager.requestStock(activity.stockPrice.name, 1, 2);
				}
				dataManager.requestStock(activity.stockPrice.name, 1, 8);
				dataManager.requestStock(activity.stockPrice.name, 1, 1);
			}
		} catch (QueryTimeoutException e) {
			// On a timeout nothing after the failed fetch runs, so there are no UI update and no
			// subscriptions.
			activity.showError(e.getQuery());
			dataManager.pendingRequest = null;
		} finally {
			activity.progressDialog.dismiss();
		}
	}
}
