/*
 * Worker-thread task that blocks in QuoteService.fetch until view.request completes, then messages
 * view.handler to finish on the UI thread.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.util.QueryTimeoutException;

/**
 * Waits for the web quote's K-line request, then wakes BoardListHandler.
 */
final class BoardListTask implements Runnable {
	final QQPriceWebView view;

	BoardListTask(QQPriceWebView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		try {
			QuoteService.fetch(view.request);
			view.handler.sendEmptyMessage(0);
		} catch (QueryTimeoutException e) {
			view.onStateChanged(e.getQuery());
			view.connection.pendingRequest = null;
			view.dialog.dismiss();
		}
	}
}
