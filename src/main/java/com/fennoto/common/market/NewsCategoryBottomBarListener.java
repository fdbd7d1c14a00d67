/*
 * Bottom-bar handler for the news category screen. The choice, rank, index and back items each
 * start their activity with REORDER_TO_FRONT, and the refresh item calls the activity's onRefresh
 * instead.
 */
package com.fennoto.common.market;

import static com.fennoto.common.market.feed.MarketConfig.getResourceId;

import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;

final class NewsCategoryBottomBarListener implements MenuItemListener {
	final NewsCategoryActivity activity;
	
	// <init>
	NewsCategoryBottomBarListener(
			final NewsCategoryActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void onItemSelected(final int resId) {
		// One Intent is built up front and used only by the branches that navigate; on refresh or
		// an unmatched id it is simply dropped.
		final Intent intent = new Intent();
		
		if (resId == getResourceId(
				this.activity.resources,
				"bottom_choice",
				"string")) {
			intent.setClass(this.activity, ChoiceList.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			this.activity.startActivity(intent);
			
		} else if (resId == getResourceId(
				this.activity.resources,
				"bottom_rank",
				"string")) {
			intent.setClass(this.activity, RankList.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			this.activity.startActivity(intent);
			
		} else if (resId == getResourceId(
				this.activity.resources,
				"bottom_index",
				"string")) {
			intent.setClass(this.activity, IndexList.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			this.activity.startActivity(intent);
			
		} else if (resId == getResourceId(
				this.activity.resources,
				"bottom_refresh",
				"string")) {
			this.activity.onRefresh();
			
		} else if (resId == getResourceId(
				this.activity.resources,
				"bottom_back",
				"string")) {
			// Back starts MainActivity rather than finishing this activity, so this screen stays
			// in the task beneath it.
			intent.setClass(this.activity, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			this.activity.startActivity(intent);
		}
	}
}
