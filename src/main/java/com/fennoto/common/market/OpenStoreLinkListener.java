/*
 * Dialog button handler that dismisses the dialog normally, with no reflection, and then opens a
 * fixed app-store page through a view intent.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenStoreLinkListener implements DialogInterface.OnClickListener {
   final LoginActivity activity;

   OpenStoreLinkListener(LoginActivity activity) {
      this.activity = activity;
   }
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // Dismissing first means the dialog is gone before the viewing app takes over.
      dialog.dismiss();
      Uri uri;
      uri = Uri.parse("http://mobile.baidu.com/item?docid=10127867&source=s1001");
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      activity.startActivity(intent);
   }
}
