/*
 * Four connection lifecycle hooks: connected, disconnected, and send or receive failure.
 */
package com.fennoto.common.market.feed;

public interface StateObserver {	
	public void onConnected();
	
	public void onDisconnected();
	
	public void onSendFailed();
	
	public void onReceiveFailed();

}
