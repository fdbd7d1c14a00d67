/*
 * Main-thread handler for a news detail request. When the manager's pendingRequest has state 1 and
 * is a TradeInfo, it becomes newsItem and the slot is cleared. If the progress dialog is still
 * showing, NewsDetailActivity is then started with the index, list and detail in a Bundle. When
 * the request is missing or not in state 1 and the dialog is showing, an alert is shown whose
 * buttons use the login, retry and cancel listeners, which reach the activity through this
 * handler.
 */
package com.fennoto.common.market;

import static com.fennoto.common.market.feed.MarketConfig.getResourceId;
import static com.fennoto.common.market.feed.MarketConfig.isRunning;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fennoto.common.market.data.TradeInfo;

final class NewsDetailLoadHandler extends Handler {
	final NewsDetailActivity activity;
	
	// <init>
	NewsDetailLoadHandler(
			final NewsDetailActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(final Message message) {
		super.handleMessage(message);
		
		// A request counts as ready only in state 1; null or any other state takes the failure
		// path below.
		if (this.activity.manager.pendingRequest != null &&
				this.activity.manager.pendingRequest.state == 1) {
			// isRunning is raised before the type check and lowered after it either way, so a
			// state-1 result of another type stays in the slot.
			isRunning = true;
			if (this.activity.manager.pendingRequest instanceof TradeInfo) {
				this.activity.newsItem
						= (TradeInfo) this.activity.manager.pendingRequest;
				this.activity.manager.pendingRequest = null;
				isRunning = false;
				
				// If the dialog was already closed, for example by Back through
				// NewsDetailKeyListener, the data is still stored in newsItem but no screen is
				// started.
				if (this.activity.progressDialog.isShowing()) {
					final Intent intent = new Intent();
					
					intent.setClass(this.activity,
							NewsDetailActivity.class);
					
					final Bundle bundle = new Bundle();
					// currentIndex is the index NewsDetailNavListener set before it called
					// loadSelectedNews; these keys are the same ones NewsListHandler uses to open
					// NewsDetailActivity.
					bundle.putInt("selectedindex",
							this.activity.currentIndex);
					bundle.putSerializable("newslist",
							this.activity.newsList);
					bundle.putSerializable("newsdetail",
							this.activity.newsItem);
					intent.putExtras(bundle);
					
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					
					this.activity.startActivity(intent);
				}
				this.activity.progressDialog.dismiss();
			}
			isRunning = false;

		} else {
			// The failure alert appears only while the progress dialog is showing, so a load the
			// user has already dismissed fails without an alert.
			if (this.activity.progressDialog.isShowing()) {
				this.activity.progressDialog.dismiss();
				
				final AlertDialog.Builder dialog;
				// With manager.count at 30000 or more only OK is offered, and it opens
				// LoginActivity. Shorter failures offer retry or cancel instead.
				if (this.activity.manager.count >= 30000) {
					dialog = new AlertDialog.Builder(this.activity)
						.setTitle(getResourceId(
								this.activity.res,
								"net_close",
								"string"))
						.setPositiveButton(getResourceId(
								this.activity.res,
								"dialog_ok",
								"string"),
								new NewsDetailLoginDialogListener(this));
				} else {
					dialog = new AlertDialog.Builder(this.activity)
						.setTitle(getResourceId(
								this.activity.res,
								"net_busy_refresh",
								"string"))
						.setPositiveButton(getResourceId(
								this.activity.res,
								"dialog_ok",
								"string"),
								new NewsDetailRetryDialogListener(this))
						.setNegativeButton(getResourceId(
								this.activity.res,
								"dialog_cancel",
								"string"),
								new NewsDetailCancelDialogListener(this));
				}
				dialog.create().show();
			}
			
			if (!isRunning &&
					this.activity.manager.pendingRequest != null &&
					this.activity.manager.pendingRequest.state
							== 1) {
				this.activity.manager.pendingRequest = null;
			}
		}
	}
}
