/*
 * Fetches the owner SearchHolder's stock query and, on success, posts message 0 to its handler.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.util.QueryTimeoutException;

final class RequestRunnable implements Runnable {

    private final BaseActivity activity;
    final SearchHolder owner;
    
    RequestRunnable(SearchHolder owner, BaseActivity act) {
        this.owner = owner;
        this.activity = act;
    }
    
    public final void run() {
        try {
            QuoteService.fetch(owner.stockQuery);
            owner.handler.sendEmptyMessage(0);
        } catch (QueryTimeoutException error) {
            // A QueryTimeoutException shows the error dialog, clears pendingRequest and dismisses
            // the progress dialog; the success path touches neither.
            QuoteService.showError(activity, error.getQuery());
            owner.dataSource.pendingRequest = null;
            if(owner.progressDialog != null) {
                owner.progressDialog.dismiss();
            }
        } 
    }
}
