/*
 * Spinner selection handler that stores the chosen server index in the login activity and in its
 * preferences.
 */
package com.fennoto.common.market;

import android.view.View;
import android.widget.AdapterView;

final class SavedIndexSelectListener implements AdapterView.OnItemSelectedListener {
   final LoginActivity activity;

   SavedIndexSelectListener(LoginActivity activity) {
      this.activity = activity;
   }
   @Override
   public final void onItemSelected(AdapterView parent, View view, int position, long id) {
      activity.serverIndex = position;
      // commit() writes the Index key synchronously before returning.
      activity.prefs.edit().putInt("Index", position).commit();
   }
   @Override
   public final void onNothingSelected(AdapterView parent) {
   }
}
