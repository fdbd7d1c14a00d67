/*
 * Switches between OrderList's top tabs. Each selection clears the table, restores a valid
 * listType for the tab, syncs the toolbar, sub-menu and query visibility to it, and reloads. The
 * current listType is read first, so returning to a tab keeps its last filter.
 */
package com.fennoto.cis.trade;

import android.view.View;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * TAB切换——响应事件
 */
final class OrderListTabMenuListener implements MenuItemListener {
	final OrderList	orderList;

	OrderListTabMenuListener(OrderList orderlist) {
		super();
		orderList = orderlist;
	}

	@Override
	public final void onItemSelected(int i) {
		orderList.dataTable.setCellTexts((CharSequence[][]) null);
		orderList.dataTable.setLoaded(false);
		int j = orderList.listType;
		if (i == MarketConfig.getResourceId(orderList.resources, "trade_today_order", "string")) {
			if (orderList.historyToolBar != null)
				orderList.historyToolBar.setVisibility(View.GONE);
			if (orderList.ordersToolBar != null)
				orderList.ordersToolBar.setVisibility(View.VISIBLE);
			// Today's orders keep type 1, 2 or 3 if one was already chosen; any other type falls
			// back to 1, all orders, and the toolbar selection is set to match.
			if (j != 1 && j != 2 && j != 3)
				j = 1;
			orderList.listType = j;
			switch (j) {
				default:
					break;
				case 1:
					orderList.ordersToolBar.setSelectedItem(MarketConfig.getResourceId(
							orderList.resources, "trade_all_orders", "string"));
					break;
				case 2:
					orderList.ordersToolBar.setSelectedItem(MarketConfig.getResourceId(
							orderList.resources, "trade_finished_orders", "string"));
					break;
				case 3:
					orderList.ordersToolBar.setSelectedItem(MarketConfig.getResourceId(
							orderList.resources, "trade_unfinished_orders", "string"));
					break;
			}
			orderList.subMenuContainer.setVisibility(View.VISIBLE);
			// Today's order lists take no date query, so the query area is hidden.
			orderList.queryContainer.setVisibility(View.GONE);
		} else
				if (i == MarketConfig.getResourceId(orderList.resources,
						"cis_trade_history_order_msg", "string")) {
					if (orderList.historyToolBar != null)
						orderList.historyToolBar.setVisibility(View.VISIBLE);
					if (orderList.ordersToolBar != null)
						orderList.ordersToolBar.setVisibility(View.GONE);
					// The history tab keeps type 4, 7, 8 or 9 and otherwise falls back to 4.
					// Subtracting 4 maps these to cases 0, 3, 4 and 5; for example, type 7 selects
					// the history trade item and shows its date row.
					if (j != 4 && j != 7 && j != 8 && j != 9)
						j = 4;
					orderList.listType = j;
					switch (j + (-4)) {
						default:
							break;
						case 0:
							orderList.historyToolBar.setSelectedItem(MarketConfig.getResourceId(
									orderList.resources, "trade_history_order", "string"));
							orderList.queryRow.setVisibility(View.VISIBLE);
							orderList.historyQueryRow.setVisibility(View.GONE);
							orderList.queryContainer.setVisibility(View.VISIBLE);
							break;
						case 3:
							orderList.historyToolBar.setSelectedItem(MarketConfig.getResourceId(
									orderList.resources, "trade_history_tradeorder", "string"));
							orderList.historyQueryRow.setVisibility(View.VISIBLE);
							orderList.queryRow.setVisibility(View.GONE);
							orderList.queryContainer.setVisibility(View.VISIBLE);
							break;
						case 4:
							orderList.historyToolBar.setSelectedItem(MarketConfig.getResourceId(
									orderList.resources, "trade_currency_access", "string"));
							orderList.queryContainer.setVisibility(View.GONE);
							break;
						case 5:
							orderList.historyToolBar.setSelectedItem(MarketConfig.getResourceId(
									orderList.resources, "trade_stock_access", "string"));
							orderList.queryContainer.setVisibility(View.GONE);
							break;
					}
					orderList.subMenuContainer.setVisibility(View.VISIBLE);
				} else
						if (i == MarketConfig.getResourceId(orderList.resources,
								"trade_today_tradeorder", "string")) {
							orderList.listType = 6;
							orderList.subMenuContainer.setVisibility(View.GONE);
							orderList.queryContainer.setVisibility(View.GONE);
						}
		// The reload runs for every id, so an unmatched one refreshes whatever type was already
		// set.
		orderList.reloadOrders();
	}
}
