/*
 * Binds NewsFetchRunnable to the list screen's detail request, handler, data client and progress
 * dialog, with message code 0.
 */
package com.fennoto.common.market;

/**
 * Waits for NewsListActivity's detailRequest and sends message 0 to its uiHandler.
 */
final class FetchDetailRunnable extends NewsFetchRunnable {
	FetchDetailRunnable(NewsListActivity activity) {
		super(activity, activity.detailRequest, activity.uiHandler, activity.dataClient, activity.progressDialog, 0);
	}
}
