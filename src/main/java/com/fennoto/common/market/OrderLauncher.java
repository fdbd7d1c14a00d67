package com.fennoto.common.market;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the trade order screen (class named by MarketConfig.buyClassName/saleClassName) for a code,
 * side "B" buy or "S" sell.
 */
final class OrderLauncher
{
	static void launch(Activity activity, Class orderClass, String code, String side)
	{
		Intent intent = new Intent(activity, orderClass);
		intent.putExtra("stockCode", code);
		intent.putExtra("type", side);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent);
	}
}
