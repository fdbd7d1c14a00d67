/*
 * Maps bottom-menu item IDs to navigation from any BaseActivity: three items open list screens,
 * the inquiry item loads a quote for EHSI into DetailTrend, and the back item calls
 * goBackAndFinish(false).
 */
package com.fennoto.common.market;

import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

class SystemBottomMenuListener implements MenuItemListener {
    final BaseActivity activity;

    SystemBottomMenuListener(BaseActivity sa) {
        this.activity = sa;
    }

    @Override
    public final void onItemSelected(int bottomItemID) {
        Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Items are compared against string resource IDs that are resolved by name on each call;
        // an ID that matches none of the five does nothing.
        if (bottomItemID == MarketConfig.getResourceId(this.activity.resources, "bottom_choice", "string")) {
            i.setClass(this.activity, ChoiceList.class);
            this.activity.startActivity(i);
        } else if (bottomItemID == MarketConfig.getResourceId(this.activity.resources, "bottom_rank", "string")) {
            i.setClass(this.activity, RankList.class);
            this.activity.startActivity(i);
        } else if (bottomItemID == MarketConfig.getResourceId(this.activity.resources, "bottom_index", "string")) {
            i.setClass(this.activity, IndexList.class);
            this.activity.startActivity(i);
        } else if (bottomItemID == MarketConfig.getResourceId(this.activity.resources, "bottom_inquiry", "string")) {
            // This path does not use the prepared Intent; DetailNavigator shows its own progress
            // dialog and starts the activity from its thread on success.
            new DetailNavigator().loadQuote(this.activity, "EHSI", null, DetailTrend.class, false);
        } else if (bottomItemID == MarketConfig.getResourceId(this.activity.resources, "bottom_back", "string")) {
            this.activity.goBackAndFinish(false);
        }
    }
}
