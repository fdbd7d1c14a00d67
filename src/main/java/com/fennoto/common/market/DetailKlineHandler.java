/*
 * UI-thread end of the K-line load started from the intraday screen. It first closes the dialog
 * and releases pendingHandler. Only then does it move a loaded BoardList out of quoteManager and
 * open KLineActivity with the ids, title, bars and decimals.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fennoto.common.market.data.BoardList;

/**
 * Opens KLineActivity with the bars loaded from the intraday screen.
 */
final class DetailKlineHandler extends Handler {
	final DetailTrend trend;

	DetailKlineHandler(DetailTrend trend) {
		this.trend = trend;
	}

	@Override
	public final void handleMessage(Message message) {
		// Runs before the check, so even a failed load unblocks the K-line and refresh buttons.
		trend.progressDialog.dismiss();
		trend.clearPendingHandler();
		// Only a BoardList in state 1 counts as loaded; otherwise no screen is opened.
		if (trend.quoteManager.pendingRequest instanceof BoardList && trend.quoteManager.pendingRequest.state == 1) {
			trend.quoteRequest = (BoardList) trend.quoteManager.pendingRequest;
			trend.quoteManager.pendingRequest = null;
			Intent intent = new Intent(trend, KLineActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArray("ids", trend.stockIds);
			bundle.putString("title", trend.titleText);
			bundle.putSerializable("kline", trend.quoteRequest);
			// trend.decimals goes under "accuracy" so the K-line screen formats prices the same
			// way.
			bundle.putInt("accuracy", trend.decimals);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			trend.startActivity(intent);
		}
	}
}
