/*
 * Handles KLineActivity's options menu. The inquiry item opens InquiryActivity, and the previous
 * and next items are handed to KLineActivity's static movePrev and moveNext helpers. Other ids are
 * ignored.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.os.Bundle;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

final class KLineMenuListener implements MenuItemListener {
   final KLineActivity activity;

   KLineMenuListener(KLineActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onItemSelected(int id) {
      // Opens the inquiry screen, passing the current period and "KLine" as the next activity;
      // The flag reorders a running instance to the front.
      if(id == MarketConfig.getResourceId(this.activity.context, "inquiry_text", "string")) {
         Intent intent = new Intent();
         intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
         intent.setClass(this.activity, InquiryActivity.class);
         Bundle bundle = new Bundle();
         // The current periodType, such as 3 for daily or 4 for weekly, travels under
         // "periodtype".
         bundle.putInt("periodtype", this.activity.periodType);
         bundle.putString("nextactivity", "KLine");
         intent.putExtras(bundle);
         this.activity.startActivity(intent);
      } else if(id == MarketConfig.getResourceId(this.activity.context, "menu_prev", "string")) {
         // Both moves pass this activity to static helpers, so the listener keeps no state of its
         // own.
         KLineActivity.movePrev(this.activity);
      } else if(id == MarketConfig.getResourceId(this.activity.context, "menu_next", "string")) {
         KLineActivity.moveNext(this.activity);
      }

   }
}
