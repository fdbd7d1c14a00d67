/*
 * Handles the entries of StockSectionActivity's tool bar menu dialog. It opens the trend, price,
 * K-line or detail view of the current stock, or adds that stock through QuoteService.addStock.
 * Each branch reads stockCode, stockName and autoRefresh from the activity when tapped, so the
 * values come from the extras read in the latest onResume. An id that matches no entry does
 * nothing.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.feed.MarketConfig;

final class StockSectionMenuItemListener implements MenuItemListener {
    final StockSectionActivity activity;

    StockSectionMenuItemListener(StockSectionActivity a) {
        this.activity = a;
    }

    /**
     * Each entry acts on this screen's stockCode, and ids are string resource ids looked up by
     * name.
     */
    @Override
    public final void onItemSelected(int itemIndex) {
        if (itemIndex == MarketConfig.getResourceId(this.activity.resources, "menu_trend", "string")) {
            // No name is passed; DetailNavigator gets only the code and the target screen class.
            new DetailNavigator().loadQuote(this.activity, this.activity.stockCode, null, DetailTrend.class, false);
        } else if (itemIndex == MarketConfig.getResourceId(this.activity.resources, "menu_price", "string")) {
            new DetailNavigator().loadQuote(this.activity, this.activity.stockCode, null, PriceDetail.class, false);
        } else if (itemIndex == MarketConfig.getResourceId(this.activity.resources, "menu_kline", "string")) {
            // The fixed 3 and the accuracy value are passed to KlineLauncher unchanged.
            new KlineLauncher().launch(this.activity, 3, this.activity.stockCode, this.activity.stockName, this.activity.autoRefresh, false);
        } else if (itemIndex == MarketConfig.getResourceId(this.activity.resources, "menu_detail", "string")) {
            // The bracketed part comes from QuoteService.getName for the code. String.valueOf
            // writes "null" when stockName is null.
            String stockDesc = QuoteService.getName(this.activity.stockCode);
            // The title is name[desc]; for example, stockName "Foo" and a lookup result "Bar" give
            // "Foo[Bar]".
            StringBuilder sb = new StringBuilder(String.valueOf(this.activity.stockName)).append("[");
            new DetailInfoLauncher().launch(this.activity, this.activity.stockCode, sb.append(stockDesc).append("]").toString(), this.activity.autoRefresh, null, false);
        } else if (itemIndex == MarketConfig.getResourceId(this.activity.resources, "menu_add", "string")) {
            // Adds the current stock to favorites without leaving the screen.
            QuoteService.addStock(this.activity, this.activity.stockCode);
        }
    }
}
