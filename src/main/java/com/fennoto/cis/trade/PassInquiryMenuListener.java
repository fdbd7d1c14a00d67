/*
 * Opens InquiryActivity from the password screen when the inquiry item is chosen. The password
 * inputs are cleared first, and an existing instance is brought forward with REORDER_TO_FRONT;
 * other ids are ignored.
 */
package com.fennoto.cis.trade;

import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.InquiryActivity;
import com.fennoto.common.market.feed.MarketConfig;

final class PassInquiryMenuListener implements MenuItemListener {
	final PassActivity	passActivity;

	PassInquiryMenuListener(PassActivity passactivity) {
		passActivity = passactivity;
	}

	@Override
	public final void onItemSelected(int i) {
		if (i == MarketConfig.getResourceId(passActivity.resources,
				"inquiry_text", "string")) {
			passActivity.clearInputs();
			Intent intent = new Intent();
			intent.setClass(passActivity, InquiryActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			passActivity.startActivity(intent);
		}
	}
}
