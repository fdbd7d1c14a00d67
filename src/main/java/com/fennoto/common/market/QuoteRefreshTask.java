package com.fennoto.common.market;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.util.QueryTimeoutException;

// “个股”表刷新请求线程
final class QuoteRefreshTask implements Runnable {

	final TrendView owner;
	QuoteRefreshTask(TrendView trendview){
		owner = trendview;
	}
	/**
	 * Fetches the current quote off the UI thread and posts message 0. A timeout clears
	 * pendingRequest and closes the progress dialog.
	 */
	public final void run() {

		try {
			QuoteService.fetch(owner.detail.stockPrice);
			owner.detail.updateHandler.sendEmptyMessage(0);
		} catch (QueryTimeoutException e) {
			owner.detail.showError(e.getQuery());
			owner.detail.dataManager.pendingRequest = null;
			if (owner.detail.progressDialog != null) {
				owner.detail.progressDialog.dismiss();
			}
		}
	}
}
