/*
 * Runnable that fetches the K-line request and reports success with message 0 to reloadHandler
 * rather than stockHandler. On timeout it shows the error, clears pendingRequest and closes the
 * progress dialog when one is present.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.util.QueryTimeoutException;

final class KLineFetchTask implements Runnable {
   final KLineActivity activity;

   KLineFetchTask(KLineActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      try {
         QuoteService.fetch(this.activity.request);
         this.activity.reloadHandler.sendEmptyMessage(0);
      } catch (QueryTimeoutException exception) {
         this.activity.showError(exception.getQuery());
         this.activity.quoteClient.pendingRequest = null;
         if(this.activity.progressDialog != null) {
            this.activity.progressDialog.dismiss();
         }
      }

   }
}
