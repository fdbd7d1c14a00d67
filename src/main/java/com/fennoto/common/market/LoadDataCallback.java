/*
 * Callback that loads the broker list and reports its progress to the login activity's server
 * handler as message codes.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.component.OnClickCallback;

final class LoadDataCallback implements OnClickCallback {
   final LoginActivity activity;

   LoadDataCallback(LoginActivity activity) {
      this.activity = activity;
   }
   @Override
   public final void onClick() {
      // Sends 0 before the synchronous load, then 1 after a non-empty list is applied, or 2 when
      // the list is null or has no keys.
      activity.serverHandler.sendEmptyMessage(0);
      final BrokerInfoList list = activity.loadBrokerList();
      if (list != null && list.getKeys().size() > 0) {
         activity.applyBrokerList(list);
         activity.serverHandler.sendEmptyMessage(1);
      } else {
         activity.serverHandler.sendEmptyMessage(2);
      }
   }
}
