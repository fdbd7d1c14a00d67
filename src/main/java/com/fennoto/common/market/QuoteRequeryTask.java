package com.fennoto.common.market;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.util.QueryTimeoutException;

final class QuoteRequeryTask implements Runnable {

	final QuoteRefreshHandler handler;
	QuoteRequeryTask(QuoteRefreshHandler quoterefreshhandler){
		
		this.handler = quoterefreshhandler;
	}
	/**
	 * Fetches timerGraphics, which QuoteRefreshHandler filled before starting this thread. A
	 * timeout clears pendingRequest so later refreshes are not blocked.
	 */
	public final void run() {
		try {
			QuoteService.fetch(handler.owner.detail.timerGraphics);
			handler.owner.detail.updateHandler.sendEmptyMessage(0);
		} catch (QueryTimeoutException e) {
			handler.owner.detail.showError(e.getQuery());
			handler.owner.detail.dataManager.pendingRequest = null;
			if (handler.owner.detail.progressDialog != null) {
				handler.owner.detail.progressDialog.dismiss();
			}
		}
	}
}
