/*
 * Confirm handler for a dialog of the funds screen: it starts LogoutTask on a new thread, then at
 * once clears the SessionManager session, sets tradeClient and token to null, sets currentPage to
 * -1 and brings MainActivity to the front.
 */
package com.fennoto.cis.trade;

import android.content.DialogInterface;
import android.content.Intent;

import com.fennoto.cis.trade.service.TradeConfig;
import com.fennoto.cis.trade.protocol.SessionManager;
import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.feed.MarketConfig;

final class LogoutConfirmListener implements DialogInterface.OnClickListener {
	
	final FundsActivity activity;
	
	LogoutConfirmListener(FundsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new Thread(new LogoutTask(this)).start();
		MarketConfig.currentPage = -1;
		SessionManager.getInstance().clear();
		TradeConfig.tradeClient = null;
		TradeConfig.token = null;
		
		Intent intent = new Intent();
		intent.setClass(activity, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent);
	}
}
