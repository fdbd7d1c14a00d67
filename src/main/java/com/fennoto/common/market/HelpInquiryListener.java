/*
 * Menu callback for HelpActivity that opens InquiryActivity when the selected id equals the
 * inquiry_text string resource id; any other id is ignored.
 */
package com.fennoto.common.market;

import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

final class HelpInquiryListener implements MenuItemListener
{
	final HelpActivity activity;
	
	HelpInquiryListener(HelpActivity helpactivity)
	{
		activity = helpactivity;
	}

    public final void onItemSelected(int i)
    {
        // Menu items are identified by the resource id of their label string.
        if(i == MarketConfig.getResourceId(activity.resources, "inquiry_text", "string"))
        {
            Intent intent = new Intent();
            // An existing InquiryActivity is brought
            // forward instead of a new one being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.setClass(activity, InquiryActivity.class);
            activity.startActivity(intent);
            return;
        }
    }
}
