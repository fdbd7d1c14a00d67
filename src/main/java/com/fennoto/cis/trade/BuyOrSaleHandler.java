/*
 * Handler that moves the activity's price-type spinner to the position carried in each message's
 * what field.
 */
package com.fennoto.cis.trade;

import android.os.Handler;
import android.os.Message;

final class BuyOrSaleHandler extends Handler {
   final BuyOrSaleActivity activity;

   BuyOrSaleHandler(BuyOrSaleActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void handleMessage(Message msg) {
      super.handleMessage(msg);
      // The sender must post a valid spinner position in what.
      this.activity.priceTypeSpinner.setSelection(msg.what);
   }
}
