/*
 * Dispatches the teletext screen's "More" menu by comparing the selected id with string resource
 * ids looked up by name. It opens buy or sell through OrderLauncher, reloads the trade data, adds
 * the stock, or starts the news, system, section or web quote screens. All context comes from the
 * owning TeletextActivity, with stockPrice.name used as the code.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * "More" menu of the teletext screen.
 */
final class PopupMenuListener implements MenuItemListener {
	final TeletextActivity activity;

	PopupMenuListener(TeletextActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(int id) {
		// The code is read before any branch, so stockPrice must be set even for items that do not
		// use it.
		String code = activity.stockPrice.name;
		// Only buy and sell need a class loaded by name, so only they sit in the try. A missing
		// class prints the trace, and the chain below then matches nothing for those ids.
		try {
			if (id == MarketConfig.getResourceId(activity.resources, "menu_buy", "string")) {
				OrderLauncher.launch(activity, Class.forName(MarketConfig.buyClassName), code, "B");
			} else if (id == MarketConfig.getResourceId(activity.resources, "menu_sell", "string")) {
				OrderLauncher.launch(activity, Class.forName(MarketConfig.saleClassName), code, "S");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// This second chain runs after the first for every id.
		if (id == MarketConfig.getResourceId(activity.resources, "menu_kline", "string")) {
			TeletextActivity.reloadTradeData(activity);
		} else if (id == MarketConfig.getResourceId(activity.resources, "menu_add", "string")) {
			QuoteService.addStock(activity, code);
		} else if (id == MarketConfig.getResourceId(activity.resources, "stock_news", "string")) {
			start(new Intent(activity, NewsMinesActivity.class).putExtra("title", activity.title).putExtra("code", code));
		} else if (id == MarketConfig.getResourceId(activity.resources, "system_label", "string")) {
			// SystemListDialogListener receives the positions of the systemlist array.
			new AlertDialog.Builder(activity).setItems(MarketConfig.getResourceId(activity.resources, "systemlist", "array"), new SystemListDialogListener(activity)).show();
		} else if (id == MarketConfig.getResourceId(activity.resources, "menu_stock", "string")) {
			start(new Intent(activity, StockSectionActivity.class).putExtra("code", code).putExtra("name", activity.title).putExtra("accuracy", activity.decimalPlaces));
		} else if (id == MarketConfig.getResourceId(activity.resources, "menu_qq_price", "string")) {
			// The web quote receives the same stockprice, timergraphics and ids extras that the
			// quote detail screen passes to the teletext screen.
			start(new Intent(activity, QQPriceWebView.class).putExtra("stockprice", activity.stockPrice).putExtra("timergraphics", activity.timerGraphics).putExtra("ids", activity.stockIds));
		}
	}

	private void start(Intent intent) {
		// Every screen opened here brings a running instance to the front instead of stacking a
		// new one.
		activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
	}
}
