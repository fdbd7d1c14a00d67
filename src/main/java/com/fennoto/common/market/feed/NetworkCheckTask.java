/*
 * Periodic network check run by NetworkMonitor's timer. Each run asks QuoteService whether the
 * current activity has a network. On loss it moves the monitor to state 4 when currentIndex is 0,
 * or to 0 otherwise. The static NetworkMonitor.notified flag makes the listener hear -1 once per
 * outage and -2 once on recovery. Afterwards it queues a heartbeat on the server-0 socket when
 * HistoryDownloader(0).lastUpdate is more than 10 s old.
 */
package com.fennoto.common.market.feed;

import android.app.Activity;

import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.BaseActivity;

import java.util.TimerTask;

final class NetworkCheckTask extends TimerTask {
	final NetworkMonitor monitor;

	NetworkCheckTask(NetworkMonitor networkmonitor) {
		super();
		monitor = networkmonitor;
	}

	@Override
	public final void run() {
		Activity activity = BaseActivity.getCurrentActivity();
		NetworkStateListener listener = null;
		if (activity != null && (activity instanceof NetworkStateListener)) {
			listener = (NetworkStateListener) activity;
		}

		// With no current activity the network test is skipped, but the heartbeat step below still
		// runs.
		if (activity != null) {
			if (!QuoteService.isNetworkAvailable(activity)) {
				if (MarketConfig.currentIndex == 0) {
					monitor.setState(4);
				} else {
					monitor.setState(0);
				}
				
				if (listener != null && !NetworkMonitor.notified) {
					listener.onStateChanged(-1);
				}
				NetworkMonitor.notified = true;
				// Returning here skips the heartbeat while the network is down.
				return;
			} else {
				QuoteService.refreshNetworkState();
				if (NetworkMonitor.notified) {
					monitor.notified = false;

					if (listener != null) {
						listener.onStateChanged(-2);
					}
				}
			}
		}
		
		if (MarketConfig.currentIndex == 0) {
			final long lastPolled = HistoryDownloader.getInstance(0).lastUpdate;
			final long now = System.currentTimeMillis();	
			// This task never updates lastUpdate itself, so once the gap passes 10000 ms a
			// heartbeat is queued on every run while the gap stays above that.
			if(now - lastPolled > 10000L){
				try {
					HistoryDownloader cm = HistoryDownloader.getInstance(0);

					// heart beat packet: length 10, command 10012, flag 0
					byte[] head = NumberUtils.intToBytes(10, 4);
					byte[] command = NumberUtils.intToBytes(10012, 2);
					byte[] bflag = NumberUtils.intToBytes(0, 4);

					// Bytes 0-3 hold the length, 4-5 the command and 6-9 the flag, filling all 10
					// bytes.
					byte[] heartBeatPacket = new byte[10];
					NumberUtils.copyBytesTo(head, heartBeatPacket, 0);
					NumberUtils.copyBytesTo(command, heartBeatPacket, 4);
					NumberUtils.copyBytesTo(bflag, heartBeatPacket, 6);

					// Sent only while MarketConfig.isRunning is false and the socket is connected.
					if (!MarketConfig.isRunning && cm.connection != null && cm.connection.isConnected()) {
						cm.connection.enqueue(heartBeatPacket);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
