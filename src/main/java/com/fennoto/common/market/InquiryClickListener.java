/*
 * Resolves the quote screen's top-bar ids by resource name on each click and maps them to actions:
 * opening the inquiry screen with the current id list, or stepping PriceDetail to the previous or
 * next stock.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.os.Bundle;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * Top bar of the quote screen: search, previous and next stock.
 */
final class InquiryClickListener implements MenuItemListener {
	final PriceDetail detail;

	InquiryClickListener(PriceDetail detail) {
		this.detail = detail;
	}

	@Override
	public final void onItemSelected(int id) {
		// Ids that match none of the three names do nothing.
		if (id == MarketConfig.getResourceId(detail.resources, "inquiry_text", "string")) {
			Intent intent = new Intent();
			intent.setClass(detail, InquiryActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArray("ids", detail.stockIds);
			bundle.putString("nextactivity", "PriceDetail");
			intent.putExtras(bundle);
			// REORDER_TO_FRONT brings a running InquiryActivity forward rather than stacking
			// another one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			detail.startActivity(intent);
		} else if (id == MarketConfig.getResourceId(detail.resources, "menu_prev", "string")) {
			PriceDetail.showPreviousStock(detail);
		} else if (id == MarketConfig.getResourceId(detail.resources, "menu_next", "string")) {
			PriceDetail.showNextStock(detail);
		}
	}
}
