/*
 * Refresh button handler that asks OrderList to fetch its current list again, without changing the
 * type or the dates.
 */
package com.fennoto.cis.trade;

import android.view.View;

/**
 * 重新获取数据事件
 */
final class OrderListReloadClickListener implements android.view.View.OnClickListener {
	final OrderList	orderList;

	OrderListReloadClickListener(OrderList orderlist) {
		super();
		orderList = orderlist;
	}

	@Override
	public final void onClick(View view) {
		orderList.reloadOrders();
	}
}
