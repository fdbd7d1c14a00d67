/*
 * Dialog button handler whose only effect is to have the login activity refresh its market server
 * list, whatever index is passed.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
   final LoginActivity activity;

   ConfirmClickListener(LoginActivity activity) {
      this.activity = activity;
   }
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      LoginActivity.refreshMarketServers(activity);
   }
}
