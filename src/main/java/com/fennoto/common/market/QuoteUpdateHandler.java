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
	/**
	 * Runs on the UI thread after a fetch thread posts message 0. Only a pending result with
	 * status 1 proceeds past the first check.
	 */
	public final void handleMessage(Message message1) {
		super.handleMessage(message1);
		if (detail.dataManager.pendingResult == null
				|| detail.dataManager.pendingResult.status != 1) {
			detail.progressDialog.dismiss();
			// If the request took 30 seconds or more, a connection-closed dialog appears. Its OK
			// button opens the login screen.
			if (detail.dataManager.elapsedMs >= 30000L) {
				android.app.AlertDialog alertdialog = (new android.app.AlertDialog.Builder(
						detail)).setTitle(MarketConfig.getResourceId(detail.resources19,"net_close", "string"))
						.setPositiveButton(MarketConfig.getResourceId(detail.resources19,"dialog_ok", "string"),
								(new LoginPromptListener(this)))
						.create();
				alertdialog.show();
			}
			if (!MarketConfig.isRunning
					&& detail.dataManager.pendingResult != null
					&& detail.dataManager.pendingResult.status == 1) {
				detail.dataManager.pendingResult = null;
			}
			PriceDetail.resetState(detail);
			return;
		}
		MarketConfig.isRunning = true;
		// A BoardList opens the K-line screen. pendingResult is cleared so Refresh works again.
		// active is set false so QuoteRefreshHandler ignores later results.
		if (detail.dataManager.pendingResult instanceof BoardList) {
			detail.klineRequest = (BoardList) detail.dataManager.pendingResult;
			detail.dataManager.pendingResult = null;
			MarketConfig.isRunning = false;
			Intent intent = new Intent();
			intent.setClass(detail, KLineActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArray("ids", detail.stockIds);
			bundle.putString("title", detail.title);
			bundle.putSerializable("kline", detail.klineRequest);
			bundle.putInt("accuracy", detail.decimalDigits);
			intent.putExtras(bundle);
			intent.addFlags(0x20000);
			detail.startActivity(intent);
			detail.active = false;
			PriceDetail.resetState(detail);
			detail.progressDialog.dismiss();
			return;
		}
	}
}
