/*
 * Exit button handler for the kick-out dialog shown by TradeMessages.
 */
package com.fennoto.cis.trade;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.fennoto.cis.trade.model.FundsInfo;
import com.fennoto.cis.trade.service.TradeConfig;
import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.feed.MarketConfig;

final class KickoutExitListener implements DialogInterface.OnClickListener {
	
	private final Activity activity;
	
	KickoutExitListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// connect() runs on a new LogoutRunnable thread while the shared trade state is reset at
		// once without waiting for it; tradeClient gets a fresh FundsInfo rather than null, and
		// currentPage is set to -1 before MainActivity is brought forward.
		new Thread(new LogoutRunnable(this)).start();
		MarketConfig.currentPage = -1;
		TradeConfig.stockCode = null;
		TradeConfig.orderNo = null;
		TradeConfig.orderType = null;
		TradeConfig.accountName = null;
		TradeConfig.tradeClient = new FundsInfo();
		Intent intent = new Intent();
		intent.setClass(activity, MainActivity.class);
		// An existing MainActivity is brought
		// forward instead of a new one being created.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent);
	}
}
