/*
 * Cancel button of the login retry dialog built by LoginResultHandler: it resets the login mode
 * and trade server index to 0 and closes both the progress and server dialogs.
 */
package com.fennoto.common.market;

import android.view.View;

final class CancelLoginClickListener implements View.OnClickListener {
   final LoginResultHandler handler;

   CancelLoginClickListener(LoginResultHandler lrh) {
      handler = lrh;
   }
   @Override
   public final void onClick(View v) {
      handler.activity.loginMode = 0;
      handler.activity.tradeServerIndex = 0;
      handler.activity.progressDialog.dismiss();
      handler.activity.serverDialog.dismiss();
   }
}
