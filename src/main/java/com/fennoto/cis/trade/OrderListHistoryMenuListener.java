/*
 * Handles the history toolbar: the table is emptied and marked unloaded, listType is chosen from
 * the item, the matching query row is shown, and the list is reloaded.
 */
package com.fennoto.cis.trade;

import android.view.View;
import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

final class OrderListHistoryMenuListener implements MenuItemListener {
	final OrderList	orderList;

	OrderListHistoryMenuListener(OrderList orderlist) {
		orderList = orderlist;
	}

	@Override
	public final void onItemSelected(int i) {
		// Emptying the table first keeps rows from the previous list off screen until the reload
		// fills it.
		orderList.dataTable.setCellTexts((CharSequence[][]) null);
		orderList.dataTable.setLoaded(false);
		// History orders use type 4 with the date query row, and history trades use type 7 with
		// the history date row; cash and stock access, types 8 and 9, hide the whole query area.
		if (i == MarketConfig.getResourceId(orderList.resources,
				"trade_history_order", "string")) {
			orderList.listType = 4;
			orderList.queryContainer.setVisibility(View.VISIBLE);
			orderList.queryRow.setVisibility(View.VISIBLE);
			orderList.historyQueryRow.setVisibility(View.GONE);
		} else
				if (i == MarketConfig.getResourceId(orderList.resources,
						"trade_history_tradeorder", "string")) {
					orderList.listType = 7;
					orderList.queryContainer.setVisibility(View.VISIBLE);
					orderList.historyQueryRow.setVisibility(View.VISIBLE);
					orderList.queryRow.setVisibility(View.GONE);
				} else
						if (i == MarketConfig.getResourceId(orderList.resources,
								"trade_currency_access", "string")) {
							orderList.listType = 8;
							orderList.queryContainer.setVisibility(View.GONE);
						} else
								if (i == MarketConfig.getResourceId(orderList.resources,
										"trade_stock_access", "string")) {
									orderList.listType = 9;
									orderList.queryContainer.setVisibility(View.GONE);
								}
		orderList.reloadOrders();
	}
}
