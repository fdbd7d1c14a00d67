/*
 * Tool bar listener of SectionDetailActivity. Menu ids are string resource ids, so each selection
 * resolves the name through the activity's resources before comparing.
 */
package com.fennoto.common.market;

import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * Only the "inquiry_text" item is handled. It opens InquiryActivity, reusing an existing instance
 * through REORDER_TO_FRONT.
 */
final class SectionDetailInquiryMenuListener implements MenuItemListener {

    final SectionDetailActivity activity;

    SectionDetailInquiryMenuListener(SectionDetailActivity instance) {
        this.activity = instance;
    }

    @Override
    public final void onItemSelected(int id) {
        // Any id other than that of inquiry_text falls through with no action.
        if (id == MarketConfig.getResourceId(activity.resources, "inquiry_text", "string")) {
            Intent intent = new Intent();
            intent.setClass(activity, InquiryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        }
    }
}
