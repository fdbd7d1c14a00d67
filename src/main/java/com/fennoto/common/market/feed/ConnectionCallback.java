/*
 * Readiness signal plus a hook that takes each message's head and packet text.
 */
package com.fennoto.common.market.feed;

public interface ConnectionCallback {
	public void onReady();
	
	public void onMessage(String head, String packet);
}
