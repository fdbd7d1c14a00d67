/*
 * Handles the teletext screen's top-bar ids by matching them against named string resources. The
 * search item opens InquiryActivity carrying the current stock ids, and previous and next hand the
 * activity to TeletextActivity's static stepping methods.
 */
package com.fennoto.common.market;

import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * Top bar of the teletext screen: search, previous and next stock.
 */
final class TeletextInquiryClickListener implements MenuItemListener {
	final TeletextActivity activity;

	TeletextInquiryClickListener(TeletextActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(int id) {
		if (id == MarketConfig.getResourceId(activity.resources, "inquiry_text", "string")) {
			// InquiryActivity reads the "nextactivity" extra. REORDER_TO_FRONT reuses an
			// InquiryActivity that is already running instead of starting another.
			activity.startActivity(new Intent(activity, InquiryActivity.class).putExtra("ids", activity.stockIds)
					.putExtra("nextactivity", "teletext").addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		} else if (id == MarketConfig.getResourceId(activity.resources, "menu_prev", "string")) {
			TeletextActivity.showPreviousStock(activity);
		} else if (id == MarketConfig.getResourceId(activity.resources, "menu_next", "string")) {
			TeletextActivity.showNextStock(activity);
		}
	}
}
