/*
 * Runs a stock inquiry on its own thread and opens the matching screen. It sends StockInquirer's
 * code query, then branches on how many items came back: none posts to the owner's handler for a
 * toast, one chains a price quote, a timer page and a trade query before opening PriceDetail, and
 * several open SearchList. Each result is stored on the owner, whose progress dialog also acts as
 * a cancel flag. The finally block clears the downloader's pending request and dismisses the
 * dialog; StockInquirer checks that request before starting another thread.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.data.ChartSeries;
import com.fennoto.common.market.data.ExtendedResult;
import com.fennoto.common.market.data.MemberInfo;
import com.fennoto.common.market.data.SearchPage;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.common.market.util.QueryTimeoutException;

final class InquiryThread extends Thread {

    private final Activity activity;
    /**
     * Codes handed through to PriceDetail under the "ids" key; they are not used in any query
     * here.
     */
    private final String[] codes;
 
    final StockInquirer owner;
    
    InquiryThread(StockInquirer owner, Activity activity, String[] codes) {
        this.owner = owner;
        this.activity = activity;
        this.codes = codes;
    }
    
    public final void run() {
        owner.dataSource.requestNewsList(owner.stockQuery);
        try {
            QuoteService.fetch(owner.stockQuery);
            // Only state 1 after fetch counts as success; any other state returns with nothing
            // opened, and the finally block still cleans up.
            if(owner.stockQuery.state != 1) {
                return;
            }
            if (owner.stockQuery.items.size() == 0) {
                owner.handler.sendEmptyMessage(0);
            } else if (owner.stockQuery.items.size() == 1) {
                // A dismissed progress dialog stops the chain here and at each later check, so
                // closing it cancels the inquiry.
                if(!owner.progressDialog.isShowing()) {
                    return;
                }
                // The single match's name keys the price quote, and the timer page and trade query
                // reuse that quote's name, so each step needs the one before it to succeed.
                MemberInfo buy = (MemberInfo) owner.stockQuery.items.get(0);
                owner.priceQuote = new ExtendedResult();
                owner.priceQuote.name = buy.name;
                owner.priceQuote.type = 0;
                owner.priceQuote.state = 0;
                owner.dataSource.requestExtendedResult(owner.priceQuote);
                QuoteService.fetch(owner.priceQuote);
                if(owner.priceQuote.state != 1) {
                    return;
                }
                if(owner.progressDialog.isShowing()) {
                    owner.timerGraphics = new SearchPage();
                    owner.timerGraphics.title = owner.priceQuote.name;
                    owner.timerGraphics.count = 7;
                    owner.timerGraphics.size = 1;
                    owner.timerGraphics.pageSize = MarketConfig.refreshSecondsM;
                    owner.timerGraphics.state = 0;
                    owner.dataSource.sendQuery(owner.timerGraphics);
                    QuoteService.fetch(owner.timerGraphics);
                    if(owner.timerGraphics.state != 1) {
                        return;
                    }
                    if(owner.progressDialog.isShowing()) {
                        owner.tradeQuery = new ChartSeries();
                        owner.tradeQuery.name = owner.priceQuote.name;
                        owner.tradeQuery.pageSize = MarketConfig.tradeRefreshSeconds;
                        owner.tradeQuery.count = MarketConfig.languageIndex;
                        owner.tradeQuery.state = 0;
                        owner.dataSource.sendNotify(owner.tradeQuery);
                        QuoteService.fetch(owner.tradeQuery);
                        if(owner.tradeQuery.state != 1) {
                            return;
                        }
                        if(owner.progressDialog.isShowing()) {
                            // PriceDetail gets all three results plus the caller's codes;
                            // REORDER_TO_FRONT reuses an existing instance in the task.
                            Intent intent = new Intent();
                            intent.setClass(activity, PriceDetail.class);
                            Bundle bundle = new Bundle();
                            bundle.putStringArray("ids", codes);
                            bundle.putSerializable("stockprice", owner.priceQuote);
                            bundle.putSerializable("timergraphics", owner.timerGraphics);
                            bundle.putSerializable("trade", owner.tradeQuery);
                            intent.putExtras(bundle);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            activity.startActivity(intent);
                        }
                    }
                }
            } else if (owner.stockQuery.items.size() > 1) {
                if(owner.progressDialog.isShowing()) {
                    Intent intent = new Intent();
                    intent.setClass(activity, SearchList.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("stockcode", owner.stockQuery);
                    // SearchList is told which screen to open after a pick.
                    bundle.putString("nextactivity", "PriceDetail");
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    activity.startActivity(intent);
                }
            }
        } catch (QueryTimeoutException error) {
            error.printStackTrace();
            // The error dialog needs a BaseActivity, so other activities only get the printed
            // stack trace.
            if(activity != null && activity instanceof BaseActivity) {
                QuoteService.showError((BaseActivity)activity, error.getQuery());
            }
        } finally {
            // Runs on every exit, early returns and timeouts included, so pendingRequest is
            // cleared and the dialog closed if one exists.
            owner.dataSource.pendingRequest = null;
            if(owner.progressDialog != null) {
                owner.progressDialog.dismiss();
            }
        }
    }
}
