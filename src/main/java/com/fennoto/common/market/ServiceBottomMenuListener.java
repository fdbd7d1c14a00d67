/*
 * Bottom bar listener of the client service screen. Each tapped id is compared with the resource
 * id of a bottom_* string, and the match switches to a list screen, opens a quote view or goes
 * back. It reads the static ServiceActivity.resources, so ServiceActivity.onCreate must run before
 * any tap. The branches are checked in order, and the first match wins.
 */
package com.fennoto.common.market;

import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

final class ServiceBottomMenuListener implements MenuItemListener {
	final ServiceActivity activity;

	ServiceBottomMenuListener(ServiceActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(int itemId) {
		// One intent serves the three list branches. The other branches leave it unused.
		Intent intent = new Intent();
		// Items are matched by resource id, and unmatched ids are ignored.
		// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance forward instead of
		// stacking a new one.
		if(itemId == MarketConfig.getResourceId(ServiceActivity.resources,"bottom_choice","string")) {
			// ChoiceList, RankList and IndexList are started the same way; only the target class
			// differs.
			intent.setClass(this.activity, ChoiceList.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			this.activity.startActivity(intent);
		}
		else if(itemId == MarketConfig.getResourceId(ServiceActivity.resources,"bottom_rank","string")) {
			intent.setClass(this.activity, RankList.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			this.activity.startActivity(intent);
		}
		else if(itemId == MarketConfig.getResourceId(ServiceActivity.resources,"bottom_index","string")) {
			intent.setClass(this.activity, IndexList.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			this.activity.startActivity(intent);
		}
		else if(itemId == MarketConfig.getResourceId(ServiceActivity.resources,"bottom_inquiry","string")) {
			// Opens the trend detail directly rather than switching lists.
			new DetailNavigator().loadQuote(this.activity, "EHSI", null, DetailTrend.class, false);
		}
		else if(itemId == MarketConfig.getResourceId(ServiceActivity.resources,"bottom_back","string")) {
			// The false flag is passed through to goBackAndFinish unchanged.
			this.activity.goBack(false);
		}
	}
}
