/*
 * Background job that loads one quote for the detail screen. It fetches item, sets displayTitle to
 * its name and title to that name plus the market name in brackets, notifies marketService of the
 * trade, fetches the trade and requests stock data for code. It then posts empty message 0 to
 * list.handler. The steps run in order on the worker thread, and a timeout in any fetch skips the
 * rest, shows the error and clears the pending request.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.data.DetailQuote;
import com.fennoto.common.market.util.QueryTimeoutException;

final class DetailRefreshTask implements Runnable
{
    final DetailList list;
    
    private final DetailQuote item;
    private final String code;

    DetailRefreshTask(DetailList listX, DetailQuote itemX, String codeX)
    {
        this.list = listX;
        this.item = itemX;
        this.code = codeX;
    }

    @Override
    public final void run()
    {
        try
        {
            QuoteService.fetch(item);
            list.displayTitle = item.name;
            // Example: item name "ABC" with market name "X" gives the title "ABC[X]".
            list.title = list.displayTitle+"["+
            		QuoteService.getMarketName(item.code)+"]";
            list.marketService.sendNotify(list.trade);
            QuoteService.fetch(list.trade);

            list.marketService.requestStock(code, 0, 1);

            // The handler is told only after every fetch above has succeeded.
            list.handler.sendEmptyMessage(0);
        } catch (QueryTimeoutException e)
        {
            list.showError(e.getQuery());
            list.marketService.pendingRequest = null;
        }
    }
}
