/*
 * Dialog button handler that sets the dialog's mShowing flag to true through reflection and does
 * nothing else.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;

import java.lang.reflect.Field;

final class ShowDialogListener implements DialogInterface.OnClickListener {
   final LoginActivity activity;

   ShowDialogListener(LoginActivity activity) {
      this.activity = activity;
   }
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // The field is looked up on the direct superclass of the dialog's runtime class; any failure
      // is printed and the click has no effect.
      try {
         Field f =
                 dialog.getClass().getSuperclass().getDeclaredField("mShowing");
         f.setAccessible(true);
         f.set(dialog, true);
         //this will prevent the dailog to dismiss
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
