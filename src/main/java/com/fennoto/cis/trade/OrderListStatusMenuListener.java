/*
 * Handles the today-orders filter, where all, finished and unfinished map to listType 1, 2 and 3.
 * The table is cleared before the lookup, and an unknown id keeps the previous type but still
 * reloads.
 */
package com.fennoto.cis.trade;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

final class OrderListStatusMenuListener implements MenuItemListener {
	final OrderList	orderList;

	OrderListStatusMenuListener(OrderList orderlist) {
		orderList = orderlist;
	}

	@Override
	public final void onItemSelected(int i) {
		orderList.dataTable.setCellTexts((CharSequence[][]) null);
		orderList.dataTable.setLoaded(false);
		if (i == MarketConfig.getResourceId(orderList.resources,
				"trade_all_orders", "string"))
			orderList.listType = 1;
		else
				if (i == MarketConfig.getResourceId(orderList.resources,
						"trade_finished_orders", "string"))
					orderList.listType = 2;
				else
						if (i == MarketConfig.getResourceId(orderList.resources,
								"trade_unfinished_orders", "string"))
							orderList.listType = 3;
		orderList.reloadOrders();
	}
}
