/*
 * Background thread that repeatedly sleeps MarketConfig.refreshSecondsM seconds and then asks the
 * template to load its data asynchronously. It stops once cancel() is called or the interval is
 * zero or less.
 */
package com.fennoto.common.market;

import android.util.Log;

import com.fennoto.common.market.feed.MarketConfig;

import java.util.concurrent.TimeUnit;

final class AutoFlushThread extends Thread {
	final MarketDataTableUITemplate template;
	private boolean isContinue = true;
	
	AutoFlushThread(
			final MarketDataTableUITemplate template) {
		super();
		this.template = template;
	}
	
	AutoFlushThread(final MarketDataTableUITemplate template, final byte marker) {
		this(template);
	}
	
	public final void cancel() {
		this.isContinue = false;
	}
	
	@Override
	public final void run() {
		// refreshSecondsM is read again on each pass, so setting it to 0 ends the loop after the
		// current sleep.
		while (this.isContinue &&
				MarketConfig.refreshSecondsM > 0) {
			Log.d(this.template.logTag,
					"AutoFlushThread run()");
			
			try {
				TimeUnit.SECONDS.sleep(MarketConfig.refreshSecondsM);
			} catch (final InterruptedException ex) {
				ex.printStackTrace();
			}

			// Checked again after the sleep, so a cancel() during the sleep prevents one last
			// load.
			if (this.isContinue) {
				this.template.loadDataAsync();
			}
		}
	}
}
