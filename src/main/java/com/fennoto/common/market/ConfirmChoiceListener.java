/*
 * Dialog click handler that either refreshes the market server list or updates the trade servers,
 * depending on which choice was clicked.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;

import com.fennoto.common.market.feed.MarketConfig;

final class ConfirmChoiceListener implements DialogInterface.OnClickListener {
   final LoginActivity activity;

   ConfirmChoiceListener(LoginActivity activity) {
      this.activity = activity;
   }
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // Only the first list item passes 0; dialog buttons pass negative constants and so take the
      // trade-server branch.
      if (which == 0) {
         LoginActivity.refreshMarketServers(activity);
      } else {
         LoginActivity.updateTradeServers(activity, MarketConfig.classPrefix);
      }
   }
}
