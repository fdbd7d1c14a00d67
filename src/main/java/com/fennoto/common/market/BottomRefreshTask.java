package com.fennoto.common.market;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.util.QueryTimeoutException;

// 底部“刷新”菜单线程
final class BottomRefreshTask implements Runnable {
	final PriceDetailBottomMenuListener listener;

	BottomRefreshTask(PriceDetailBottomMenuListener bottommenulistener) {
		listener = bottommenulistener;
	}

	/**
	 * Fetches only the quote, with no data load. A timeout clears pendingRequest so Refresh can be
	 * tried again.
	 */
	public final void run() {
		try {
			QuoteService.fetch(listener.detail.stockPrice);
			listener.detail.updateHandler.sendEmptyMessage(0);
		} catch (QueryTimeoutException e) {
			listener.detail.showError(e.getQuery());
			listener.detail.dataManager.pendingRequest = null;
			if (listener.detail.progressDialog != null) {
				listener.detail.progressDialog.dismiss();
			}
		}
	}
}
