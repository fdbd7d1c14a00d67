/*
 * Leaves InquiryActivity when the selected menu item's id equals the prev_back string resource id;
 * every other id is ignored.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

final class InquiryBackListener implements MenuItemListener
{
	final InquiryActivity activity;
	
	InquiryBackListener(InquiryActivity inquiryactivity)
	{
		activity = inquiryactivity;
	}

    public final void onItemSelected(int i)
    {
        if(i == MarketConfig.getResourceId(activity.resources, "prev_back", "string"))
            activity.goBackAndFinish(false);
    }
}
