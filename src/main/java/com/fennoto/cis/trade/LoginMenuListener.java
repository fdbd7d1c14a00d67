package com.fennoto.cis.trade;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

final class LoginMenuListener implements MenuItemListener {
	final LoginActivity activity;
	
	LoginMenuListener(LoginActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Only prev_back acts, calling goBackAndFinish(false). Its id is resolved from resources on every
	 * call.
	 */
	@Override
	public final void onItemSelected(int itemResId) {
		if (itemResId == MarketConfig.getResourceId(activity.resources, "prev_back", "string"))
			activity.goBackAndFinish(false);
	}
}
