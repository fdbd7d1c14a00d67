/*
 * Dispatches the trade bottom menu. Position, order, settings and back each bring their screen
 * forward with FLAG_ACTIVITY_REORDER_TO_FRONT, so an open instance is reused. Refresh reloads the
 * current table at most once per second, and the query item is matched but takes no action.
 */
package com.fennoto.cis.trade;

import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.feed.MarketConfig;

final class DataTableBottomMenuListener implements MenuItemListener {
	final DataTableTemplateActivity activity;

	DataTableBottomMenuListener(DataTableTemplateActivity activity) {
		this.activity = activity;
	}

	public final void onItemSelected(int item) {
		if (item == MarketConfig.getResourceId(activity.resources, "bottom_menu_position", "string")) {
			Intent intent = new Intent();
			intent.setClass(activity, FundsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivity(intent);
		} else if (item == MarketConfig.getResourceId(activity.resources, "bottom_menu_order", "string")) {
			Intent intent = new Intent();
			// The order screen is opened with the extra type set to "B".
			intent.putExtra("type", "B");
			intent.setClass(activity, BuyOrSaleActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivity(intent);
		} else if (item == MarketConfig.getResourceId(activity.resources, "bottom_menu_query", "string")) {
		} else if (item == MarketConfig.getResourceId(activity.resources, "bottom_menu_setting", "string")) {
			Intent intent = new Intent();
			intent.setClass(activity, SystemActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivity(intent);
		} else if (item == MarketConfig.getResourceId(activity.resources, "bottom_menu_refresh", "string")) {
			// ignore refresh requests that come within a second of the last one
			long currentTimeMillis = System.currentTimeMillis();
			// A lastRefreshTime of 0 means no refresh has happened yet. Ignored taps leave the
			// timestamp alone: after a refresh at 4500 ms, a tap at 5000 is dropped and a tap at
			// 5600 runs and records 5600.
			if (activity.lastRefreshTime == 0L || currentTimeMillis - activity.lastRefreshTime > 1000L) {
				activity.lastRefreshTime = currentTimeMillis;
				activity.refresh2();
			}
		} else if (item == MarketConfig.getResourceId(activity.resources, "bottom_menu_back", "string")) {
			Intent intent = new Intent();
			intent.setClass(activity, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivity(intent);
		}
	}
}
