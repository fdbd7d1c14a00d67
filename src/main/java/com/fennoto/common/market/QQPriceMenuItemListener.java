/*
 * One object serves both the "More" menu and the system list dialog it opens, since it passes
 * itself as that dialog's listener. Menu ids are compared with string resource ids looked up by
 * name. Screens open with the web quote's code, title, name and ids.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * "More" menu of the web quote: buy, sell, add, detail, news, system list and company sections.
 * As the system list's listener, positions follow the "systemlist" array.
 */
final class QQPriceMenuItemListener implements MenuItemListener, DialogInterface.OnClickListener {
	final QQPriceWebView view;

	QQPriceMenuItemListener(QQPriceWebView view) {
		this.view = view;
	}

	@Override
	public final void onItemSelected(int id) {
		String code = view.stockPrice.name;
		// One Intent, with REORDER_TO_FRONT already set, is shared by the branches that start a
		// screen directly.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (id == MarketConfig.getResourceId(view.resources, "menu_buy", "string") || id == MarketConfig.getResourceId(view.resources, "menu_sell", "string")) {
			// Buy and sell share one branch: buy picks buyClassName and side "B", otherwise
			// saleClassName and "S".
			boolean buy = id == MarketConfig.getResourceId(view.resources, "menu_buy", "string");
			// When the exchange code is "CTS" and lockTriggered is set, the lock dialog is shown
			// instead of the order screen.
			if ("CTS".equals(MarketConfig.exchangeCode) && MarketConfig.lockTriggered) {
				MarketConfig.showLockDialog();
			} else {
				try {
					OrderLauncher.launch(view, Class.forName(buy ? MarketConfig.buyClassName : MarketConfig.saleClassName), code, buy ? "B" : "S");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		} else if (id == MarketConfig.getResourceId(view.resources, "menu_add", "string")) {
			QuoteService.addStock(view, code);
		} else if (id == MarketConfig.getResourceId(view.resources, "menu_detail", "string")) {
			// 0 is passed in the position where the quote detail screen passes its decimalDigits.
			new DetailInfoLauncher().launch(view, code, view.titleText, 0, view.stockIds, true);
		} else if (id == MarketConfig.getResourceId(view.resources, "stock_news", "string")) {
			intent.setClass(view, NewsMinesActivity.class);
			intent.putExtra("title", view.titleText);
			intent.putExtra("code", code);
			view.startActivity(intent);
		} else if (id == MarketConfig.getResourceId(view.resources, "system_label", "string")) {
			new AlertDialog.Builder(view).setItems(MarketConfig.getResourceId(view.resources, "systemlist", "array"), this).show();
		} else if (id == MarketConfig.getResourceId(view.resources, "menu_stock", "string")) {
			intent.setClass(view, StockSectionActivity.class);
			intent.putExtra("code", code);
			intent.putExtra("name", view.stockName);
			view.startActivity(intent);
		}
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Indexed by position in the systemlist array; the nulls at positions 1..3 are dialogs
		// handled above, so they never reach the Intent.
		Class[] screens = { ParameterActivity.class, null, null, null, ServiceActivity.class, DutyActivity.class, TradeTelActivity.class };
		if (which == 1) {
			new FlowDialog(view).show();
		} else if (which == 2) {
			new LoginTipDialog(view).show();
		} else if (which == 3) {
			new HelpDialog(view).show();
		} else if (which >= 0 && which < screens.length) {
			Intent intent = new Intent(view, screens[which]);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			view.startActivity(intent);
		}
	}
}
