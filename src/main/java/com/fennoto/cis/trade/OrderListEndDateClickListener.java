/*
 * Opens the date dialog as type 1, which the OK handler routes to setToDate, seeded with toDate; a
 * null date starts today.
 */
package com.fennoto.cis.trade;

import android.view.View;

final class OrderListEndDateClickListener implements android.view.View.OnClickListener {
	final OrderList	orderList;

	OrderListEndDateClickListener(OrderList orderlist) {
		super();
		orderList = orderlist;
	}

	@Override
	public final void onClick(View view) {
		(new OrderDateDialog(orderList, 1, orderList.toDate)).show();
	}
}
