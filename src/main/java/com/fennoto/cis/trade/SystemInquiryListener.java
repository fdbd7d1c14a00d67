/*
 * Menu callback for the settings screen: only the id that equals the inquiry_text string resource
 * opens InquiryActivity, and every other id is ignored.
 */
package com.fennoto.cis.trade;

import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.InquiryActivity;
import com.fennoto.common.market.feed.MarketConfig;

final class SystemInquiryListener implements MenuItemListener {
   final SystemActivity activity;

   SystemInquiryListener(SystemActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onItemSelected(int id) {
      // The resource id is looked up by name on each call, so the comparison follows the current
      // resources.
      if(id == MarketConfig.getResourceId(this.activity.resources, "inquiry_text", "string")) {
         Intent intent = new Intent();
         intent.setClass(this.activity, InquiryActivity.class);
         intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
         this.activity.startActivity(intent);
      }

   }
}
