/*
 * Runs a stock search away from the UI thread and acts on its result. The query is queued on the
 * shared HistoryDownloader, and a RequestRunnable holding this object is started on a new thread.
 * The Handler built here treats its message as the end of the request: it clears the downloader's
 * pendingRequest, closes the progress dialog and reads stockQuery.items. Since pendingRequest is
 * shared through the downloader instance, it acts as a busy flag across screens.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.fennoto.common.common.component.ProgressDialogHelper;
import com.fennoto.common.market.data.MemberInfo;
import com.fennoto.common.market.data.NewsList;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * Search of the K-line mode of InquiryActivity: one match opens its K-line chart, several go to
 * SearchList, none shows inquiry_empty.
 */
final class SearchHolder {
	NewsList stockQuery;
	HistoryDownloader dataSource;
	Handler handler;
	ProgressDialogHelper progressDialog;

	final void open(final Activity activity, final int periodType, String input) {
		dataSource = HistoryDownloader.getInstance(0);
		// A request is still in flight, so this search is dropped instead of being queued as a
		// second one.
		if (dataSource.pendingRequest != null) {
			return;
		}
		progressDialog = new ProgressDialogHelper(activity, activity.getResources().getString(
				MarketConfig.getResourceId(activity.getResources(), "progress_msg", "string")));
		progressDialog.show();
		stockQuery = new NewsList();
		stockQuery.title = input;
		// MarketConfig.refreshSecondsK is used as the page size just as it is.
		stockQuery.pageSize = MarketConfig.refreshSecondsK;
		// Handler() binds to the calling thread's Looper, so open must be called on the UI thread
		// for handleMessage to touch views and start activities.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The busy flag is cleared first, so a new search is accepted no matter which
				// branch below runs.
				dataSource.pendingRequest = null;
				progressDialog.dismiss();
				if (stockQuery.items.size() == 0) {
					Toast toast = Toast.makeText(activity, MarketConfig.getResourceId(activity.getResources(),
							"inquiry_empty", "string"), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else if (stockQuery.items.size() == 1) {
					MemberInfo stock = (MemberInfo) stockQuery.items.get(0);
					new KlineLauncher().launch(activity, periodType, stock.name, stock.code, 3, true);
				} else {
					Intent intent = new Intent(activity, SearchList.class);
					Bundle bundle = new Bundle();
					// The whole result list travels as a serializable extra, and nextactivity
					// tells SearchList to open a K-line chart for the chosen match.
					bundle.putSerializable("stockcode", stockQuery);
					bundle.putString("nextactivity", "KLine");
					bundle.putInt("periodtype", periodType);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					activity.startActivity(intent);
				}
			}
		};
		// The query is queued before the worker thread starts.
		dataSource.requestNewsList(stockQuery);
		new Thread(new RequestRunnable(this, (BaseActivity) activity)).start();
	}
}
