/*
 * Runnable that refreshes the price snapshot: it fetches snapshotRequest, clears pendingRequest
 * and posts message 0 to snapshotHandler. Any exception skips the message, so the shown values
 * stay as they were.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.util.QuoteService;

final class KLineRefreshTask implements Runnable {
   final KLineActivity activity;

   KLineRefreshTask(KLineActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      try {
         QuoteService.fetch(this.activity.snapshotRequest);
         this.activity.quoteClient.pendingRequest = null;
         this.activity.snapshotHandler.sendEmptyMessage(0);
      } catch (Exception exception) {
         // a failed snapshot refresh is ignored
      }

   }
}
