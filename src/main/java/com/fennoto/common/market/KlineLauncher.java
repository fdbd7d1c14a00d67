/*
 * Downloads a code's bars on a background thread while a progress dialog is up, then starts
 * KLineActivity with the filled request as its kline extra. The shared downloader's pendingRequest
 * acts as a busy flag: launch returns at once while it is set, and the worker clears it when done,
 * whether the fetch succeeded or timed out.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fennoto.common.common.component.ProgressDialogHelper;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.data.BoardList;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.common.market.util.QueryTimeoutException;

/**
 * Loads 200 K-line bars of a code (period 3 day, 4 week), then opens KLineActivity with title, kline
 * and accuracy.
 */
final class KlineLauncher {
	final void launch(final Activity activity, int period, String code, final String name, final int accuracy, boolean sensorResume) {
		final HistoryDownloader downloader = HistoryDownloader.getInstance(0);
		// A second tap during a download is dropped instead of starting a parallel fetch.
		if (downloader.pendingRequest != null) {
			return;
		}
		final ProgressDialogHelper progressDialog = new ProgressDialogHelper(activity, activity.getResources().getString(MarketConfig.getResourceId(activity.getResources(), "progress_msg", "string")));
		progressDialog.show();
		final BoardList request = new BoardList();
		request.name = code;
		request.count = period;
		request.offset = 1;
		request.pageSize = 200;
		downloader.sendReport(request);
		new Thread() {
			@Override
			public void run() {
				try {
					// fetch blocks this worker thread until the bars arrive or
					// QueryTimeoutException is thrown, and startActivity is then called from this
					// thread.
					QuoteService.fetch(request);
					Intent intent = new Intent(activity, KLineActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", name);
					bundle.putSerializable("kline", request);
					bundle.putInt("accuracy", accuracy);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					activity.startActivity(intent);
				} catch (QueryTimeoutException e) {
					// The error path casts activity to BaseActivity, so callers must pass a
					// BaseActivity.
					QuoteService.showError((BaseActivity) activity, e.getQuery());
				} finally {
					downloader.pendingRequest = null;
					progressDialog.dismiss();
				}
			}
		}.start();
	}

	final void open(Activity activity, int period, String code, String name, int accuracy, boolean sensorResume) {
		launch(activity, period, code, name, accuracy, sensorResume);
	}
}
