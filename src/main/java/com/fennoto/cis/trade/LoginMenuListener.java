package com.fennoto.cis.trade;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

final class LoginMenuListener implements MenuItemListener {
	final LoginActivity activity;
	
	LoginMenuListener(LoginActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Only prev_back acts, calling goBack(false). Its id is resolved from resources3 on every
	 * call.
	 */
	@Override
	public final void onItemSelected(int itemResId) {
		if (itemResId == MarketConfig.getResourceId(activity.resources3, "prev_back", "string"))
			activity.goBack(false);
	}
}
