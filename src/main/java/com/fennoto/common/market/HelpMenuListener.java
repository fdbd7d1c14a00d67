/*
 * Handles HelpActivity's bottom menu by matching the selected id against label string resource
 * ids. Choice, rank and index bring ChoiceList, RankList or IndexList to the front. Inquiry loads
 * a quote for the code EHSI into DetailTrend through QuoteRequester, and back leaves the activity.
 * Unmatched ids do nothing.
 */
package com.fennoto.common.market;

import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

final class HelpMenuListener implements MenuItemListener
{
	final HelpActivity activity;
	
	HelpMenuListener(HelpActivity helpactivity)
	{
		activity = helpactivity;
	}

    public final void onItemSelected(int i)
    {
        Intent intent = new Intent();
        // The Intent is shared by the three navigation branches; the inquiry and back branches do
        // not use it.
        if(i == MarketConfig.getResourceId(activity.resources, "bottom_choice", "string"))
        {
            intent.setClass(activity, ChoiceList.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        } else
        if(i == MarketConfig.getResourceId(activity.resources, "bottom_rank", "string"))
        {
            intent.setClass(activity, RankList.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        } else
        if(i == MarketConfig.getResourceId(activity.resources, "bottom_index", "string"))
        {
            intent.setClass(activity, IndexList.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        } else
        if(i == MarketConfig.getResourceId(activity.resources, "bottom_inquiry", "string"))
            (new QuoteRequester()).loadQuote(activity, "EHSI", null, DetailTrend.class, false);
        else
        if(i == MarketConfig.getResourceId(activity.resources, "bottom_back", "string"))
            activity.goBackAndFinish(false);
    }
}
