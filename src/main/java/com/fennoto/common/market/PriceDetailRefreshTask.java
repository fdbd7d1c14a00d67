/*
 * Runs on the Timer's thread and only posts message 0 to the screen's handler, so the quote
 * request itself starts on the UI thread.
 */
package com.fennoto.common.market;

import java.util.TimerTask;

/**
 * 30 s timer of the quote screen; the refresh itself runs through PriceHandler.
 */
final class PriceDetailRefreshTask extends TimerTask {
	final PriceDetail detail;

	PriceDetailRefreshTask(PriceDetail detail) {
		this.detail = detail;
	}

	@Override
	public final void run() {
		detail.handler.sendEmptyMessage(0);
	}
}
