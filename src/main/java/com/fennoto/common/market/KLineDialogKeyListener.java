/*
 * Closes the K-line progress dialog when the back key reaches it. Returning false leaves the event
 * unconsumed, so the dialog's default key handling still runs.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class KLineDialogKeyListener implements DialogInterface.OnKeyListener {
   final KLineActivity activity;

   KLineDialogKeyListener(KLineActivity activity) {
      this.activity = activity;
   }

   @Override
   public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      if(keyCode == KeyEvent.KEYCODE_BACK) {
         this.activity.progressDialog.dismiss();
      }

      return false;
   }
}
