/*
 * Top tool bar action of StockSectionActivity. When the tapped id equals the inquiry_text string
 * id, it starts InquiryActivity, and any other id does nothing. The id is resolved through the
 * activity's resources on each tap, so it follows the locale applied in onCreate.
 */
package com.fennoto.common.market;

import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

final class StockSectionInquiryMenuListener implements MenuItemListener {
    final StockSectionActivity activity;

    StockSectionInquiryMenuListener(StockSectionActivity a) {
        this.activity = a;
    }

    @Override
    public final void onItemSelected(int itemIndex) {
        // Menu ids are string resource ids looked up by name.
        if (itemIndex == MarketConfig.getResourceId(this.activity.resources, "inquiry_text", "string")) {
            Intent intent = new Intent();
            // The flag reuses an existing screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.setClass(this.activity, InquiryActivity.class);
            this.activity.startActivity(intent);
        }
    }
}
