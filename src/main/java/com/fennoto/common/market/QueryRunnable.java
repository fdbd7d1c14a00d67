package com.fennoto.common.market;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.util.QueryTimeoutException;

/**
 * Fetches the price quote on a worker thread. On success it posts message 0 to the inquirer's
 * handler. On a timeout it shows the error and tears down the pending state.
 */
final class QueryRunnable implements Runnable {

    private final BaseActivity activity;
    final StockInquiryHolder owner;
    
    QueryRunnable(StockInquiryHolder owner, BaseActivity act) {
        this.owner = owner;
        this.activity = act;
    }
    
    public final void run() {
        try {
            QuoteService.fetch(owner.inquirer.priceQuote);
            owner.inquirer.handler.sendEmptyMessage(0);
        } catch (QueryTimeoutException error) {
            QuoteService.showError(activity, error.getQuery());
            owner.inquirer.dataSource.pendingRequest = null;
            if(owner.inquirer.progressDialog != null) {
                owner.inquirer.progressDialog.dismiss();
            }
        } 
    }
}
