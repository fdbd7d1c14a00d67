/*
 * Handler attached to a TradeBaseActivity. For what codes 1 to 5, and only when tradeListener is
 * non-null, it copies the listener into a local variable and then stops, leaving the activity and
 * the listener untouched.
 */
package com.fennoto.cis.trade;

import android.os.Handler;
import android.os.Message;

final class TradeBaseHandler extends Handler {
   final TradeBaseActivity activity;

   TradeBaseHandler(TradeBaseActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void handleMessage(Message msg) {
      super.handleMessage(msg);
      // When tradeListener is null the switch is skipped entirely, and codes outside 1 to 5 match
      // no case.
      if(this.activity.tradeListener != null) {
         // Every message is ignored
         switch(msg.what) {
         case 1:
            com.fennoto.cis.trade.core.TradeEventListener book = this.activity.tradeListener;
            break;
         case 2:
            book = this.activity.tradeListener;
            break;
         case 3:
            book = this.activity.tradeListener;
            break;
         case 4:
            // The listener type has no refresh; nothing posts message 4.
            book = this.activity.tradeListener;
            break;
         case 5:
            book = this.activity.tradeListener;
         }
      }

   }
}
