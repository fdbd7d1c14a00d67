/*
 * Maps bottom-bar item ids of the intraday screen to actions. K-line and refresh start background
 * loads, but only while no other request or handler is pending, so only one load runs at a time
 * against quoteManager. Price uses DetailNavigator, and back finishes through goBackAndFinish.
 */
package com.fennoto.common.market;

import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * Bottom bar of the intraday screen: watch list, K-line, quote, refresh, more, back.
 */
final class DetailBottomBarListener implements MenuItemListener {
	final DetailTrend trend;

	DetailBottomBarListener(DetailTrend trend) {
		this.trend = trend;
	}

	@Override
	public final void onItemSelected(int id) {
		if (id == MarketConfig.getResourceId(trend.resources, "bottom_choice", "string")) {
			Intent intent = new Intent(trend, ChoiceList.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			trend.startActivity(intent);
		} else if (id == MarketConfig.getResourceId(trend.resources, "menu_kline", "string")) {
			// pendingHandler is set while a K-line load is waiting and cleared by
			// DetailKlineHandler or DetailKlineTask, so repeated taps are ignored.
			if (trend.quoteManager.pendingRequest == null && trend.pendingHandler == null) {
				trend.progressDialog.show();
				trend.loadKline();
			}
		} else if (id == MarketConfig.getResourceId(trend.resources, "bottom_price", "string")) {
			new DetailNavigator().loadQuote(trend, trend.stockPrice.name, trend.stockIds, PriceDetail.class, false);
		} else if (id == MarketConfig.getResourceId(trend.resources, "bottom_refresh", "string")) {
			// Refresh also waits for busy to clear, which is reset by the stock-loading path.
			if (!trend.busy && trend.quoteManager.pendingRequest == null && trend.pendingHandler == null) {
				trend.loadStock(trend.stockPrice.name);
			}
		} else if (id == MarketConfig.getResourceId(trend.resources, "bottom_more", "string")) {
			// The more menu lists buy, sell, add, detail and other items handled by
			// DetailMoreMenuListener.
			trend.moreMenuDialog.show();
		} else if (id == MarketConfig.getResourceId(trend.resources, "bottom_back", "string")) {
			// false is passed to goBackAndFinish.
			trend.goBackAndFinish(false);
		}
	}
}
