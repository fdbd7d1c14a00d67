/*
 * Routes SectionDetailActivity's bottom-bar selections by matching the id against string resource
 * ids looked up by name on each call; an unmatched id does nothing.
 */
package com.fennoto.common.market;

import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

final class SectionBottomListener implements MenuItemListener {

    final SectionDetailActivity activity;

    SectionBottomListener(SectionDetailActivity instance) {
        this.activity = instance;
    }

    @Override
    public final void onItemSelected(int id) {
        // The intent is built up front, but only the choice, rank and index branches use it.
        Intent intent = new Intent();
        if (id == MarketConfig.getResourceId(activity.res, "bottom_choice", "string")) {
            intent.setClass(activity, ChoiceList.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // REORDER_TO_FRONT reuses an existing target activity in the task instead of stacking
            // a new one.
            activity.startActivity(intent);
        } else if (id == MarketConfig.getResourceId(activity.res, "bottom_rank", "string")) {
            intent.setClass(activity, RankList.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        } else if (id == MarketConfig.getResourceId(activity.res, "bottom_index", "string")) {
            intent.setClass(activity, IndexList.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        } else if (id == MarketConfig.getResourceId(activity.res, "bottom_inquiry", "string")) {
            // The inquiry entry opens DetailTrend through DetailNavigator for the fixed code EHSI
            // rather than the activity's current code.
            DetailNavigator onHandler = new DetailNavigator();
            onHandler.loadQuote(activity, "EHSI", null, DetailTrend.class, false);
        } else if (id == MarketConfig.getResourceId(activity.res, "bottom_back", "string")) {
            activity.goBackAndFinish(false);
        } else if (id == MarketConfig.getResourceId(activity.res, "bottom_more", "string")) {
            // The more menu is shown only if it is not already visible.
            if (!activity.menuDialog.isShowing()) {
                activity.menuDialog.show();
            }
        }
    }
}
