/*
 * Resolves a bottom-bar item of the news list to a target screen, then starts it with
 * REORDER_TO_FRONT. This reuses an existing instance instead of stacking a new one. Refresh is the
 * one item that stays on this screen.
 */
package com.fennoto.common.market;

import static com.fennoto.common.market.feed.MarketConfig.getResourceId;

import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;

/**
 * Bottom bar of the news list: choice, rank and index switch screens, refresh reloads the page
 * and back returns to the categories, all with REORDER_TO_FRONT.
 */
final class BottomMenuListener implements MenuItemListener {
	final NewsListActivity activity;

	BottomMenuListener(NewsListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(int resId) {
		// target stays null for refresh and for any unknown id, and then no activity is started.
		Class target = null;
		if (resId == getResourceId(activity.resources, "bottom_choice", "string")) {
			target = ChoiceList.class;
		} else if (resId == getResourceId(activity.resources, "bottom_rank", "string")) {
			target = RankList.class;
		} else if (resId == getResourceId(activity.resources, "bottom_index", "string")) {
			target = IndexList.class;
		} else if (resId == getResourceId(activity.resources, "bottom_back", "string")) {
			target = NewsCategoryActivity.class;
		} else if (resId == getResourceId(activity.resources, "bottom_refresh", "string")) {
			// Refresh reloads in place through the activity and leaves target null.
			activity.onRefresh();
		}
		// One shared launch block, so every screen switch gets the same flag.
		if (target != null) {
			Intent intent = new Intent(activity, target);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivity(intent);
		}
	}
}
