/*
 * Dialog button handler that disregards which button was pressed and calls the activity's
 * checkPriceRangeSale with the fixed mode 1.
 */
package com.fennoto.cis.trade;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class QueryModeListener implements OnClickListener {
   final BuyOrSaleActivity activity;
   private final int mode = 1;

   QueryModeListener(BuyOrSaleActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.checkPriceRangeSale(this.mode);
   }
}
