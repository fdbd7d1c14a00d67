/*
 * Bottom bar listener of StockSectionActivity. It resolves each bottom_* string name to a resource
 * id and compares it with the tapped id. The match switches to a list screen, opens a quote view,
 * leaves the screen or shows the activity's menu dialog. The branches run in order and the first
 * match wins. Unlike the system screens' bars, this one also handles bottom_more.
 */
package com.fennoto.common.market;

import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

final class StockSectionBottomMenuListener implements MenuItemListener {
    final StockSectionActivity activity;

    StockSectionBottomMenuListener(StockSectionActivity a) {
        this.activity = a;
    }

    /**
     * bottomItemID is matched against string resource ids, and an id that matches none does
     * nothing.
     */
    @Override
    public final void onItemSelected(int bottomItemID) {
        // A single intent serves the list branches. It is built even when the matching branch
        // doesn't use it.
        Intent intent = new Intent();
        // The flag brings an existing screen forward
        // instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (bottomItemID == MarketConfig.getResourceId(this.activity.resources, "bottom_choice", "string")) {
            intent.setClass(this.activity, ChoiceList.class);
            this.activity.startActivity(intent);
        } else if (bottomItemID == MarketConfig.getResourceId(this.activity.resources, "bottom_rank", "string")) {
            intent.setClass(this.activity, RankList.class);
            this.activity.startActivity(intent);
        } else if (bottomItemID == MarketConfig.getResourceId(this.activity.resources, "bottom_index", "string")) {
            intent.setClass(this.activity, IndexList.class);
            this.activity.startActivity(intent);
        } else if (bottomItemID == MarketConfig.getResourceId(this.activity.resources, "bottom_inquiry", "string")) {
            // Inquiry opens the trend view for the fixed code EHSI through DetailNavigator, not a
            // plain intent.
            new DetailNavigator().loadQuote(this.activity, "EHSI", null, DetailTrend.class, false);
        } else if (bottomItemID == MarketConfig.getResourceId(this.activity.resources, "bottom_back", "string")) {
            // The false flag is passed to goBackAndFinish unchanged.
            this.activity.goBackAndFinish(false);
        } else if (bottomItemID == MarketConfig.getResourceId(this.activity.resources, "bottom_more", "string") && !this.activity.menuDialog.isShowing()) {
            this.activity.menuDialog.show();
        }
    }
}
