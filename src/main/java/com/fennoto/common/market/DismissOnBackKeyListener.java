/*
 * Key handler that closes the login activity's progress dialog when the back key reaches the
 * dialog.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DismissOnBackKeyListener implements DialogInterface.OnKeyListener {
   final LoginActivity activity;

   DismissOnBackKeyListener(LoginActivity activity) {
      this.activity = activity;
   }
   @Override
   public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         activity.progressDialog.dismiss();
      }
      // Returning false leaves the event unconsumed, so the dialog's default key handling still
      // runs.
      return false;
   }
}
