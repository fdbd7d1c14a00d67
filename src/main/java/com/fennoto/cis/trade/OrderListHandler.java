/*
 * Reloads the list when a push notice matches the current listType: cash access refreshes type 8,
 * stock access type 9, and today's orders types 1, 2, 3 and 6. Other messages are ignored, and
 * message.obj must be non-null.
 */
package com.fennoto.cis.trade;

import android.os.Handler;
import android.os.Message;

final class OrderListHandler extends Handler {
	final OrderList	orderList;

	OrderListHandler(OrderList orderlist) {
		orderList = orderlist;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		String s = message.obj.toString();
		if ("push_cash_accesss".equals(s)) {
			if (8 == orderList.listType)
				orderList.reloadOrders();
		} else
				if ("push_stock_accesss".equals(s)) {
					if (9 == orderList.listType)
						orderList.reloadOrders();
				} else
					if ("push_today_order".equals(s) && (
							1 == orderList.listType || 2 == orderList.listType
							|| 3 == orderList.listType || 6 == orderList.listType))
						orderList.reloadOrders();
	}
}
