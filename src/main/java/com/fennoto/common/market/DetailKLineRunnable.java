/*
 * Background job that fetches detailList.tradeQuery through QuoteService.fetch. On success it
 * posts empty message 0 to detailList.loadHandler, so the result is handled on that handler's
 * thread. On QueryTimeoutException it shows the error for the timed-out query and clears
 * marketService.pendingRequest.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.util.QueryTimeoutException;

final class DetailKLineRunnable implements Runnable
{
    final DetailList detailList;
    
    DetailKLineRunnable(DetailList list)
    {
        this.detailList = list;
    }

    @Override
    public final void run()
    {
        try
        {
            QuoteService.fetch(detailList.tradeQuery);
            detailList.loadHandler.sendEmptyMessage(0);
        }
        catch (QueryTimeoutException e)
        {
            detailList.showError(e.getQuery());
            detailList.marketService.pendingRequest = null;
        }
    }

}
