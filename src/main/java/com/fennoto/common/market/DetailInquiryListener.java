/*
 * Handles the top bar of the intraday screen. Search opens InquiryActivity with the screen's id
 * list, while previous and next move through the stocks. Moves are allowed only when the screen is
 * not busy.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.os.Bundle;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * Top bar of the intraday screen: search, previous and next stock.
 */
final class DetailInquiryListener implements MenuItemListener {
	final DetailTrend trend;

	DetailInquiryListener(DetailTrend trend) {
		this.trend = trend;
	}

	@Override
	public final void onItemSelected(int id) {
		// Search is allowed even while busy, because it only opens another screen.
		if (id == MarketConfig.getResourceId(trend.resources, "inquiry_text", "string")) {
			Intent intent = new Intent(trend, InquiryActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArray("ids", trend.stockIds);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			trend.startActivity(intent);
		} else if (!trend.busy && id == MarketConfig.getResourceId(trend.resources, "menu_prev", "string")) {
			trend.showPreviousStock();
		} else if (!trend.busy && id == MarketConfig.getResourceId(trend.resources, "menu_next", "string")) {
			trend.showNextStock();
		}
	}
}
