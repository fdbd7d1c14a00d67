/*
 * Dialog button handler with an empty click body. The activity passed to its constructor is stored
 * but never read.
 */
package com.fennoto.cis.trade;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class IgnoreNoOpListener implements OnClickListener {
   final BuyOrSaleActivity activity;

   IgnoreNoOpListener(BuyOrSaleActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
   }
}
