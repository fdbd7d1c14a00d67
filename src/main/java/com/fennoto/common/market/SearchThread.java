/*
 * Runs a stock search on its own thread and opens the matching screen. It first packs a 74-byte
 * request, sends it over the downloader's connection if one is live, and records the query as
 * pending. It then fetches the owner's query and branches on the item count: none posts to the
 * owner's handler for a toast, one chains a price quote and a timer page before opening
 * DetailTrend, and several open SearchList. Names starting with N are let through only when
 * MarketConfig.marketSwitchEnabled is set. The finally block clears pendingRequest and dismisses
 * the progress dialog.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.data.ExtendedResult;
import com.fennoto.common.market.data.MemberInfo;
import com.fennoto.common.market.data.NewsList;
import com.fennoto.common.market.data.SearchPage;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.common.market.util.QueryTimeoutException;

import java.util.Arrays;
import java.util.Vector;

final class SearchThread extends Thread {

    private final Activity activity;
    /**
     * Set true by the only constructor, so the request-building block in run always executes.
     */
    private final boolean fromCache;
    
    final StockSearcher owner;
    
    SearchThread(StockSearcher owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
        this.fromCache = true;
    }
    
    public final void run() {
        // Cleared at the start; the request below is queued only if it is still false when
        // checked.
        MarketConfig.isRunning = false;
        HistoryDownloader dataSource = owner.dataSource;
        NewsList request = owner.stockQuery;
        if(fromCache) {
            // The count field takes MarketConfig.languageIndex and is written into the packet
            // below.
            request.count = MarketConfig.languageIndex;
            byte[] header = NumberUtils.intToBytes(74, 4);
            byte[] content = NumberUtils.intToBytes(0x3abd, 2);
            byte[] title = MarketConfig.keyBuffer;
            // StockSearcher refuses codes longer than 11 characters before this thread starts, in
            // line with the 11-byte slot.
            byte[] code = NumberUtils.resizeBytes(request.title.getBytes(), 11);
            byte[] total = NumberUtils.intToBytes(request.pageSize, 2);
            byte[] count = NumberUtils.intToBytes(request.count, 2);
            byte[] url = NumberUtils.resizeBytes(request.url.getBytes(), 20);
            // Layout by offset: 4 bytes at 0, 2 at 4, keyBuffer from 6, the code resized to 11
            // bytes at 39, pageSize at 50, count at 52 and the url resized to 20 bytes at 54,
            // which ends exactly at 74.
            byte[] buffer = new byte[74];
            NumberUtils.copyBytesTo(header, buffer, 0);
            NumberUtils.copyBytesTo(content, buffer, 4);
            NumberUtils.copyBytesTo(title, buffer, 6);
            NumberUtils.copyBytesTo(code, buffer, 39);
            NumberUtils.copyBytesTo(total, buffer, 50);
            NumberUtils.copyBytesTo(count, buffer, 52);
            NumberUtils.copyBytesTo(url, buffer, 54);
            if(!MarketConfig.isRunning) {
                // Set before sending, so StockSearcher.search or StockInquirer.inquire on the same
                // downloader starts no thread while it is set; the finally block clears it.
                dataSource.pendingRequest = request;
                // With no live connection nothing is sent, but the fetch below still runs.
                if(dataSource.connection != null && dataSource.connection.isConnected()) {
                    dataSource.connection.enqueue(buffer);
                    Log.i("smx", "search ext request data: "+Arrays.toString(buffer));
                }
            }
        }
        try {
            QuoteService.fetch(owner.stockQuery);
            // Only state 1 counts as success; any other state returns at once and leaves cleanup
            // to the finally block.
            if(owner.stockQuery.state != 1) {
                return;
            }
            Log.i("smx", "get returnd success, wait handle");
            if (owner.stockQuery.items.size() == 0) {
                owner.handler.sendEmptyMessage(0);
            } else if (owner.stockQuery.items.size() == 1) {
                // A single result with a null name opens nothing.
                if(((MemberInfo) owner.stockQuery.items.get(0)).name == null) {
                    return;
                }
                // Names not starting with N go straight on to the price step; names starting with
                // N take the else branch, which proceeds only when marketSwitchEnabled is set.
                // Both branches otherwise issue the same requests.
                if(!((MemberInfo) owner.stockQuery.items.get(0)).name.startsWith("N")) {
                    // A dismissed progress dialog stops the chain here and at each later check, so
                    // closing it cancels the search.
                    if(!owner.progressDialog.isShowing()) {
                        return;
                    }
                    MemberInfo buy = (MemberInfo) owner.stockQuery.items.get(0);
                    owner.priceQuote = new ExtendedResult();
                    owner.priceQuote.name = buy.name;
                    owner.priceQuote.type = 0;
                    owner.priceQuote.state = 0;
                    Log.i("smx", "get returnd success, search price");
                    owner.dataSource.requestExtendedResult(owner.priceQuote);
                    QuoteService.fetch(owner.priceQuote);
                    if(owner.priceQuote.state != 1) {
                        return;
                    }
                    if(!owner.progressDialog.isShowing()) {
                        return;
                    }
                    Log.i("smx", "get returnd success, search price ok");
                    // The timer page is keyed by the price quote's name, so it is requested only
                    // after that quote succeeds.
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
                        // DetailTrend gets the price quote and the timer page; REORDER_TO_FRONT
                        // reuses an existing instance in the task.
                        Intent intent = new Intent();
                        intent.setClass(activity, DetailTrend.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("stockprice", owner.priceQuote);
                        bundle.putSerializable("timergraphics", owner.timerGraphics);
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        activity.startActivity(intent);
                    }
                } else {
                    if(!MarketConfig.marketSwitchEnabled) {
                        return;
                    }
                    if(!owner.progressDialog.isShowing()) {
                        return;
                    }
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
                            Intent intent = new Intent();
                            intent.setClass(activity, DetailTrend.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("stockprice", owner.priceQuote);
                            bundle.putSerializable("timergraphics", owner.timerGraphics);
                            intent.putExtras(bundle);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            activity.startActivity(intent);
                        }
                    }
                }
            } else if (owner.stockQuery.items.size() > 1) {
                if(owner.progressDialog.isShowing()) {
                    // With the switch off, N-prefixed entries are collected first and removed
                    // afterwards, because removing inside the for-each loop would make Vector's
                    // iterator throw ConcurrentModificationException; null names are kept. Items
                    // N1 and A1 leave only A1 for SearchList.
                    if(!MarketConfig.marketSwitchEnabled) {
                        Vector<MemberInfo> list = new Vector<MemberInfo>();
                        for(MemberInfo comp : (Vector<MemberInfo>) owner.stockQuery.items) {
                            if(comp.name != null && comp.name.startsWith("N")) {
                                list.add(comp);
                            }
                        }
                        owner.stockQuery.items.removeAll(list);
                    }
                    Intent intent = new Intent();
                    // The filtered query is passed whole to SearchList under the stockcode key.
                    intent.setClass(activity, SearchList.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("stockcode", owner.stockQuery);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    activity.startActivity(intent);
                }
            }
        } catch (QueryTimeoutException error) {
            error.printStackTrace();
            // Without a BaseActivity only the stack trace is printed.
            if(activity != null && activity instanceof BaseActivity) {
                QuoteService.showError((BaseActivity)activity, error.getQuery());
            }
        } finally {
            // Runs on every exit, early returns included, so the downloader's pending request is
            // cleared and the dialog is closed if one exists.
            owner.dataSource.pendingRequest = null;
            if(owner.progressDialog != null) {
                owner.progressDialog.dismiss();
            }
        }
    }
}
