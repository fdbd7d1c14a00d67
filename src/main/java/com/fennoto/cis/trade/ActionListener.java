/*
 * Dialog button handler that ignores which button was pressed and calls the activity's
 * autoConnect2 with the fixed mode 1.
 */
package com.fennoto.cis.trade;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class ActionListener implements OnClickListener {
   final BuyOrSaleActivity activity;
   private final int mode = 1;

   ActionListener(BuyOrSaleActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.autoConnect2(this.mode);
   }
}
