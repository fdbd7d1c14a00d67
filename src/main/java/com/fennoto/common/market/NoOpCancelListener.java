/*
 * Dialog button handler for MainActivity with an empty body, leaving any closing to the dialog's
 * own button handling.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;

final class NoOpCancelListener implements DialogInterface.OnClickListener {
   final MainActivity activity;

   NoOpCancelListener(MainActivity activity) {
      this.activity = activity;
   }
   @Override
   public final void onClick(DialogInterface dialog, int which) {
   }
}
