/*
 * Starts a stock search from an activity: it checks the code, shows a progress dialog, builds the
 * code query with its url and hands it to a SearchThread. The package-visible fields are working
 * state that SearchThread and SearchEmptyHandler read and fill through their owner reference.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.fennoto.common.common.component.ProgressDialogHelper;
import com.fennoto.common.market.data.ExtendedResult;
import com.fennoto.common.market.data.NewsList;
import com.fennoto.common.market.data.SearchPage;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;

public final class StockSearcher {
    NewsList stockQuery;
    ExtendedResult priceQuote;
    SearchPage timerGraphics;

    HistoryDownloader dataSource;

    Handler handler;
    ProgressDialogHelper progressDialog;

    Resources resources;

    /**
     * 加载股票数据
     * 
     * @param acty
     *            调用的Activity实例
     * @param code
     *            查询股票代码
     */

    public final void search(Activity acty, final String code, String url) {
        this.resources = acty.getResources();

        if ("".equals(code)) {
            Toast toast = Toast.makeText(acty,
                    MarketConfig.getResourceId(this.resources, "inquiry_alert", "string"),
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (code.length() > 11) {
            Toast toast = Toast.makeText(acty,
                    MarketConfig.getResourceId(this.resources, "inquiry_empty", "string"),
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            progressDialog = new ProgressDialogHelper(acty,
                    resources.getString(MarketConfig.getResourceId(resources,
                            "progress_msg", "string")));
            progressDialog.show();
            stockQuery = new NewsList();
            stockQuery.title = code;
            stockQuery.pageSize = MarketConfig.refreshSecondsM;
            stockQuery.state = 0;
            // SearchThread writes the url into the request bytes, resized to 20 bytes.
            stockQuery.url = url;
            dataSource = HistoryDownloader.getInstance(0);
            // Created on the calling thread, so the worker's empty-result message shows its toast
            // there.
            handler = new SearchEmptyHandler(this, acty);
            // Only one request may be pending on the downloader; if one is, the dialog is
            // dismissed and this search is dropped without a message.
            if (dataSource.pendingRequest == null) {
                Thread thread = new SearchThread(this, acty);
                thread.start();
            } else if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }
}
