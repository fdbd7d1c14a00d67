/*
 * Binds NewsFetchRunnable to NewsMinesActivity's detail request, handler, data client and progress
 * dialog, sending message code 0.
 */
package com.fennoto.common.market;

/**
 * Waits for NewsMinesActivity's detailRequest and sends message 0 to its uiHandler.
 */
final class FetchMinesDetailRunnable extends NewsFetchRunnable {
	FetchMinesDetailRunnable(NewsMinesActivity activity) {
		super(activity, activity.detailRequest, activity.uiHandler, activity.dataClient, activity.progressDialog, 0);
	}
}
