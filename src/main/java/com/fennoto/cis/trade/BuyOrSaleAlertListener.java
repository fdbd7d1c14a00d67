/*
 * Handles a choice from the buy/sale alert menu: the selected string resource picks which pending
 * order type the activity keeps. Every selection, matched or not, then resets the form, releases
 * any outstanding stock request and the cached quote, and re-runs onResume.
 */
package com.fennoto.cis.trade;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

final class BuyOrSaleAlertListener implements MenuItemListener {
	final BuyOrSaleActivity activity;

	BuyOrSaleAlertListener(BuyOrSaleActivity activity) {
		this.activity = activity;
	}

	public final void onItemSelected(int item) {
		if (item == MarketConfig.getResourceId(activity.resources, "trade_buy_alert_ok", "string"))
			activity.pendingType = activity.buyType;
		else if (item == MarketConfig.getResourceId(activity.resources, "trade_sale_alert_ok", "string"))
			activity.pendingType = activity.saleType;
		else if (item == MarketConfig.getResourceId(activity.resources, "trade_bottom_change", "string"))
			activity.pendingType = activity.updateDataAction;
		activity.codeEdit.setText("");
		activity.volumeEdit.setText("");
		activity.priceEdit.setText("");
		activity.nameText.setText("- -");
		activity.maxText.setText("- -");
		activity.totalText.setText("- -");
		activity.priceButton.setText(">");
		activity.clearQuoteFields();
		if (activity.currentRequest != null) {
			activity.marketService.requestStock(activity.currentRequest.code, 0, 3);
			activity.currentRequest = null;
		}
		activity.quote = null;
		activity.quoteResponse = null;
		// onResume runs only after quote and quoteResponse are nulled, so the screen is rebuilt
		// from an empty state.
		activity.onResume();
	}
}
