/*
 * Dialog button handler that just dismisses the dialog it belongs to; the stored login activity is
 * not used.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
   final LoginActivity activity;

   DismissClickListener(LoginActivity activity) {
      this.activity = activity;
   }
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
