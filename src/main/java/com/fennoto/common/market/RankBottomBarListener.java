/*
 * Maps RankList's bottom bar ids, looked up by resource name, to actions. The choice and index
 * lists open as screens, price calls openPriceDetail(false), refresh reloads, back leaves, and
 * more shows the shared menu dialog.
 */
package com.fennoto.common.market;

import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * Bottom menu of RankList.
 */
final class RankBottomBarListener implements MenuItemListener {
	final RankList list;

	RankBottomBarListener(RankList ranklist) {
		list = ranklist;
	}

	public final void onItemSelected(int i) {
		// bottom_choice and bottom_index share one Intent path and differ only in the target
		// class: ChoiceList for choice, IndexList otherwise.
		if(i == MarketConfig.getResourceId(list.resources, "bottom_choice", "string") || i == MarketConfig.getResourceId(list.resources, "bottom_index", "string")) {
			Intent intent = new Intent();
			intent.setClass(list, i == MarketConfig.getResourceId(list.resources, "bottom_choice", "string") ? ChoiceList.class : IndexList.class);
			// REORDER_TO_FRONT reuses a running list screen instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			list.startActivity(intent);
		} else
		if(i == MarketConfig.getResourceId(list.resources, "bottom_price", "string"))
			list.openPriceDetail(false);
		else
		if(i == MarketConfig.getResourceId(list.resources, "bottom_refresh", "string"))
			list.reloadData();
		else
		if(i == MarketConfig.getResourceId(list.resources, "bottom_back", "string"))
			list.goBackAndFinish(false);
		else
		if(i == MarketConfig.getResourceId(list.resources, "bottom_more", "string") && !list.menuDialog.isShowing())
			list.menuDialog.show();
	}
}
