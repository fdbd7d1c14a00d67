/*
 * Runs on the UI thread when a fetch thread sends its message. It reads the dataClient's
 * pendingRequest and acts only when its state is 1. A TradeInfo opens the detail only while a news
 * item is selected, and a TimeSeries replaces minesList and redraws it.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fennoto.common.market.data.PendingRequest;
import com.fennoto.common.market.data.TimeSeries;
import com.fennoto.common.market.data.TradeInfo;

/**
 * Applies a stock's news results: a news list is shown, a loaded news text opens the detail
 * screen while the progress dialog still shows.
 */
final class MinesRefreshHandler extends Handler {
	final NewsMinesActivity activity;

	MinesRefreshHandler(NewsMinesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		PendingRequest result = activity.dataClient.pendingRequest;
		if (result != null && result.state == 1) {
			// Clearing pendingRequest marks the client free for the next request; any other state
			// leaves it in place.
			activity.dataClient.pendingRequest = null;
			if (result instanceof TradeInfo && activity.selectedNewsId >= 0) {
				activity.detailRequest = (TradeInfo) result;
				// MinesKeyListener dismisses the dialog on back, so a dialog that is still showing
				// means the wait was not abandoned; only then does the detail screen open.
				if (activity.progressDialog.isShowing()) {
					Bundle bundle = new Bundle();
					bundle.putInt("selectedindex", activity.selectedIndex);
					bundle.putSerializable("newslist", activity.minesList);
					bundle.putSerializable("newsdetail", activity.detailRequest);
					Intent intent = new Intent(activity, NewsDetailActivity.class);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					activity.startActivity(intent);
				}
			} else if (result instanceof TimeSeries) {
				activity.minesList = (TimeSeries) result;
				activity.renderList();
			}
		}
		// Dismissed on every message, whatever the result state, so each wait ends here.
		activity.progressDialog.dismiss();
	}
}
