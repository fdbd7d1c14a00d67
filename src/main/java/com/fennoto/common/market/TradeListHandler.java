/*
 * Handler whose every message finishes a DetailList load. It releases the request, rebuilds the
 * title bar, asks the chart to redraw with postInvalidate, and then closes the loading dialog.
 */
package com.fennoto.common.market;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 of DetailRefreshTask, DetailReloadTask and DetailRefreshRunnable: the tick list (and on
 * previous/next its title) is filled; release the request, show both and close the loading dialog.
 */
final class TradeListHandler extends Handler {
	final DetailList list;

	TradeListHandler(DetailList list) {
		this.list = list;
	}

	@Override
	public final void handleMessage(Message message) {
		// The request is cleared first, so a finished request no longer blocks the next refresh.
		list.marketService.pendingRequest = null;
		list.initTitleBar();
		list.chartView.postInvalidate();
		list.loadingDialog.dismiss();
	}
}
