/*
 * Fetches the owner's price quote and, on success, posts message 0 to the owner's handler.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.util.QueryTimeoutException;

final class QueryRunnable implements Runnable {

    private final BaseActivity activity;
    final StockInquirer owner;
    
    QueryRunnable(StockInquirer owner, BaseActivity act) {
        this.owner = owner;
        this.activity = act;
    }
    
    public final void run() {
        try {
            QuoteService.fetch(owner.priceQuote);
            owner.handler.sendEmptyMessage(0);
        } catch (QueryTimeoutException error) {
            // Only the timeout path clears pendingRequest and dismisses the progress dialog here;
            // the success path leaves both as they are.
            QuoteService.showError(activity, error.getQuery());
            owner.dataSource.pendingRequest = null;
            if(owner.progressDialog != null) {
                owner.progressDialog.dismiss();
            }
        } 
    }
}
