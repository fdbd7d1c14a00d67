/*
 * Handles the option menu of the funds screen: only the trade_exit item acts, opening the
 * activity's exit dialog, and every other id leaves the screen as it is. Ids are looked up by
 * resource name on each call.
 */
package com.fennoto.cis.trade;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

final class FundsMenuListener implements MenuItemListener {
	final FundsActivity activity;
	
	FundsMenuListener(FundsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemSelected(int itemResId) {
		if (itemResId == MarketConfig.getResourceId(activity.resources, "trade_exit", "string"))
			activity.showExitDialog();
        else if (itemResId == MarketConfig.getResourceId(activity.resources, "menu_prev", "string"));
        else if (itemResId == MarketConfig.getResourceId(activity.resources, "menu_next", "string"));
	}
}
