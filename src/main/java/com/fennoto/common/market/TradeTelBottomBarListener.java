/*
 * Maps the phone list's bottom-bar ids to actions. The choice, rank and index items only pick a
 * target class, which is started once after the comparisons. The trend and back items act directly
 * and leave target null.
 */
package com.fennoto.common.market;

import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * Bottom bar of the phone list: choice, rank, index, the HSI trend and back.
 */
final class TradeTelBottomBarListener implements MenuItemListener {
	final TradeTelActivity activity;

	TradeTelBottomBarListener(TradeTelActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(int id) {
		Class target = null;
		if (id == MarketConfig.getResourceId(activity.resources, "bottom_choice", "string")) {
			target = ChoiceList.class;
		} else if (id == MarketConfig.getResourceId(activity.resources, "bottom_rank", "string")) {
			target = RankList.class;
		} else if (id == MarketConfig.getResourceId(activity.resources, "bottom_index", "string")) {
			target = IndexList.class;
		} else if (id == MarketConfig.getResourceId(activity.resources, "bottom_inquiry", "string")) {
			// Opens the intraday trend of code "EHSI" with no id list, through DetailNavigator
			// rather than the shared Intent below.
			new DetailNavigator().loadQuote(activity, "EHSI", null, DetailTrend.class, false);
		} else if (id == MarketConfig.getResourceId(activity.resources, "bottom_back", "string")) {
			activity.goBackAndFinish(false);
		}
		// target stays null unless one of the three list screens matched, so only those reach
		// startActivity. REORDER_TO_FRONT brings an already running list forward.
		if (target != null) {
			Intent intent = new Intent(activity, target);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivity(intent);
		}
	}
}
