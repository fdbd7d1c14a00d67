/*
 * Maps OrderDetailActivity menu ids to actions: the previous and next string ids page through
 * orders, and the back id leaves through goBackAndFinish(false). Any other id is ignored, and ids
 * are looked up again on every selection.
 */
package com.fennoto.cis.trade;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

final class OrderDetailMenuListener implements MenuItemListener {
	final OrderDetailActivity	orderDetailActivity;

	OrderDetailMenuListener(OrderDetailActivity orderdetailactivity) {
		orderDetailActivity = orderdetailactivity;
	}

	@Override
	public final void onItemSelected(int i) {
			if (i == MarketConfig.getResourceId(orderDetailActivity.resources,
					"menu_prev", "string"))
				orderDetailActivity.showPrevious();
			else
				if (i == MarketConfig.getResourceId(orderDetailActivity.resources,
						"menu_next", "string"))
					orderDetailActivity.showNext();
				else
					if (i == MarketConfig.getResourceId(orderDetailActivity.resources,
							"bottom_menu_back", "string"))
						orderDetailActivity.goBackAndFinish(false);
	}
}
