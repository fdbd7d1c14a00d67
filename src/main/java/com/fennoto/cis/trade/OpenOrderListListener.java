/*
 * Dialog button handler that closes the dialog and the activity's progress dialog, then opens
 * OrderList with an int extra "type" of 1, bringing any running OrderList to the front.
 */
package com.fennoto.cis.trade;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;

final class OpenOrderListListener implements OnClickListener {
   final OrderResultHandler handler;

   OpenOrderListListener(OrderResultHandler handler) {
      this.handler = handler;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      this.handler.activity.progressDialog.dismiss();
      Intent intent = new Intent();
      intent.setClass(this.handler.activity, OrderList.class);
      Bundle bundle = new Bundle();
      // The extra is stored as an int inside a Bundle, unlike the String "type" extras the menus
      // send.
      bundle.putInt("type", 1);
      intent.putExtras(bundle);
      intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      this.handler.activity.startActivity(intent);
   }
}
