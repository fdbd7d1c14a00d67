/*
 * Builds one Intent for both paths. It targets the order class directly or, when no session is
 * open, retargets the Intent to the login class and adds the order class and the full code so the
 * login can continue to the order screen.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.content.Intent;

import com.fennoto.common.market.feed.MarketConfig;

/**
 * Opens the trade order screen (class named by MarketConfig.buyClassName/saleClassName) for a market
 * code such as "E00700", side "B" buy or "S" sell; the order screen takes the code without its market
 * letter ("stockCode"). With no trade session open (currentPage != 0, as the main menu's Trade cell
 * tests) the trade login screen comes first; after the login it quotes "code" and goes on to
 * "nextactivity" with these extras.
 */
final class OrderLauncher {
	static void launch(Activity activity, Class orderClass, String code, String side) {
		Intent intent = new Intent(activity, orderClass);
		if (MarketConfig.currentPage != 0) {
			try {
				intent.setClass(activity, Class.forName(MarketConfig.loginClassName));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				// If the login class is missing, nothing is started.
				return;
			}
			intent.putExtra("nextactivity", orderClass);
			intent.putExtra("code", code);
		}
		// Example: "E00700" gives "00700", while "00700" passes unchanged; code must not be empty,
		// since charAt(0) is read.
		intent.putExtra("stockCode", Character.isLetter(code.charAt(0)) ? code.substring(1) : code);
		intent.putExtra("type", side);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent);
	}
}
