/*
 * Drives the quote detail screen's bottom bar. Navigation items start other screens or loaders
 * with the screen's stock, and refresh resets stockPrice, submits it through dataManager and
 * starts BottomRefreshTask on its own thread to wait. It shares progressDialog, dataManager and
 * requestHandler with the timer path in PriceHandler, and both paths skip work while a request is
 * outstanding.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.os.Bundle;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * Bottom bar handler. Each index is compared with a string resource id looked up by name, so each
 * branch matches the item labelled with that resource.
 */
final class PriceDetailBottomMenuListener implements MenuItemListener {

	/**
	 * Owning screen; every branch reads its resources and state from it.
	 */
	final PriceDetail detail;
	PriceDetailBottomMenuListener(PriceDetail detail){
		this.detail = detail;
	}
	public void onItemSelected(int index) {
		if (index == MarketConfig.getResourceId(detail.resources, "bottom_choice", "string")) {
			Intent intent = new Intent();
			intent.setClass(detail, ChoiceList.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			detail.startActivity(intent);
		} else if (index == MarketConfig.getResourceId(detail.resources, "bottom_trend", "string")) {
			// The trend chart receives the chart title and the id list of the current screen.
			new QuoteRequester().loadQuote(detail,
					detail.timerGraphics.title, detail.stockIds,
					DetailTrend.class, true);
		} else if (index == MarketConfig.getResourceId(detail.resources, "bottom_detail", "string")) {
			// 获取个股详细信息
			new DetailInfoLauncher().launch(detail, detail.stockPrice.name,
					detail.title, detail.decimalDigits, detail.stockIds, true);
		} else if (index == MarketConfig.getResourceId(detail.resources, "teletext_price_style", "string")) {
			// 切换到图文个股
			Intent intent = new Intent();
			intent.setClass(detail, TeletextActivity.class);
			Bundle bundle = new Bundle();
			// The teletext screen gets the current quote, the chart data and the id list, so it
			// shows the same stock.
			bundle.putSerializable("stockprice", detail.stockPrice);
			bundle.putSerializable("timergraphics", detail.timerGraphics);
			bundle.putStringArray("ids", detail.stockIds);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			detail.startActivity(intent);
		} else if (index == MarketConfig.getResourceId(detail.resources, "bottom_refresh", "string")) {
			// Ignored while a result is pending or a request handler is set, so only one refresh
			// runs at a time. Timeouts clear pendingRequest to re-enable it.
			if (detail.dataManager.pendingRequest == null && detail.requestHandler == null) {
				// 提交报价请求
				detail.progressDialog.show();
				// The dialog is shown and the window dimmed before the request, so the wait is
				// visible at once.
				detail.dimWindow();
				// The same stockPrice object is reused: count carries the language index, and type
				// and state are reset to 0.
				detail.stockPrice.count = MarketConfig.languageIndex;
				detail.stockPrice.type = 0;
				detail.stockPrice.state = 0;
				// The request is submitted before the thread starts, and that thread fetches the
				// same stockPrice object.
				detail.dataManager.requestExtendedResult(detail.stockPrice);
				new Thread(new BottomRefreshTask(this)).start();
			}
		} else if (index == MarketConfig.getResourceId(detail.resources, "bottom_back", "string")) {
			detail.goBackAndFinish(false);
		} else if (index == MarketConfig.getResourceId(detail.resources, "bottom_more", "string")) {
			// Checked so that a second tap does not show the menu again while it is already open.
			if (!detail.menuDialog.isShowing()) {
				detail.menuDialog.show();
			}
		}
	}
}
