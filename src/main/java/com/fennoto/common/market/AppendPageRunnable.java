/*
 * Fixed-argument subclass: it hands NewsFetchRunnable the activity's own request, handler, data
 * client and progress dialog, with 1 as the last argument.
 */
package com.fennoto.common.market;

/**
 * Waits for NewsListActivity's pendingRequest and sends message 1 to its uiHandler.
 */
final class AppendPageRunnable extends NewsFetchRunnable {
	AppendPageRunnable(NewsListActivity activity) {
		super(activity, activity.pendingRequest, activity.uiHandler, activity.dataClient, activity.progressDialog, 1);
	}
}
