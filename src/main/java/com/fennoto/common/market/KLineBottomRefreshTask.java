/*
 * Second half of the bottom-toolbar refresh, run on the thread started by KLineBottomMenuListener:
 * it fetches the activity's request and posts message 0 to stockHandler. On timeout it shows the
 * error, clears pendingRequest so the refresh guard opens again, and closes the progress dialog if
 * one exists.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.util.QueryTimeoutException;

final class KLineBottomRefreshTask implements Runnable {
   final KLineBottomMenuListener listener;

   KLineBottomRefreshTask(KLineBottomMenuListener listener) {
      this.listener = listener;
   }

   @Override
   public final void run() {
      try {
         QuoteService.fetch(this.listener.activity.request);
         this.listener.activity.stockHandler.sendEmptyMessage(0);
      } catch (QueryTimeoutException exception) {
         this.listener.activity.showError(exception.getQuery());
         this.listener.activity.quoteClient.pendingRequest = null;
         if(this.listener.activity.progressDialog != null) {
            this.listener.activity.progressDialog.dismiss();
         }
      }

   }
}
