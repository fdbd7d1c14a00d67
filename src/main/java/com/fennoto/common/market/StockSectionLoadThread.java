/*
 * Sends one section request over the StockSectionActivity's HistoryDownloader connection, waits on
 * QuoteService.fetch for the result and tells viewHandler which view to show. The downloader's
 * pendingRequest works as a single-slot lock: the thread returns early if it is occupied, sets it
 * to the ResultGroup when sending and clears it in finally. The progress dialog, if present, is
 * dismissed on every path.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.data.ResultGroup;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.common.market.util.QueryTimeoutException;

final class StockSectionLoadThread extends Thread {
    final StockSectionActivity activity;

    StockSectionLoadThread(StockSectionActivity a) {
        this.activity = a;
    }

    @Override
    public final void run() {
        if (this.activity.downloader.pendingRequest == null) {
            MarketConfig.isRunning = false;
            HistoryDownloader hs = this.activity.downloader;
            ResultGroup data = this.activity.resultGroup;
            data.count = MarketConfig.languageIndex;
            // 52-byte request: length, request type, session key, count, title
            byte[] packageSizeBytes = NumberUtils.intToBytes(52, 4);
            byte[] requestTypeBytes = NumberUtils.intToBytes(15055, 2);
            byte[] sessionBytes = MarketConfig.keyBuffer;
            // The title is resized to 11 bytes, so it fills offsets 41 to 51, the last bytes of
            // the 52-byte body.
            byte[] titleBytes = NumberUtils.resizeBytes(data.title.getBytes(), 11);
            byte[] countBytes = NumberUtils.intToBytes(data.count, 2);
            byte[] body = new byte[52];
            NumberUtils.copyBytesTo(packageSizeBytes, body, 0);
            NumberUtils.copyBytesTo(requestTypeBytes, body, 4);
            NumberUtils.copyBytesTo(sessionBytes, body, 6);
            // Any byte that no copy writes stays 0, the array's default value.
            NumberUtils.copyBytesTo(countBytes, body, 39);
            NumberUtils.copyBytesTo(titleBytes, body, 41);
            if (!MarketConfig.isRunning) {
                hs.pendingRequest = data;
                // The body is queued only when a connection exists and is connected; otherwise the
                // fetch below runs without any request having been sent.
                if (hs.connection != null && hs.connection.isConnected()) {
                    hs.connection.enqueue(body);
                }
            }
            try {
                QuoteService.fetch(this.activity.resultGroup);
                // A state of 1 sends message 0 to viewHandler, and any other state sends message
                // 1.
                if (this.activity.resultGroup.state == 1) {
                    this.activity.viewHandler.sendEmptyMessage(0);
                } else {
                    this.activity.viewHandler.sendEmptyMessage(1);
                }
            } catch (QueryTimeoutException e) {
                e.printStackTrace();
                this.activity.loadSection(e.getQuery());
            } finally {
                this.activity.downloader.pendingRequest = null;
                if (this.activity.progressDialog != null) {
                    this.activity.progressDialog.dismiss();
                }
            }
        } else {
            if (this.activity.progressDialog != null) {
                this.activity.progressDialog.dismiss();
            }
        }
    }
}
