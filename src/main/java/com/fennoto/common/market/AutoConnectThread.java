/*
 * Background thread that retries the feed login a bounded number of times. Each pass sleeps first,
 * counts the try and resends the saved login packet. The loop ends early once
 * MarketConfig.currentIndex is 0.
 */
package com.fennoto.common.market;

import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * Reconnects the market feed after a break: up to `multiples` tries, 1000 ms apart, each sending
 * the last login packet (MarketConfig.dataBuffer) again; each try counts in MarketConfig.retryCount.
 */
final class AutoConnectThread extends Thread {
	final BaseActivity activity;
	final int multiples;

	AutoConnectThread(BaseActivity activity, int multiples) {
		super();
		this.activity = activity;
		this.multiples = multiples;
	}

	@Override
	public final void run() {
		// The currentIndex test runs before every pass, so a connection restored by another path
		// stops the loop. For example, multiples 3 gives at most three sleeps and three logins.
		for(int i = 0; i < multiples && MarketConfig.currentIndex != 0; i++) {
			try {
				Thread.sleep(1000);
			} catch(InterruptedException e) {
				// An interrupt ends the thread at once, without any further login.
				return;
			}
			MarketConfig.retryCount++;
			HistoryDownloader downloader = HistoryDownloader.getInstance(0);
			// sendLoginId follows only when login returns 0.
			if(downloader.login(MarketConfig.dataBuffer) == 0) {
				downloader.sendLoginId();
			}
		}
	}
}
