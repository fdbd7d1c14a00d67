/*
 * Runs on the UI thread after BoardListTask wakes it. It checks whether the web quote's connection
 * holds a loaded BoardList, then either opens KLineActivity or shows a toast. In both cases it
 * releases the handler and closes the progress dialog. This is what lets the K-line button work
 * again.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.fennoto.common.market.data.BoardList;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * Opens the K-line screen with the loaded bars of the web quote's stock; without them it shows
 * "net_busy".
 */
final class BoardListHandler extends Handler {
	final QQPriceWebView view;

	BoardListHandler(QQPriceWebView view) {
		this.view = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Only a BoardList in state 1 counts as loaded. Any other pending request, or an
		// unfinished one, falls to the toast.
		if (view.connection.pendingRequest instanceof BoardList && view.connection.pendingRequest.state == 1) {
			view.request = (BoardList) view.connection.pendingRequest;
			// The request is moved into view.request and the connection's slot is emptied, so the
			// next request can be sent.
			view.connection.pendingRequest = null;
			Bundle bundle = new Bundle();
			bundle.putStringArray("ids", view.stockIds);
			bundle.putString("title", view.titleText);
			bundle.putSerializable("kline", view.request);
			Intent intent = new Intent(view, KLineActivity.class);
			intent.putExtras(bundle);
			view.startActivity(intent);
		} else {
			Toast toast = Toast.makeText(view, MarketConfig.getResourceId(view.resources, "net_busy", "string"), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		// This runs on both paths. BottomBarListener starts a K-line load only while view.handler
		// is null, so skipping this would lock the button.
		QQPriceWebView.clearHandler(view);
		view.dialog.dismiss();
	}
}
