/*
 * Runnable for the inquiry search that fetches queryRequest and posts message 0 to resultHandler,
 * which reads the outcome. On timeout it shows the error and clears the sender's pending request;
 * no dialog is dismissed here.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.util.QueryTimeoutException;

final class QueryWorkerRunnable implements Runnable {
   final InquiryActivity activity;

   QueryWorkerRunnable(InquiryActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      try {
         QuoteService.fetch(this.activity.queryRequest);
         this.activity.resultHandler.sendEmptyMessage(0);
      } catch (QueryTimeoutException exception) {
         this.activity.showError(exception.getQuery());
         this.activity.requestSender.pendingRequest = null;
      }

   }
}
