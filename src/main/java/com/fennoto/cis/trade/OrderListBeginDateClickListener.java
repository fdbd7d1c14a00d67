/*
 * Opens the date dialog as type 0, which the OK handler routes to setFromDate, seeded with
 * fromDate; a null date starts seven days back.
 */
package com.fennoto.cis.trade;

import android.view.View;

final class OrderListBeginDateClickListener implements android.view.View.OnClickListener {
	final OrderList	orderList;

	OrderListBeginDateClickListener(OrderList orderlist) {
		super();
		orderList = orderlist;
	}

	@Override
	public final void onClick(View view) {
		(new OrderDateDialog(orderList, 0, orderList.fromDate)).show();
	}
}
