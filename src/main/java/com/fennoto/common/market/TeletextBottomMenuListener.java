/*
 * Routes bottom-bar selections of a TeletextActivity to a screen or an action. It compares the
 * selected id with string resource ids looked up by name through MarketConfig on every call. It
 * reads the activity's current stockPrice, stockIds, title, decimalPlaces and timerGraphics at
 * selection time, so each action follows whatever stock is shown at that moment.
 */
package com.fennoto.common.market;

import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * Bottom bar of the teletext screen: watch list, trend, ticks, quote style, refresh, more, back.
 */
final class TeletextBottomMenuListener implements MenuItemListener {
	final TeletextActivity activity;

	TeletextBottomMenuListener(TeletextActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(int id) {
		// The ids are resolved again on every selection and are not cached; an id that matches
		// none of the names falls through every branch and is ignored.
		if (id == MarketConfig.getResourceId(activity.resources, "bottom_choice", "string")) {
			activity.startActivity(new Intent(activity, ChoiceList.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		} else if (id == MarketConfig.getResourceId(activity.resources, "bottom_trend", "string")) {
			new DetailNavigator().loadQuote(activity, activity.stockPrice.name, activity.stockIds, DetailTrend.class, true);
		} else if (id == MarketConfig.getResourceId(activity.resources, "bottom_detail", "string")) {
			new DetailInfoLauncher().launch(activity, activity.stockPrice.name, activity.title, activity.decimalPlaces, activity.stockIds, true);
		} else if (id == MarketConfig.getResourceId(activity.resources, "teletext_price_style", "string")) {
			// PriceDetail receives the shown quote, the timer graphics and the id list as extras.
			// REORDER_TO_FRONT brings a running PriceDetail forward instead of stacking a new one.
			activity.startActivity(new Intent(activity, PriceDetail.class).putExtra("stockprice", activity.stockPrice)
					.putExtra("timergraphics", activity.timerGraphics).putExtra("ids", activity.stockIds).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		} else if (id == MarketConfig.getResourceId(activity.resources, "bottom_refresh", "string")) {
			// A refresh starts only while no request is outstanding, so repeated taps do not stack
			// requests on the data manager.
			if (activity.dataManager.pendingRequest == null) {
				activity.refresh();
			}
		} else if (id == MarketConfig.getResourceId(activity.resources, "bottom_more", "string")) {
			activity.menuDialog.show();
		} else if (id == MarketConfig.getResourceId(activity.resources, "bottom_back", "string")) {
			activity.goBackAndFinish(false);
		}
	}
}
