/*
 * Table position listener that ignores the position and calls loadSelectedOrder on the activity
 * reached through the loader's handler.
 */
package com.fennoto.cis.trade;

import com.fennoto.common.common.component.OnPositionChangedListener;

final class TableRefreshCallback implements OnPositionChangedListener {

	final OrderTableLoader loader;

	TableRefreshCallback(OrderTableLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void onScrolled(int position) {
		loader.handler.activity.loadSelectedOrder();
	}
}
