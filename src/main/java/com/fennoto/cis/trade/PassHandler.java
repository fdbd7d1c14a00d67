/*
 * Receives the outcome of a password change on the UI thread and always dismisses the progress
 * dialog first. A null result shows a connection-error toast, "1" means success, and any other
 * text is shown through TradeMessages. On success the new password is stored, the trade session is
 * cleared and reconnected, and the user goes back to LoginActivity.
 */
package com.fennoto.cis.trade;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fennoto.cis.trade.service.TradeApi;
import com.fennoto.cis.trade.service.TradeConfig;
import com.fennoto.cis.trade.protocol.SessionManager;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * 消息机制
 */
final class PassHandler extends Handler {
	final PassActivity	passActivity;

	PassHandler(PassActivity passactivity) {
		passActivity = passactivity;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		passActivity.progressDialog.dismiss();
		if (passActivity.changeResult == null) {
			Toast toast = Toast.makeText(passActivity, MarketConfig
					.getResourceId(passActivity.resources, "conn_error", "string"),
					Toast.LENGTH_SHORT);
			toast.setGravity(17, 0, 0);
			toast.show();
		} else if ("1".equals(passActivity.changeResult)) {
			// Type 0 also rewrites every saved non-empty password row, while type 1 updates
			// accountName only when one is already held.
			if (passActivity.type == 0) {
				TradeConfig.marketCode = passActivity.newPassword;
				TradeConfig.orderPrice = passActivity.newPassword;
				passActivity.passwordHelper
						.execSql("update trade_userinfo set password=? where password<>''",
								new Object[] { passActivity.newPassword });
			} else
					if (passActivity.type == 1 && TradeConfig.accountName != null
					&& !"".equals(TradeConfig.accountName)) {
						TradeConfig.accountName = passActivity.newPassword;
				}

			String s1 = passActivity.resources.getString(MarketConfig
					.getResourceId(passActivity.resources, "pass_success", "string"));
			Toast toast1 = Toast.makeText(passActivity, s1, Toast.LENGTH_SHORT);
			toast1.setGravity(17, 0, 0);
			toast1.show();
			passActivity.clearInputs();
			// Connects once here and once more on a background thread, then clears the session and
			// client before restarting login with REORDER_TO_FRONT.
			TradeApi.getInstance(0).connect();

			new Thread(new PassRefreshRunnable(this)).start();
			MarketConfig.currentPage = -1;
			SessionManager.getInstance().clear();
			TradeConfig.tradeClient = null;

			Intent intent = new Intent();
			intent.setClass(passActivity, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			passActivity.startActivity(intent);
			passActivity.finish();
		} else {
			TradeMessages.showMessage(passActivity, passActivity.changeResult);
		}
	}
}
