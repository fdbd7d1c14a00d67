/*
 * Two-step load on the UI thread, keyed on what quoteManager holds in state 1. A loaded
 * ExtendedResult becomes stockPrice; a SearchPage for its points is then sent, and a worker thread
 * waits for it and messages this handler again. On that second pass the SearchPage branch stores
 * the points, releases the slot, clears busy and redraws.
 */
package com.fennoto.common.market;

import android.os.Handler;
import android.os.Message;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.data.ExtendedResult;
import com.fennoto.common.market.data.SearchPage;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.common.market.util.QueryTimeoutException;

/**
 * Takes a loaded quote into DetailTrend and asks for its intraday points (15012), then takes the
 * points and redraws.
 */
class DetailUiHandler extends Handler {
	final DetailTrend trend;

	DetailUiHandler(DetailTrend trend) {
		this.trend = trend;
	}

	@Override
	public final void handleMessage(Message message) {
		// Messages arriving with nothing pending, or with an unfinished request, are dropped.
		if (trend.quoteManager.pendingRequest == null || trend.quoteManager.pendingRequest.state != 1) {
			return;
		}
		if (trend.quoteManager.pendingRequest instanceof ExtendedResult) {
			trend.stockPrice = (ExtendedResult) trend.quoteManager.pendingRequest;
			trend.refreshTitle();
			final SearchPage page = new SearchPage();
			page.title = trend.stockPrice.name;
			page.count = 7;
			page.size = 1;
			page.pageSize = MarketConfig.refreshSecondsK;
			// The sent page is what the next pass finds in pendingRequest; stockPrice has already
			// been taken out of it.
			trend.quoteManager.sendQuery(page);
			new Thread() {
				@Override
				public void run() {
					try {
						QuoteService.fetch(page);
						// Re-enters handleMessage on this handler, now taking the SearchPage
						// branch.
						sendEmptyMessage(0);
					} catch (QueryTimeoutException e) {
						// On a timeout the second pass never comes, so the slot, the busy flag and
						// the dialog are released here.
						trend.quoteManager.pendingRequest = null;
						trend.clearBusy();
						trend.progressDialog.dismiss();
					}
				}
			}.start();
		} else if (trend.quoteManager.pendingRequest instanceof SearchPage) {
			// Old data is reset before the new points are assigned.
			trend.resetData();
			trend.timeGraphics = (SearchPage) trend.quoteManager.pendingRequest;
			trend.quoteManager.pendingRequest = null;
			trend.clearBusy();
			trend.progressDialog.dismiss();
			// postInvalidate also works when called off the UI thread.
			trend.trendView.postInvalidate();
		}
	}
}
