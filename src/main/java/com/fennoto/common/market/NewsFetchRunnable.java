/*
 * Shared waiter for news requests. The caller passes the request, the handler and message code to
 * send, the client whose pendingRequest holds the request, and the dialog to close on failure.
 */
package com.fennoto.common.market;

import android.app.ProgressDialog;
import android.os.Handler;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.data.PendingRequest;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.util.QueryTimeoutException;

/**
 * Waits off the UI thread for a news request's answer, then sends message what to the screen's
 * handler. A timeout shows the error, drops the pending request and closes the progress dialog.
 */
class NewsFetchRunnable implements Runnable {
	private final BaseActivity activity;
	private final PendingRequest request;
	private final Handler handler;
	private final HistoryDownloader client;
	private final ProgressDialog progressDialog;
	private final int what;

	NewsFetchRunnable(BaseActivity activity, PendingRequest request, Handler handler, HistoryDownloader client, ProgressDialog progressDialog, int what) {
		this.activity = activity;
		this.request = request;
		this.handler = handler;
		this.client = client;
		this.progressDialog = progressDialog;
		this.what = what;
	}

	@Override
	public final void run() {
		try {
			// fetch blocks this thread until the request is answered or throws
			// QueryTimeoutException; on success the receiving handler reads the result and closes
			// the dialog.
			QuoteService.fetch(request);
			handler.sendEmptyMessage(what);
		} catch (QueryTimeoutException e) {
			// The timed-out query goes to the screen's onStateChanged so it can report the error.
			activity.onStateChanged(e.getQuery());
			// Clearing pendingRequest frees the client so a new request can be made.
			client.pendingRequest = null;
			// A null dialog is allowed, for callers that show none.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}
}
