/*
 * Runnable that loads a stock's details and K-line data for KLineActivity. It fetches the
 * DetailQuote first to set the stock name and a title of the form "Name[code]". Then it reports
 * and fetches the chart request, asks the quote client for the stock, and finally posts message 0
 * to stockHandler.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.data.DetailQuote;
import com.fennoto.common.market.util.QueryTimeoutException;

final class KLineStockLoadTask implements Runnable {
   final KLineActivity activity;
   private final DetailQuote stock;
   private final String code;

   KLineStockLoadTask(KLineActivity activity, DetailQuote stock, String code) {
      this.activity = activity;
      this.stock = stock;
      this.code = code;
   }

   @Override
   public final void run() {
      try {
         QuoteService.fetch(this.stock);
         this.activity.stockName = this.stock.name;
         // The title is set before the handler message is posted, so the handler reads the new
         // name. The code inside the brackets is in the form that QuoteService.formatCode returns.
         this.activity.titleText = (new StringBuilder(String.valueOf(this.activity.stockName))).append("[").append(QuoteService.formatCode(this.stock.code)).append("]").toString();
         this.activity.quoteClient.sendReport(this.activity.request);
         QuoteService.fetch(this.activity.request);
         this.activity.quoteClient.requestStock(this.code, 0, 1);
         this.activity.stockHandler.sendEmptyMessage(0);
      } catch (QueryTimeoutException exception) {
         // A timeout at any step skips the remaining steps, including the handler message. The
         // error is shown and the pending request is cleared.
         this.activity.showError(exception.getQuery());
         this.activity.quoteClient.pendingRequest = null;
         if(this.activity.progressDialog != null) {
            this.activity.progressDialog.dismiss();
         }
      }

   }
}
