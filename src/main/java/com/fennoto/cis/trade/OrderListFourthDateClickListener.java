/*
 * Opens the date dialog as type 3, which the OK handler routes to setHistoryToDate, seeded with
 * historyToDate; a null date starts today.
 */
package com.fennoto.cis.trade;

import android.view.View;

final class OrderListFourthDateClickListener implements android.view.View.OnClickListener {
	final OrderList	orderList;

	OrderListFourthDateClickListener(OrderList orderlist) {
		super();
		orderList = orderlist;
	}

	@Override
	public final void onClick(View view) {
		(new OrderDateDialog(orderList, 3, orderList.historyToDate)).show();
	}
}
