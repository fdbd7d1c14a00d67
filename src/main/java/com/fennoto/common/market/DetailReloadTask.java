/*
 * Background job that reloads the detail screen for one quote: it fetches item, takes displayTitle
 * from its name and builds title as name plus market name in brackets, then notifies
 * marketService, fetches list.trade and requests stock data for code. Success ends with empty
 * message 0 on list.handler. A QueryTimeoutException in any step stops the rest, shows the error
 * for that query and clears the pending request.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.data.DetailQuote;
import com.fennoto.common.market.util.QueryTimeoutException;

final class DetailReloadTask implements Runnable
{
    final DetailList list;
    
    private final DetailQuote item;
    private final String code;

    DetailReloadTask(DetailList listX, DetailQuote itemX, String codeX)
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
            // Example: item name "ABC" with market name "X" gives the title "ABC[X]", while
            // displayTitle stays "ABC".
            list.title = list.displayTitle+"["+
            		QuoteService.getMarketName(item.code)+"]";
            
            list.marketService.sendNotify(list.trade);
            QuoteService.fetch(list.trade);

            list.marketService.requestStock(code, 0, 1);

            // The message is posted only when all fetches above have returned without a timeout.
            list.handler.sendEmptyMessage(0);
        } catch (QueryTimeoutException e)
        {
            list.showError(e.getQuery());
            list.marketService.pendingRequest = null;
        }

    }

}
