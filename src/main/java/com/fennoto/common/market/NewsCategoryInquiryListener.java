/*
 * Menu handler that brings InquiryActivity to the front when the "inquiry_text" item is chosen;
 * other ids are ignored.
 */
package com.fennoto.common.market;

import static com.fennoto.common.market.feed.MarketConfig.getResourceId;

import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;

final class NewsCategoryInquiryListener implements MenuItemListener {
	final NewsCategoryActivity activity;
	
	// <init>
	NewsCategoryInquiryListener(
			final NewsCategoryActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void onItemSelected(final int resId) {
		// The id is resolved by name on each selection, so it follows whatever resource currently
		// carries that name.
		if (getResourceId(
				this.activity.resources,
				"inquiry_text",
				"string") == resId) {
			final Intent intent = new Intent();
			
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setClass(this.activity, InquiryActivity.class);
			
			this.activity.startActivity(intent);
		}
	}
}
