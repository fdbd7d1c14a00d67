/*
 * Background job for the bottom menu's refresh. It fetches owner.detailList.trade through
 * QuoteService.fetch and, on success, posts empty message 0 to detailList.handler. On
 * QueryTimeoutException it shows the error for the timed-out query and clears the pending request,
 * which lets the refresh guard in DetailBottomMenuListener start another refresh.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.util.QueryTimeoutException;

final class DetailRefreshRunnable implements Runnable
{
    final DetailBottomMenuListener owner;

    DetailRefreshRunnable(DetailBottomMenuListener ownerX)
    {
        this.owner = ownerX;
    }

    @Override
    public final void run()
    {
        try
        {
            QuoteService.fetch(owner.detailList.trade);
            owner.detailList.handler.sendEmptyMessage(0);
        }
        catch (QueryTimeoutException e)
        {
            owner.detailList
                    .showError(e.getQuery());

            owner.detailList.marketService.pendingRequest = null;
        }
    }
}
