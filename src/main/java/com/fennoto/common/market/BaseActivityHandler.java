package com.fennoto.common.market;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.fennoto.common.market.data.QuoteItem;
import com.fennoto.common.market.feed.MarketConfig;

import java.util.Vector;

/**
 * What 0 hides the loading view; what 1 copies the quote items into the quote bar.
 */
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
         if(this.activity.loadingView != null) {
            // 8 is View.GONE.
            this.activity.loadingView.setVisibility(8);
         }
         break;
      case 1:
         if(this.activity.quoteBar != null && MarketConfig.quoteInfo != null) {
            int index = 0;
            for(QuoteItem item : (Vector<QuoteItem>)MarketConfig.quoteInfo.quoteItems) {
               // The EHSI price is stored whether or not it has a cell.
               if("EHSI".equals(item.code)) {
                  this.activity.hsiPrice = item.price;
               }

               LinearLayout cell = (LinearLayout)this.activity.quoteBar.getChildAt(index);
               // Items fill cells in order. Once the items outnumber the child views, the rest are
               // not shown.
               if(cell != null) {
                  BaseActivity.fillItemCell(this.activity, cell, item);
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
