/*
 * Bottom-menu handler of the stock news screen. It compares the selected item's resource id with
 * the id looked up by name and, on a match, starts the inquiry screen from the owning activity.
 */
package com.fennoto.common.market;

import static com.fennoto.common.market.feed.MarketConfig.getResourceId;

import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;

/**
 * Only the "inquiry_text" item reacts, opening InquiryActivity and bringing a running one to the
 * front. All other ids are ignored.
 */
final class MinesInquiryListener implements MenuItemListener {
	final NewsMinesActivity activity;

	MinesInquiryListener(NewsMinesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(int resId) {
		// The id is looked up again from activity.resources on every call, so nothing is cached
		// between selections.
		if (getResourceId(activity.resources, "inquiry_text", "string") == resId) {
			activity.startActivity(new Intent(activity, InquiryActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		}
	}
}
