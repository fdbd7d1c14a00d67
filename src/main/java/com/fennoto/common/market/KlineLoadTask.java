/*
 * Runs off the UI thread: it blocks on the K-line fetch, then signals requestHandler with message
 * 0.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.util.QueryTimeoutException;

/**
 * Waits for the K-line bars requested by PriceDetail.requestKline and hands them to requestHandler.
 */
final class KlineLoadTask implements Runnable {
	final PriceDetail detail;

	KlineLoadTask(PriceDetail detail) {
		this.detail = detail;
	}

	@Override
	public final void run() {
		try {
			QuoteService.fetch(detail.klineRequest);
			detail.requestHandler.sendEmptyMessage(0);
		} catch (QueryTimeoutException e) {
			// On timeout it reports the error, clears the downloader's busy flag and the update
			// handler, and dismisses the dialog, so the menu can request again.
			detail.showError(e.getQuery());
			detail.dataManager.pendingRequest = null;
			PriceDetail.clearUpdateHandler(detail);
			detail.progressDialog.dismiss();
		}
	}
}
