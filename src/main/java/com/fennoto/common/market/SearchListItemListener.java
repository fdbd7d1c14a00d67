/*
 * Routes SearchList's bottom-bar selections by comparing the id against string resource ids looked
 * up by name.
 */
package com.fennoto.common.market;

import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

final class SearchListItemListener implements MenuItemListener {

    final SearchList list;

    SearchListItemListener(SearchList instance) {
        this.list = instance;
    }

    @Override
    public final void onItemSelected(int id) {
        // Each branch resolves its resource id again on every call; an id matching none of them is
        // ignored.
        if (id == MarketConfig.getResourceId(list.resources, "bottom_rank",
                "string")) {
            // Rank and choice lists use REORDER_TO_FRONT, so an instance already in the task is
            // brought forward rather than created again.
            Intent intent = new Intent();
            intent.setClass(list, RankList.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            list.startActivity(intent);
        } else if (id == MarketConfig.getResourceId(list.resources,
                "bottom_choice", "string")) {
            Intent intent = new Intent();
            intent.setClass(list, ChoiceList.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            list.startActivity(intent);
        } else if (id == MarketConfig.getResourceId(list.resources,
                "bottom_price", "string")) {
            // Price, refresh and back are delegated to SearchList's own methods.
            list.openPriceDetail(false);
        } else if (id == MarketConfig.getResourceId(list.resources,
                "bottom_refresh", "string")) {
            list.reloadData();
        } else if (id == MarketConfig.getResourceId(list.resources,
                "bottom_back", "string")) {
            list.goBackAndFinish(false);
        } else if (id == MarketConfig.getResourceId(list.resources,
                "bottom_more", "string")) {
            // The more menu is shown only when it is not already on screen, so repeated taps do
            // not call show again.
            if (!list.menuDialog.isShowing()) {
                list.menuDialog.show();
            }
        }
    }
}
