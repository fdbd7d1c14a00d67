/*
 * Maps StockDetailActivity menu ids to paging, selling and going back. Selling is allowed only
 * when stockCode parses as an int; otherwise a short toast with the error-code message is shown.
 */
package com.fennoto.cis.trade;

import android.widget.Toast;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

final class StockDetailMenuListener implements MenuItemListener {
	final StockDetailActivity	stockDetailActivity;

	StockDetailMenuListener(StockDetailActivity stockdetailactivity) {
			stockDetailActivity = stockdetailactivity;
		}

	@Override
	public final void onItemSelected(int i) {
		if (i == MarketConfig.getResourceId(stockDetailActivity.resources,
				"menu_prev", "string"))
			stockDetailActivity.showPrevious();
		else
				if (i == MarketConfig.getResourceId(stockDetailActivity.resources,
						"menu_next", "string"))
					stockDetailActivity.showNext();
				else
						if (i == MarketConfig.getResourceId(stockDetailActivity.resources,
								"menu_sell", "string")) {
							// parseInt throws for a null, empty or non-numeric code, so "600000"
							// passes while "12AB" fails. Any exception, including one from
							// openSellOrder, ends in the same toast.
							try {
								Integer.parseInt(stockDetailActivity.stockDetail.stockCode);
								StockDetailActivity.openSellOrder(stockDetailActivity);
							} catch (Exception exception) {
								Toast.makeText(
										stockDetailActivity,
										MarketConfig.getResourceId(
												stockDetailActivity.resources,
												"trade_stockdetail_errcode",
										"string"), Toast.LENGTH_SHORT).show();
							}
						} else
								if (i == MarketConfig.getResourceId(stockDetailActivity.resources,
										"bottom_menu_back", "string"))
									stockDetailActivity.goBackAndFinish(false);
	}
}
