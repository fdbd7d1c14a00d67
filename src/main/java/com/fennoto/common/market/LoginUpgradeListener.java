/*
 * Dialog click handler that marks the dialog as not showing through reflection and then opens the
 * app's store page with a view intent.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.lang.reflect.Field;

final class LoginUpgradeListener implements DialogInterface.OnClickListener {
   final LoginActivity activity;

   LoginUpgradeListener(LoginActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      try {
         // keep the dialog open after the click
         Field showingField = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
         showingField.setAccessible(true);
         showingField.set(dialog, false);
      } catch (Exception exception) {
         exception.printStackTrace();
      }

      Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.quotes");
      Intent intent = new Intent("android.intent.action.VIEW", uri);
      this.activity.startActivity(intent);
   }
}
