/*
 * Starts InquiryActivity only when the selected id matches the inquiry_text string resource; every
 * other menu item is ignored.
 */
package com.fennoto.cis.trade;

import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.InquiryActivity;
import com.fennoto.common.market.feed.MarketConfig;

final class InquiryMenuListener implements MenuItemListener {
	final BuyOrSaleActivity activity;

	InquiryMenuListener(BuyOrSaleActivity activity) {
		this.activity = activity;
	}

	public final void onItemSelected(int itemId) {
		if (itemId == MarketConfig.getResourceId(activity.resources, "inquiry_text", "string")) {
			final Intent i = new Intent();
			i.setClass(activity, InquiryActivity.class);
			// An open inquiry screen is
			// brought forward instead of starting a second copy.
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivity(i);
		}
	}
}
