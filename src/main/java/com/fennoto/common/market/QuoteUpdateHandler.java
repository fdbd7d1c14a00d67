/*
 * Handles quote update messages for PriceDetail. When no completed request is pending, it closes
 * the progress dialog, may show a connection alert, and may drop a stale request. When a completed
 * BoardList is pending, it opens KLineActivity with the detail screen's ids, title, K-line data
 * and decimal digits. In both cases clearUpdateHandler runs before returning.
 * MarketConfig.isRunning is set here and is also read by QuoteRefreshHandler.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fennoto.common.market.data.BoardList;
import com.fennoto.common.market.feed.MarketConfig;

// “个股”表更新刷新队列
final class QuoteUpdateHandler extends Handler {

	final PriceDetail detail;
	QuoteUpdateHandler(PriceDetail detail){
		this.detail = detail;
	}
	public final void handleMessage(Message message1) {
		super.handleMessage(message1);
		if (detail.dataManager.pendingRequest == null
				|| detail.dataManager.pendingRequest.state != 1) {
			detail.progressDialog.dismiss();
			// At 30000 or more, the alert's OK button runs LoginPromptListener, which opens
			// LoginActivity.
			if (detail.dataManager.count >= 30000L) {
				android.app.AlertDialog alertdialog = (new android.app.AlertDialog.Builder(
						detail)).setTitle(MarketConfig.getResourceId(detail.resources,"net_close", "string"))
						.setPositiveButton(MarketConfig.getResourceId(detail.resources,"dialog_ok", "string"),
								(new LoginPromptListener(this)))
						.create();
				alertdialog.show();
			}
			// A request that is unfinished (state not 1) is dropped only while no handler is
			// running. For example, state 2 with isRunning false clears it, but with isRunning
			// true it is kept. The null check is needed because the outer test also passes when
			// pendingRequest is null.
			if (!MarketConfig.isRunning
					&& detail.dataManager.pendingRequest != null
					&& detail.dataManager.pendingRequest.state != 1) {
				detail.dataManager.pendingRequest = null;
			}
			PriceDetail.clearUpdateHandler(detail);
			return;
		}
		MarketConfig.isRunning = true;
		// A BoardList opens the K-line screen. pendingRequest is cleared so Refresh works again.
		// active is set false so QuoteRefreshHandler ignores later results.
		if (detail.dataManager.pendingRequest instanceof BoardList) {
			detail.klineRequest = (BoardList) detail.dataManager.pendingRequest;
			detail.dataManager.pendingRequest = null;
			MarketConfig.isRunning = false;
			Intent intent = new Intent();
			intent.setClass(detail, KLineActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArray("ids", detail.stockIds);
			bundle.putString("title", detail.title);
			bundle.putSerializable("kline", detail.klineRequest);
			bundle.putInt("accuracy", detail.decimalDigits);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			detail.startActivity(intent);
			detail.active = false;
			PriceDetail.clearUpdateHandler(detail);
			detail.progressDialog.dismiss();
			return;
		}
	}
}
