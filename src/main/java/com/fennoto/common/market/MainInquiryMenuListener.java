/*
 * Menu handler for MainActivity that opens InquiryActivity when the inquiry entry is chosen.
 */
package com.fennoto.common.market;

import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

final class MainInquiryMenuListener implements MenuItemListener {
   final MainActivity activity;

   MainInquiryMenuListener(MainActivity activity) {
      this.activity = activity;
   }
   @Override
   public final void onItemSelected(int itemId) {
      // Menu items are identified by string resource ids, so itemId is compared with the id for
      // inquiry_text and other ids are ignored; REORDER_TO_FRONT reuses a running instance.
      if (itemId == MarketConfig.getResourceId(activity.resources, "inquiry_text", "string")) {
         Intent intent = new Intent();
         intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
         intent.setClass(activity, InquiryActivity.class);
         activity.startActivity(intent);
      }
   }
}
