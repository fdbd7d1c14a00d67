/*
 * Runs off the UI thread. It sends the BoardList request through the activity's dataManager,
 * blocks in QuoteService.fetch for the reply, then starts KLineActivity with the filled request
 * and the stock's ids, title and decimal places. On timeout the query goes to showError instead.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.os.Bundle;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.data.BoardList;
import com.fennoto.common.market.util.QueryTimeoutException;

/**
 * Loads the day K-line bars of the teletext stock and opens KLineActivity with them.
 */
final class QuoteLoadThread extends Thread {
	final TeletextActivity activity;
	private final BoardList request;
	private final boolean updatePrice;

	QuoteLoadThread(TeletextActivity activity, BoardList request, boolean updatePrice) {
		this.activity = activity;
		this.request = request;
		this.updatePrice = updatePrice;
	}

	@Override
	public final void run() {
		try {
			// The request is sent before fetch waits on it.
			activity.dataManager.sendReport(request);
			QuoteService.fetch(request);
			Intent intent = new Intent(activity, KLineActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArray("ids", activity.stockIds);
			bundle.putString("title", activity.title);
			bundle.putSerializable("kline", request);
			bundle.putInt("accuracy", activity.decimalPlaces);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivity(intent);
			// With updatePrice true, the chart replaces this screen: the teletext activity is
			// finished after the chart starts.
			if (updatePrice) {
				activity.finish();
			}
		} catch (QueryTimeoutException e) {
			activity.showError(e.getQuery());
		} finally {
			activity.dataManager.pendingRequest = null;
			activity.progressDialog.dismiss();
		}
	}
}
