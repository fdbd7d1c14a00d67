/*
 * Spinner selection handler that records the chosen broker in the login activity, highlights it in
 * the broker adapter, and saves its key in the brokers_selection table, updating an existing
 * choice or inserting the first one.
 */
package com.fennoto.common.market;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

final class BrokerSelectListener implements AdapterView.OnItemSelectedListener {
   final LoginActivity activity;

   BrokerSelectListener(LoginActivity activity) {
      this.activity = activity;
   }
   /**
    * callback method to be invoked when an item in this view has been
    * selected.
    */
   @Override
   public final void onItemSelected(AdapterView parent, View view, int position, long id) {
      activity.brokerIndex = position;
      activity.brokerAdapter.setSelectedPosition(activity.brokerIndex);
      // A row count above zero means a choice was saved before, so the unfiltered update rewrites
      // brokercode in every row and leaves borkerindex as first inserted; otherwise a row with key
      // and position is inserted. The position must index brokerKeys.
      Cursor c = activity.dbHelper.rawQuery("select brokercode from brokers_selection limit 1");
      if (c != null && c.getCount() > 0) {
         activity.dbHelper.execSql("update brokers_selection set brokercode=?", new Object[] { "" + String.valueOf(activity.brokerKeys[position]) });
      } else {
         activity.dbHelper.execSql("insert into brokers_selection(brokercode, borkerindex) values(?, ?)", new Object[] { "" + String.valueOf(activity.brokerKeys[position]), position });
      }
      if (c != null) {
         c.close();
      }
   }
   @Override
   public final void onNothingSelected(AdapterView parent) {
   }
}
