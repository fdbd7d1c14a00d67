package com.fennoto.cis.trade;

import android.os.Handler;
import android.os.Message;

/**
 * Passes messages to the activity's order book on the looper of the thread that created this
 * handler.
 */
final class TradeBaseHandler extends Handler {
   final TradeBaseActivity activity;

   TradeBaseHandler(TradeBaseActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void handleMessage(Message msg) {
      super.handleMessage(msg);
      // With no listener attached, every message is dropped.
      if(this.activity.listener != null) {
         // Only message 4 triggers work; the others are ignored
         switch(msg.what) {
         case 1:
            com.fennoto.cis.trade.model.OrderBook book = this.activity.listener;
            break;
         case 2:
            book = this.activity.listener;
            break;
         case 3:
            book = this.activity.listener;
            break;
         case 4:
            this.activity.listener.refresh();
            break;
         case 5:
            book = this.activity.listener;
         }
      }

   }
}
