/*
 * Routes HistoryList's bottom menu selections, matched by label string resource id. Rank and
 * choice bring those lists to the front, price opens the price detail, refresh reloads the data,
 * back leaves, and more shows the list's menu dialog.
 */
package com.fennoto.common.market;

import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

final class HistoryMenuListener implements MenuItemListener
{
	final HistoryList list;
	
	HistoryMenuListener(HistoryList historylist)
	{
		list = historylist;
	}

    /**
     * The checks run in order and at most one branch fires. More is ignored while menuDialog is
     * already showing, so repeated taps do not show it twice, and unmatched ids do nothing.
     */
    public final void onItemSelected(int i)
    {
        if(i == MarketConfig.getResourceId(list.resources, "bottom_rank", "string"))
        {
            Intent intent = new Intent();
            intent.setClass(list, RankList.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            list.startActivity(intent);
        } else
        if(i == MarketConfig.getResourceId(list.resources, "bottom_choice", "string"))
        {
            Intent intent = new Intent();
            intent.setClass(list, ChoiceList.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            list.startActivity(intent);
        } else
        if(i == MarketConfig.getResourceId(list.resources, "bottom_price", "string"))
            list.openPriceDetail(false);
        else
        if(i == MarketConfig.getResourceId(list.resources, "bottom_refresh", "string"))
            list.reloadData();
        else
        if(i == MarketConfig.getResourceId(list.resources, "bottom_back", "string"))
            list.goBackAndFinish(false);
        else
        if(i == MarketConfig.getResourceId(list.resources, "bottom_more", "string") && !list.menuDialog.isShowing())
            list.menuDialog.show();
    }
}
