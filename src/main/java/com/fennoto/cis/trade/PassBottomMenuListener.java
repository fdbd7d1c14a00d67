/*
 * Routes bottom-menu items on the password screen. When forceToQuit is set, only back acts: it
 * resets currentPage to -1, clears the inputs and returns to MainActivity. Otherwise, position,
 * order, query and back open FundsActivity, a buy order, OrderList and MainActivity, each brought
 * forward with REORDER_TO_FRONT. Setting, refresh and unknown ids do nothing.
 */
package com.fennoto.cis.trade;

import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.feed.MarketConfig;

final class PassBottomMenuListener implements MenuItemListener {
	final PassActivity	passActivity;

	PassBottomMenuListener(PassActivity passactivity) {
		passActivity = passactivity;
	}

	@Override
	public final void onItemSelected(int i) {
		if (passActivity.forceToQuit) {
			if (i == MarketConfig.getResourceId(passActivity.resources,
					"bottom_menu_back", "string")) {
				// currentPage is reset to -1 only on the forced path.
				MarketConfig.currentPage = -1;
				passActivity.clearInputs();
				Intent intent = new Intent();
				intent.setClass(passActivity, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				passActivity.startActivity(intent);
			}
		} else
				if (i == MarketConfig.getResourceId(passActivity.resources,
						"bottom_menu_position", "string")) {
					passActivity.clearInputs();
					Intent intent = new Intent();
					intent.setClass(passActivity, FundsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					passActivity.startActivity(intent);
				} else
						if (i == MarketConfig.getResourceId(passActivity.resources,
								"bottom_menu_order", "string")) {
							// The order screen opens in buy mode through the "B" type extra, and
							// unlike the other targets it does not clear the entered text first.
							Intent intent = new Intent();
							intent.putExtra("type", "B");
							intent.setClass(passActivity, BuyOrSaleActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							passActivity.startActivity(intent);
						} else
								if (i == MarketConfig.getResourceId(passActivity.resources,
										"bottom_menu_query", "string")) {
									passActivity.clearInputs();
									Intent intent = new Intent();
									intent.setClass(passActivity, OrderList.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									passActivity.startActivity(intent);
								} else
										if (i != MarketConfig.getResourceId(passActivity.resources,
												"bottom_menu_setting", "string"))
											if (i != MarketConfig.getResourceId(passActivity.resources,
													"bottom_menu_refresh", "string"))
												if (i == MarketConfig.getResourceId(passActivity.resources,
														"bottom_menu_back", "string")) {
													passActivity.clearInputs();
													Intent intent = new Intent();
													intent.setClass(passActivity, MainActivity.class);
													intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
													passActivity.startActivity(intent);
												}
	}
}
