/*
 * Click handler that opens an OrderDateDialog for the stored OrderList, passing 2 and the list's
 * historyFromDate.
 */
package com.fennoto.cis.trade;

import android.view.View;

final class OrderListThirdDateClickListener implements android.view.View.OnClickListener {
	final OrderList	orderList;

	OrderListThirdDateClickListener(OrderList orderlist) {
		super();
		orderList = orderlist;
	}

	/**
	 * Each click builds a new dialog, so it starts from historyFromDate's value at click time.
	 */
	@Override
	public final void onClick(View view) {
		(new OrderDateDialog(orderList, 2, orderList.historyFromDate)).show();
	}
}
