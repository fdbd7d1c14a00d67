/*
 * Process-wide connection state holder plus the timer that drives NetworkCheckTask. On a change to
 * code 0, 3, 4 or 5, setState closes the server-0 socket. It then tells the current activity, if
 * that activity is a NetworkStateListener. SocketConnection reports 1 while opening, 2 when
 * connected, 3 when the connect fails and 4 on an I/O failure.
 */
package com.fennoto.common.market.feed;

import android.app.Activity;
import android.util.Log;

import com.fennoto.common.market.BaseActivity;

import java.util.Timer;

public final class NetworkMonitor {
	private int state = 0;
	/**
	 * Shared with NetworkCheckTask so the lost-network signal goes out once per outage.
	 */
	static boolean notified = false;
	private Timer checkTimer;
	
	private static NetworkMonitor instance;
	
	private NetworkMonitor() {
	}
	
    public static NetworkMonitor getInstance() {
        if (instance == null) {
        	instance = new NetworkMonitor();
        }
        return instance;
    }
	
	/**
	 * Repeating the current state does nothing and returns false, so listeners only hear changes.
	 */
	public synchronized boolean setState(int newState) {
		boolean changed = false;
		if (state != newState) {			
			
			switch (newState) {
			// these states drop the current connection
			case 0:
			case 3:
			case 4:
			case 5:
				
				final HistoryDownloader cm = HistoryDownloader.getInstance(0);
				if(cm != null && cm.connection != null){
					cm.connection.close();
				}
				// Marks no server as current, which also stops NetworkCheckTask's heartbeat, since
				// that needs currentIndex 0.
				MarketConfig.currentIndex = -1;
				break;
			
			default:
				break;
			}
			
			state = newState;
			final Activity activity = BaseActivity.getCurrentActivity();
			if (activity != null && activity instanceof NetworkStateListener) {
				((NetworkStateListener) activity).onStateChanged(state);
			}
			
			changed = true;
		}
		return changed;
	}

	
	public final void stopCheckTimer2() {
		Log.i("NetInfoBroadcast", new StringBuilder(String.valueOf(getClass().getSimpleName())).append(".stopCheckTimer()").toString());		
		if (checkTimer != null) {
			checkTimer.cancel();
			// A cancelled Timer cannot be rescheduled, so it is dropped and the next start builds
			// a new one.
			checkTimer = null;
		}
	}
	
	public final void startCheckTimer2() {
		if (checkTimer == null) {	
			checkTimer = new Timer("NetworkCheckingTimer", true);
			long peroid = 100L;
			if(10L >= 100L){
				peroid = 10L;
			}
			// The first run is immediate, then one every 100 ms, on a daemon thread that does not
			// keep the process alive.
			checkTimer.schedule(new NetworkCheckTask(this), 0, peroid);
			Log.i("NetInfoBroadcast", new StringBuilder(String.valueOf(getClass().getSimpleName())).append(".startCheckTimer() delay=0 peroid=").append(peroid).toString());		

		}
	}
	

}
