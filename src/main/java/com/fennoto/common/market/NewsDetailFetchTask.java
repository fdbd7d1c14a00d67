/*
 * Background job that fetches the current news item through QuoteService and then sends empty
 * message 0 to the activity's handler. On a query timeout it reports the query through
 * onStateChanged, clears the pending request and closes any progress dialog, and sends no message.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.util.QueryTimeoutException;

final class NewsDetailFetchTask implements Runnable {
	final NewsDetailActivity activity;
	
	// <init>
	NewsDetailFetchTask(final NewsDetailActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		try {
			QuoteService.fetch(this.activity.newsItem);
			this.activity.handler.sendEmptyMessage(0);
		} catch (final QueryTimeoutException ex) {
			this.activity.onStateChanged(ex.getQuery());
			this.activity.manager.pendingRequest = null;
			
			if (this.activity.progressDialog != null) {
				this.activity.progressDialog.dismiss();
			}
		}
	}
}
