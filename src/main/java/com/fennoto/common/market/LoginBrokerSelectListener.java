/*
 * Spinner selection handler that decides whether the login fields are enabled for the chosen
 * market server and remembers its index.
 */
package com.fennoto.common.market;

import android.view.View;
import android.widget.AdapterView;

import com.fennoto.common.market.data.Category;
import com.fennoto.common.market.feed.MarketConfig;

final class LoginBrokerSelectListener implements AdapterView.OnItemSelectedListener {
   final LoginActivity activity;

   LoginBrokerSelectListener(LoginActivity activity) {
      this.activity = activity;
   }
   @Override
   public final void onItemSelected(AdapterView parent, View view, int position, long id) {
      // Fields are enabled when trade login is on and serverType is 1; otherwise only if the
      // pendingList entry at this position has count 1, so position must index pendingList.
      if (MarketConfig.tradeLoginEnabled && activity.serverType == 1) {
         LoginActivity.enableLoginFields(activity, true);
      } else {
         if (((Category) MarketConfig.pendingList.get(position)).count == 1) {
            LoginActivity.enableLoginFields(activity, true);
         } else {
            LoginActivity.enableLoginFields(activity, false);
         }
      }
      activity.marketServerIndex = position;
   }
   @Override
   public final void onNothingSelected(AdapterView parent) {
   }
}
