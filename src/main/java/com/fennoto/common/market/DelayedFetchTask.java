/*
 * Runnable owned by a KLineChartView that fetches its activity's request and, on success, posts
 * message 0 to the activity's stockHandler.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.util.QueryTimeoutException;

final class DelayedFetchTask implements Runnable {
   final KLineChartView owner;

   DelayedFetchTask(KLineChartView owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      try {
         QuoteService.fetch(this.owner.activity.request);
         this.owner.activity.stockHandler.sendEmptyMessage(0);
      } catch (QueryTimeoutException exception) {
         // On timeout the error is shown and pendingRequest is cleared, so a later refresh is not
         // blocked. The dialog check covers an activity that has no progress dialog.
         this.owner.activity.showError(exception.getQuery());
         this.owner.activity.quoteClient.pendingRequest = null;
         if(this.owner.activity.progressDialog != null) {
            this.owner.activity.progressDialog.dismiss();
         }
      }

   }
}
