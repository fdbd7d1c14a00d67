/*
 * Receives PriceDetailRefreshTask's ticks on the UI thread. A tick is skipped unless the screen is
 * active and no request or request handler is outstanding, the same guard the bottom bar's refresh
 * uses.
 */
package com.fennoto.common.market;

import android.os.Handler;
import android.os.Message;

/**
 * Timer refresh of the quote screen: requests the quote again when nothing is pending; QuoteRefreshTask
 * then hands the reply to QuoteRefreshHandler.
 */
final class PriceHandler extends Handler {
	final PriceDetail detail;

	PriceHandler(PriceDetail detail) {
		this.detail = detail;
	}

	@Override
	public final void handleMessage(Message message) {
		if (detail.active && detail.dataManager.pendingRequest == null && detail.requestHandler == null) {
			// state is reset to 0 before the same object is requested again.
			detail.stockPrice.state = 0;
			detail.dataManager.requestExtendedResult(detail.stockPrice);
			new Thread(new QuoteRefreshTask(detail.priceView)).start();
		}
	}
}
