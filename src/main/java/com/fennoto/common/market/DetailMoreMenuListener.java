/*
 * Handles the intraday screen's "more" menu for the current stock. Buy and sell resolve the order
 * screen class by name from MarketConfig and go through OrderLauncher. A second chain of ids
 * covers add, tick detail, news, the system list, sections and the web quote. Screens it opens are
 * started with REORDER_TO_FRONT through start.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * "More" menu of the intraday screen.
 */
final class DetailMoreMenuListener implements MenuItemListener {
	final DetailTrend trend;

	DetailMoreMenuListener(DetailTrend trend) {
		this.trend = trend;
	}

	@Override
	public final void onItemSelected(int id) {
		String code = trend.stockPrice.name;
		// The class names come from MarketConfig and are looked up by reflection. A missing class
		// is only printed, and the method carries on.
		try {
			if (id == MarketConfig.getResourceId(trend.resources, "menu_buy", "string")) {
				// "B" and "S" mark the side of the order.
				OrderLauncher.launch(trend, Class.forName(MarketConfig.buyClassName), code, "B");
			} else if (id == MarketConfig.getResourceId(trend.resources, "menu_sell", "string")) {
				OrderLauncher.launch(trend, Class.forName(MarketConfig.saleClassName), code, "S");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Separate from the chain above, so a buy or sell id matches nothing here and falls
		// through.
		if (id == MarketConfig.getResourceId(trend.resources, "menu_add", "string")) {
			QuoteService.addStock(trend, code);
		} else if (id == MarketConfig.getResourceId(trend.resources, "menu_detail", "string")) {
			// Uses the same code, title, decimals and ids as this screen, with true as
			// sensorResume.
			new DetailInfoLauncher().launch(trend, code, trend.titleText, trend.decimals, trend.stockIds, true);
		} else if (id == MarketConfig.getResourceId(trend.resources, "stock_news", "string")) {
			start(new Intent(trend, NewsMinesActivity.class).putExtra("title", trend.titleText).putExtra("code", code));
		} else if (id == MarketConfig.getResourceId(trend.resources, "system_label", "string")) {
			// The items come from the "systemlist" array resource, and SystemListDialogListener
			// handles the choice.
			new AlertDialog.Builder(trend).setItems(MarketConfig.getResourceId(trend.resources, "systemlist", "array"), new SystemListDialogListener(trend)).show();
		} else if (id == MarketConfig.getResourceId(trend.resources, "menu_stock", "string")) {
			start(new Intent(trend, StockSectionActivity.class).putExtra("code", code).putExtra("name", trend.stockName).putExtra("accuracy", trend.decimals));
		} else if (id == MarketConfig.getResourceId(trend.resources, "menu_qq_price", "string")) {
			// Passes the loaded quote, the intraday points and the id list, so the web screen can
			// reuse them.
			start(new Intent(trend, QQPriceWebView.class).putExtra("stockprice", trend.stockPrice).putExtra("timergraphics", trend.timeGraphics).putExtra("ids", trend.stockIds));
		}
	}

	private void start(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		trend.startActivity(intent);
	}
}
