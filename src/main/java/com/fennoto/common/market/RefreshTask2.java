package com.fennoto.common.market;

import java.util.TimerTask;

/**
 * 30 s timer of the quote screen; the refresh itself runs through PriceHandler.
 */
final class RefreshTask2 extends TimerTask {
	final PriceDetail detail;

	RefreshTask2(PriceDetail detail) {
		this.detail = detail;
	}

	@Override
	public final void run() {
		detail.handler.sendEmptyMessage(0);
	}
}
