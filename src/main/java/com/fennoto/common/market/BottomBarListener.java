/*
 * Maps bottom-bar item ids of the web quote screen to actions. Each id is compared with a string
 * resource id looked up by name, and the first match wins. The K-line item starts a background
 * load, while the price and trend items go through DetailNavigator.
 */
package com.fennoto.common.market;

import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * Bottom bar of the web quote: watch list, K-line, price, trend, more and back.
 */
final class BottomBarListener implements MenuItemListener {
	final QQPriceWebView view;

	BottomBarListener(QQPriceWebView view) {
		this.view = view;
	}

	@Override
	public final void onItemSelected(int id) {
		if (id == MarketConfig.getResourceId(view.resources, "bottom_choice", "string")) {
			Intent intent = new Intent(view, ChoiceList.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			view.startActivity(intent);
		} else if (id == MarketConfig.getResourceId(view.resources, "menu_kline", "string")) {
			// A non-null handler means a K-line load is still running, so further taps are ignored
			// until BoardListHandler clears it.
			if (view.handler == null) {
				view.dialog.show();
				QQPriceWebView.startBoardListRequest(view);
			}
		} else if (id == MarketConfig.getResourceId(view.resources, "bottom_price", "string")) {
			// Price and trend open the same stock name and id list through DetailNavigator, with
			// false as the last argument.
			new DetailNavigator().loadQuote(view, view.stockPrice.name, view.stockIds, PriceDetail.class, false);
		} else if (id == MarketConfig.getResourceId(view.resources, "bottom_trend", "string")) {
			new DetailNavigator().loadQuote(view, view.stockPrice.name, view.stockIds, DetailTrend.class, false);
		} else if (id == MarketConfig.getResourceId(view.resources, "bottom_more", "string")) {
			// The isShowing check keeps an open menu from being shown a second time.
			if (!view.menuDialog.isShowing()) {
				view.menuDialog.show();
			}
		} else if (id == MarketConfig.getResourceId(view.resources, "bottom_back", "string")) {
			view.goBackAndFinish(false);
		}
	}
}
