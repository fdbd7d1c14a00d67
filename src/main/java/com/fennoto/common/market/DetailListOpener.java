/*
 * Searches stocks by the typed text on a worker thread using the shared downloader. It sends a
 * NewsList query, waits for it and then branches on the number of matches. One match goes straight
 * to DetailInfoLauncher.openList on the same thread, and several open SearchList. The finally
 * block always frees the downloader and closes the dialog.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fennoto.common.common.component.ProgressDialogHelper;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.data.MemberInfo;
import com.fennoto.common.market.data.NewsList;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.common.market.util.QueryTimeoutException;

/**
 * Searches the typed code; one match opens its tick list (DetailList), several open SearchList.
 */
final class DetailListOpener {
	final void open(final Activity activity, String input, final String[] ids) {
		final HistoryDownloader downloader = HistoryDownloader.getInstance(0);
		// Empty input, or a downloader already busy, returns before any dialog is shown.
		if ("".equals(input) || downloader.pendingRequest != null) {
			return;
		}
		final ProgressDialogHelper progressDialog = new ProgressDialogHelper(activity, activity.getResources().getString(MarketConfig.getResourceId(activity.getResources(), "progress_msg", "string")));
		progressDialog.show();
		final NewsList query = new NewsList();
		// The typed text goes in title, and pageSize comes from MarketConfig.refreshSecondsM.
		query.title = input;
		query.pageSize = MarketConfig.refreshSecondsM;
		new Thread() {
			@Override
			public void run() {
				try {
					downloader.requestNewsList(query);
					QuoteService.fetch(query);
					// With zero matches neither branch runs; the dialog just closes in finally.
					if (query.items.size() == 1) {
						MemberInfo stock = (MemberInfo) query.items.get(0);
						// stock.name is passed as the code and stock.code as the title, with a
						// fixed accuracy of 3. openList runs here because this is already a worker
						// thread.
						DetailInfoLauncher.openList(activity, downloader, stock.name, stock.code, 3, ids);
					} else if (query.items.size() > 1) {
						Intent intent = new Intent(activity, SearchList.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("stockcode", query);
						// SearchList gets the whole query, plus "DetailList" under nextactivity.
						bundle.putString("nextactivity", "DetailList");
						intent.putExtras(bundle);
						activity.startActivity(intent);
					}
				} catch (QueryTimeoutException e) {
					QuoteService.showError((BaseActivity) activity, e.getQuery());
				} finally {
					// Also runs after openList, whose own request shared this downloader.
					downloader.pendingRequest = null;
					progressDialog.dismiss();
				}
			}
		}.start();
	}
}
