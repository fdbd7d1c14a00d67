/*
 * Handles InquiryActivity's bottom menu by label string resource id. Choice, rank and index bring
 * those lists to the front with REORDER_TO_FRONT, inquiry calls the activity's submit, and back
 * leaves the activity.
 */
package com.fennoto.common.market;

import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

final class InquiryBottomMenuListener implements MenuItemListener
{
	final InquiryActivity activity;
	
	InquiryBottomMenuListener(InquiryActivity inquiryactivity)
	{
		activity = inquiryactivity;
	}

    /**
     * One Intent is shared by the three navigation branches; unmatched ids do nothing.
     */
    public final void onItemSelected(int i)
    {
        Intent intent = new Intent();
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
            activity.submit();
        else
        if(i == MarketConfig.getResourceId(activity.resources, "bottom_back", "string"))
            activity.goBackAndFinish(false);
    }
}
