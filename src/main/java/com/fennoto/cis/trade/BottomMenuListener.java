/*
 * Handles taps on the bottom menu of the funds screen by comparing the tapped id against ids
 * looked up by resource name on every call. Order opens BuyOrSaleActivity with type "B", query
 * opens OrderList, setting opens SystemActivity, back opens MainActivity, and refresh reloads the
 * funds screen in place without starting an activity.
 */
package com.fennoto.cis.trade;

import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.feed.MarketConfig;

final class BottomMenuListener implements MenuItemListener {
	final FundsActivity activity;
	
	BottomMenuListener(FundsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemSelected(int itemResId) {
		if (itemResId == MarketConfig.getResourceId(activity.resources, "bottom_menu_position", "string"));
		else if (itemResId == MarketConfig.getResourceId(activity.resources, "bottom_menu_order", "string")) {
			Intent intent = new Intent();
			// When an existing instance is reused, onNewIntent makes this intent its own.
			intent.putExtra("type", "B");
			intent.setClass(activity, BuyOrSaleActivity.class);
			// REORDER_TO_FRONT brings an existing instance of the target activity forward instead
			// of stacking a new one on top of the funds screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivity(intent);
		} else if (itemResId == MarketConfig.getResourceId(activity.resources, "bottom_menu_query", "string")) {
			Intent intent = new Intent();
			intent.setClass(activity, OrderList.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivity(intent);
		} else if (itemResId == MarketConfig.getResourceId(activity.resources, "bottom_menu_setting", "string")) {
			Intent intent = new Intent();
			intent.setClass(activity, SystemActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivity(intent);
		} else if (itemResId == MarketConfig.getResourceId(activity.resources, "bottom_menu_refresh", "string"))
			activity.reload();
        else if (itemResId == MarketConfig.getResourceId(activity.resources, "bottom_menu_back", "string")) {
			Intent intent = new Intent();
			intent.setClass(activity, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivity(intent);
		}
	}
}
