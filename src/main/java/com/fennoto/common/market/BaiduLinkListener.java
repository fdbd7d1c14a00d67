/*
 * Dialog button handler for the login screen that marks the dialog as not showing through
 * reflection, then asks the system to view a fixed app-store page.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.lang.reflect.Field;

final class BaiduLinkListener implements DialogInterface.OnClickListener {
   final LoginActivity activity;

   BaiduLinkListener(LoginActivity activity) {
      this.activity = activity;
   }
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // Writes false into the mShowing field declared on the dialog's direct superclass; if the
      // lookup or the write throws, the trace is printed and the page still opens.
      try {
         Field f =
                 dialog.getClass().getSuperclass().getDeclaredField("mShowing");
         f.setAccessible(true);
         f.set(dialog, false);
      } catch (Exception e) {
         e.printStackTrace();
      }

      Uri uri;
      uri = Uri.parse("http://mobile.baidu.com/item?docid=10467662&source=s1001");
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      activity.startActivity(intent);
   }
}
