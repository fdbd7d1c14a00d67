/*
 * Handles the login result on the UI thread. A non-null fundsInfo with status "0" or "1" counts as
 * success: lock level becomes 1, class names may be remapped, and then either a quote download
 * starts for a pending stock code or the screen moves on. Status "0" goes to PassActivity with
 * forceToQuit, and "1" goes through goToNextActivity. Any other status shows the error, and a null
 * fundsInfo offers to refresh the server list.
 */
package com.fennoto.cis.trade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fennoto.cis.trade.service.TradeConfig;
import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.common.market.data.DetailQuote;

import java.util.List;

final class LoginHandler extends Handler {
	final LoginActivity loginActivity;

	LoginHandler(LoginActivity loginactivity) {
		loginActivity = loginactivity;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		if (loginActivity.fundsInfo != null) {
			if ("0".equals(loginActivity.fundsInfo.status) || "1".equals(loginActivity.fundsInfo.status)) {
				MarketConfig.lockLevel = 1;
				// In cis mode the "cis_" class prefix is set first; then each configured class
				// name is used as a string resource name and replaced by that resource's text.
				if (MarketConfig.cisMode) {
					MarketConfig.setClassPrefix("cis_");
					MarketConfig.loginClassName = loginActivity.resources
							.getString(MarketConfig.getResourceId(
									loginActivity.resources,
									MarketConfig.loginClassName, "string"));
					MarketConfig.mainClassName = loginActivity.resources
							.getString(MarketConfig.getResourceId(
									loginActivity.resources,
									MarketConfig.mainClassName, "string"));
					MarketConfig.buyClassName = loginActivity.resources
							.getString(MarketConfig.getResourceId(
									loginActivity.resources,
									MarketConfig.buyClassName, "string"));
					MarketConfig.saleClassName = loginActivity.resources
							.getString(MarketConfig.getResourceId(
									loginActivity.resources,
									MarketConfig.saleClassName, "string"));
					MarketConfig.changeOrderClassName = loginActivity.resources
							.getString(MarketConfig.getResourceId(
									loginActivity.resources,
									MarketConfig.changeOrderClassName,
									"string"));
				}
				// accountName holds the login password only when sessionPort is 1; otherwise it is
				// cleared.
				if (TradeConfig.sessionPort == 1) {
					TradeConfig.accountName = loginActivity.password;
				} else {
					TradeConfig.accountName = null;
				}
				// A non-empty pending code with no quote yet starts a background detail-quote
				// download that reports to the activity's handler, and the progress dialog stays
				// open in this branch.
				if (loginActivity.code != null && !"".equals(loginActivity.code)
						&& loginActivity.stockInfo == null) {
					loginActivity.stockInfo = new DetailQuote();
					loginActivity.stockInfo.code = loginActivity.code;
					loginActivity.stockInfo.type = 0;
					loginActivity.historyDownloader.setHandler(loginActivity.handler);
					loginActivity.historyDownloader.requestDetailQuote(loginActivity.stockInfo);
					loginActivity.stockInfo.status = 0;
					(new Thread(loginActivity.historyDownloader)).start();
				} else {
					if ("0".equals(loginActivity.fundsInfo.status)) {
						List list = BaseActivity.getActivityStack();
						// Drops the last entry of the shared activity stack before the login
						// screen finishes; an empty stack would throw here.
						list.remove(list.size() - 1);
						loginActivity.saveUserInfo();
						Intent intent = new Intent();
						intent.setClass(loginActivity, PassActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("type", 0);
						bundle.putBoolean("forceToQuit", true);
						intent.putExtras(bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						loginActivity.startActivity(intent);
						loginActivity.finish();
					} else {
						LoginActivity.goToNextActivity(loginActivity);
					}
					loginActivity.progressDialog.dismiss();
				}
			} else {
				loginActivity.progressDialog.dismiss();
				TradeMessages.showError(loginActivity,
						loginActivity.fundsInfo);
			}
		} else {
			LoginActivity loginactivity = loginActivity;
			MarketConfig.getResourceId(loginActivity.resources,
					"net_disconnect_new_server", "string");
			loginactivity.showRefreshServerDialog();
			loginActivity.progressDialog.dismiss();
		}
	}
}
