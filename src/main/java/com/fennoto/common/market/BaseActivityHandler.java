/*
 * Updates a BaseActivity's banner and ticker cells on the handler's thread, keyed on message.what.
 * What 0 hides the banner. What 1 copies the entries of the shared MarketConfig.quoteInfo into the
 * flipper's child layouts in order.
 */
package com.fennoto.common.market;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.fennoto.common.market.data.QuoteItem;
import com.fennoto.common.market.feed.MarketConfig;

import java.util.Vector;

final class BaseActivityHandler extends Handler {
   final BaseActivity activity;

   BaseActivityHandler(BaseActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void handleMessage(Message message) {
      super.handleMessage(message);
      switch(message.what) {
      case 0:
         // The null check lets the message arrive before the banner layout exists, or on a screen
         // that has none.
         if(this.activity.bannerLayout != null) {
            this.activity.bannerLayout.setVisibility(View.GONE);
         }
         break;
      case 1:
         if(this.activity.flipper != null && MarketConfig.quoteInfo != null) {
            int index = 0;
            // Cells are filled by position. index only advances after a cell is filled, so once
            // getChildAt runs past the last child, no later entry updates a cell. The EHSI check
            // below still sees every entry.
            for(QuoteItem item : (Vector<QuoteItem>)MarketConfig.quoteInfo.entries) {
               if("EHSI".equals(item.code)) {
                  this.activity.lastPrice = item.lastPrice;
               }

               LinearLayout cell = (LinearLayout)this.activity.flipper.getChildAt(index);
               if(cell != null) {
                  this.activity.updateLedItem(cell, item);
                  ++index;
               }
            }
         }
         break;
      default:
         break;
      }

   }
}
