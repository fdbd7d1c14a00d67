/*
 * Opens the tick list of one code. On the UI thread it refuses to start while the shared
 * downloader has a pending request, and shows a progress dialog. A worker thread then runs
 * openList, which sends the tick request, blocks until it completes and starts DetailList with the
 * result. The finally block always frees the downloader and closes the dialog, whether or not a
 * timeout happened.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fennoto.common.common.component.ProgressDialogHelper;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.data.ChartSeries;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.common.market.util.QueryTimeoutException;

/**
 * Loads the tick list (ChartSeries) of a code, then opens DetailList with ids, title, trade and accuracy.
 */
final class DetailInfoLauncher {
	/**
	 * sensorResume is accepted but not read here.
	 */
	final void launch(final Activity activity, final String code, final String title, final int accuracy, final String[] ids, boolean sensorResume) {
		final HistoryDownloader downloader = HistoryDownloader.getInstance(0);
		// A non-null pendingRequest means another load owns the shared downloader, so the call
		// returns without feedback.
		if (downloader.pendingRequest != null) {
			return;
		}
		final ProgressDialogHelper progressDialog = new ProgressDialogHelper(activity, activity.getResources().getString(MarketConfig.getResourceId(activity.getResources(), "progress_msg", "string")));
		progressDialog.show();
		// The blocking fetch must not run on the UI thread, so it runs on this throwaway thread.
		new Thread() {
			@Override
			public void run() {
				try {
					openList(activity, downloader, code, title, accuracy, ids);
				} catch (QueryTimeoutException e) {
					// The cast means the caller must be a BaseActivity for the timeout error to be
					// shown.
					QuoteService.showError((BaseActivity) activity, e.getQuery());
				} finally {
					// Cleared on success and on timeout alike, so the next launch is not refused.
					downloader.pendingRequest = null;
					progressDialog.dismiss();
				}
			}
		}.start();
	}

	/**
	 * Plain alias of launch with the same arguments.
	 */
	final void open(Activity activity, String code, String title, int accuracy, String[] ids, boolean sensorResume) {
		launch(activity, code, title, accuracy, ids, sensorResume);
	}

	/**
	 * Runs on a worker thread: requests the ticks and waits for them before starting DetailList.
	 */
	static void openList(Activity activity, HistoryDownloader downloader, String code, String title, int accuracy, String[] ids) throws QueryTimeoutException {
		// The code goes in the series' name field, which sendNotify uses to ask for the ticks.
		ChartSeries trade = new ChartSeries();
		trade.name = code;
		// The request must be sent before fetch, which only waits for the reply.
		downloader.sendNotify(trade);
		QuoteService.fetch(trade);
		Intent intent = new Intent(activity, DetailList.class);
		Bundle bundle = new Bundle();
		bundle.putStringArray("ids", ids);
		bundle.putString("title", title);
		bundle.putSerializable("trade", trade);
		// accuracy is passed on as the number of decimals DetailList uses to format prices.
		bundle.putInt("accuracy", accuracy);
		intent.putExtras(bundle);
		// REORDER_TO_FRONT reuses an open DetailList instead of stacking another.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent);
	}
}
