/*
 * Handles the news screen's paging menu. It moves the start position in the activity's shared
 * minesList by one page, clears the selection and shows the progress dialog. It then submits the
 * list through a HistoryDownloader and starts FetchMinesRunnable on a new thread to wait for the
 * reply.
 */
package com.fennoto.common.market;

import static com.fennoto.common.market.feed.MarketConfig.getResourceId;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.data.TimeSeries;
import com.fennoto.common.market.feed.HistoryDownloader;

/**
 * Prev/next page of a stock's news (20 a page) and back. The reply of 15045 gives the total in
 * high and the first item's position in low; a page outside 0..total-1 is not asked for.
 */
final class MinesPagerListener implements MenuItemListener {
	final NewsMinesActivity activity;

	MinesPagerListener(NewsMinesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(int resId) {
		TimeSeries list = activity.minesList;
		int start;
		if (resId == getResourceId(activity.resources, "prev_page", "string")) {
			start = list.low - 20;
		} else if (resId == getResourceId(activity.resources, "next_page", "string")) {
			start = list.low + 20;
		} else {
			if (resId == getResourceId(activity.resources, "prev_back", "string")) {
				activity.goBackAndFinish(false);
			}
			return;
		}
		// Example: with low 20 and high 45, next gives 40, which is requested; from 40, next gives
		// 60, which is dropped; prev from 0 gives -20, which is dropped.
		if (start < 0 || start >= list.high) {
			return;
		}
		activity.selectedNewsId = -1;
		activity.selectedIndex = 0;
		// The new start goes into open, while low keeps the old value; flag is reset to 0 before
		// the same object is sent again.
		list.open = start;
		list.flag = 0;
		activity.progressDialog.show();
		// The request is queued on the client before the waiting thread is started.
		activity.dataClient = HistoryDownloader.getInstance(0);
		activity.dataClient.requestTimeSeries(list);
		new Thread(new FetchMinesRunnable(activity)).start();
	}
}
