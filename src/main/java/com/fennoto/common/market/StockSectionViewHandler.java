/*
 * UI-thread handler that shows the outcome of a section load for StockSectionActivity. Message 0
 * rebuilds the market_stocksection layout and its views. Message 1 replaces the section table's
 * contents with a red line that names the stock and adds a no-information string.
 */
package com.fennoto.common.market;

import android.os.Handler;
import android.os.Message;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fennoto.common.market.feed.MarketConfig;

final class StockSectionViewHandler extends Handler {
    final StockSectionActivity activity;

    StockSectionViewHandler(StockSectionActivity a) {
        this.activity = a;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // currentUrl is cleared before the layout is reset, which drops any page address
                // tracked from the old web view.
                this.activity.currentUrl = null;
                this.activity.setContentView(MarketConfig.getResourceId(this.activity.resources, "market_stocksection", "layout"));
                this.activity.initViews();
                return;
            case 1:
                TableLayout tb = (TableLayout) this.activity.findViewById(MarketConfig.getResourceId(this.activity.resources, "Section_TableLayout", "id"));
                tb.removeAllViews();
                // Background resource 0 removes the table's background.
                tb.setBackgroundResource(0);
                TextView tv = new TextView(this.activity);
                tv.setText(String.valueOf(this.activity.stockName) + " : " + this.activity.resources.getString(MarketConfig.getResourceId(this.activity.resources, "market_stocksection_nostockinfo", "string")));
                tv.setTextColor(-65536);
                tb.addView(tv);
                return;
            default:
                return;
        }
    }
}
