/*
 * Query button handler that reloads the order list with the dates and listType already set on
 * OrderList.
 */
package com.fennoto.cis.trade;

import android.view.View;

final class OrderListQueryClickListener implements android.view.View.OnClickListener {
	final OrderList	orderList;

	OrderListQueryClickListener(OrderList orderlist) {
		super();
		orderList = orderlist;
	}

	@Override
	public final void onClick(View view) {
		orderList.reloadOrders();
	}
}
