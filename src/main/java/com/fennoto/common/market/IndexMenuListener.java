/*
 * Routes IndexList's bottom menu selections, matched against label string resource ids. Rank and
 * choice bring those lists to the front, price opens the detail view, refresh reloads, back
 * leaves, and more shows the menu dialog.
 */
package com.fennoto.common.market;

import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

final class IndexMenuListener implements MenuItemListener
{
	final IndexList activity;
	
	IndexMenuListener(IndexList indexlist)
	{
		activity = indexlist;
	}

	/**
	 * The checks run in order and at most one branch fires; more is ignored while menuDialog is
	 * already showing, and unmatched ids do nothing.
	 */
	public final void onItemSelected(int i)
	{
	    if(i == MarketConfig.getResourceId(activity.resources, "bottom_rank", "string"))
	    {
	        Intent intent = new Intent();
	        intent.setClass(activity, RankList.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	        activity.startActivity(intent);
	    } else
	    if(i == MarketConfig.getResourceId(activity.resources, "bottom_choice", "string"))
	    {
	        Intent intent = new Intent();
	        intent.setClass(activity, ChoiceList.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	        activity.startActivity(intent);
	    } else
	    if(i == MarketConfig.getResourceId(activity.resources, "bottom_price", "string"))
	        activity.openPriceDetail(false);
	    else
	    if(i == MarketConfig.getResourceId(activity.resources, "bottom_refresh", "string"))
	        activity.reloadData();
	    else
	    if(i == MarketConfig.getResourceId(activity.resources, "bottom_back", "string"))
	        activity.goBackAndFinish(false);
	    else
	    if(i == MarketConfig.getResourceId(activity.resources, "bottom_more", "string") && !activity.menuDialog.isShowing())
	        activity.menuDialog.show();
	}
}
