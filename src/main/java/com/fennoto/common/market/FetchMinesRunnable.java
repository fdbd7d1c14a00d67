/*
 * Binds NewsFetchRunnable to NewsMinesActivity's minesList request, handler, data client and
 * progress dialog, with message code 0.
 */
package com.fennoto.common.market;

/**
 * Waits for NewsMinesActivity's minesList and sends message 0 to its uiHandler.
 */
final class FetchMinesRunnable extends NewsFetchRunnable {
	FetchMinesRunnable(NewsMinesActivity activity) {
		super(activity, activity.minesList, activity.uiHandler, activity.dataClient, activity.progressDialog, 0);
	}
}
