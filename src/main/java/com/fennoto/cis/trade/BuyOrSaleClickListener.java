/*
 * Routes clicks on the quick-price panel. The update view shows the progress dialog and loads a
 * quote on a background thread, and the close view hides the panel. Any other Button copies its
 * price into the order form once a quote exists.
 */
package com.fennoto.cis.trade;

import android.view.View;
import android.widget.Button;

import com.fennoto.common.market.feed.MarketConfig;

public final class BuyOrSaleClickListener implements View.OnClickListener {
	final BuyOrSaleActivity activity;
	
	public BuyOrSaleClickListener(BuyOrSaleActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(final View v) {
		if (v.getId() == MarketConfig.getResourceId(activity.resources, "clickPriceUpdate", "id")) {
			activity.progressDialog.show();
			new Thread(new ClickPriceUpdateTask(this)).start();
		} else if (v.getId() == MarketConfig.getResourceId(activity.resources, "clickPriceClose", "id")) {
			activity.clickPriceScroll.setVisibility(View.GONE);
		} else if ((v instanceof Button) && activity.clickPriceQuote != null) {
			// a quote button reads "price(volume)"; take the price part
			final Button btn = (Button) v;
			final String str = btn.getText().toString();
			// Text without "(" splits into a one-element array, so the whole text is used as the
			// price.
			final String[] strs = str.split("\\(");
			activity.priceEdit.setText(strs[0]);
		}
	}
}
