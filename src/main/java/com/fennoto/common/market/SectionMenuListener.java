/*
 * Handles SectionDetailActivity's menu picks by comparing resource ids. Depending on the pick it
 * opens trend, price, K-line or detail views for the activity's current code, adds that code
 * through QuoteService, or shows a list dialog over activity.names that MenuItemClickListener
 * answers.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.view.WindowManager;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.feed.MarketConfig;

final class SectionMenuListener implements MenuItemListener {

    final SectionDetailActivity activity;

    SectionMenuListener(SectionDetailActivity act) {
        this.activity = act;
    }

    @Override
    public final void onItemSelected(int resId) {
        if (resId == MarketConfig.getResourceId(activity.res, "menu_trend", "string")) {
            DetailNavigator onHandler = new DetailNavigator();
            // Trend and price both go through DetailNavigator; only the target class differs.
            onHandler.loadQuote(activity, activity.code, null, DetailTrend.class, false);
        } else if (resId == MarketConfig.getResourceId(activity.res, "menu_price", "string")) {
            DetailNavigator onHandler = new DetailNavigator();
            onHandler.loadQuote(activity, activity.code, null, PriceDetail.class, false);
        } else if (resId == MarketConfig.getResourceId(activity.res, "menu_kline", "string")) {
            KlineLauncher onHandler = new KlineLauncher();
            onHandler.launch(activity, 3, activity.code, activity.stockName, activity.accuracy, false);
        } else if (resId == MarketConfig.getResourceId(activity.res, "menu_detail", "string")) {
            String sarr = QuoteService.getName(activity.code);
            // The detail title is the stock name followed by QuoteService.getName's result in
            // brackets; name Foo and result BAR give Foo[BAR].
            String stockASCName = activity.stockName + "[" + sarr + "]";
            DetailInfoLauncher onHandler = new DetailInfoLauncher();
            onHandler.launch(activity, activity.code, stockASCName, activity.accuracy, null, false);
        } else if (resId == MarketConfig.getResourceId(activity.res, "menu_add", "string")) {
            QuoteService.addStock(activity, activity.code);
        } else if (resId == MarketConfig.getResourceId(activity.res, "menu_stock", "string")) {
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setItems(activity.names, new MenuItemClickListener(this)).show();
            WindowManager.LayoutParams layout = dialog.getWindow().getAttributes();
            // A dim amount of 0.001 with FLAG_DIM_BEHIND keeps the dim flag set while leaving the
            // content behind almost fully visible.
            layout.dimAmount = 0.001f;
            dialog.getWindow().setAttributes(layout);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }
}
