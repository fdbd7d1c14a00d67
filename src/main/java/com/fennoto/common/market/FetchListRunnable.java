/*
 * Binds NewsFetchRunnable to the list screen's pending list request, handler, data client and
 * progress dialog, with message code 0.
 */
package com.fennoto.common.market;

/**
 * Waits for NewsListActivity's pendingRequest and sends message 0 to its uiHandler.
 */
final class FetchListRunnable extends NewsFetchRunnable {
	FetchListRunnable(NewsListActivity activity) {
		super(activity, activity.pendingRequest, activity.uiHandler, activity.dataClient, activity.progressDialog, 0);
	}
}
