/*
 * Starts a stock inquiry from an activity: it checks the code, shows a progress dialog, builds the
 * code query and hands it to an InquiryThread. The package-visible fields are working state that
 * InquiryThread, InquiryEmptyHandler, QueryRunnable and LoginClickListener reach through their
 * owner reference.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.fennoto.common.common.component.ProgressDialogHelper;
import com.fennoto.common.market.data.ChartSeries;
import com.fennoto.common.market.data.ExtendedResult;
import com.fennoto.common.market.data.NewsList;
import com.fennoto.common.market.data.SearchPage;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;

public final class StockInquirer {
    /**
     * The code query sent first; InquiryThread fills the price, timer and trade fields one after
     * another.
     */
    NewsList stockQuery;
    ExtendedResult priceQuote;
    SearchPage timerGraphics;
    ChartSeries tradeQuery;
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

    public final void inquire(Activity acty, final String code,
            final String[] codes) {
        this.resources = acty.getResources();

        // An empty code only shows the inquiry_alert toast; nothing is sent.
        if ("".equals(code)) {
            Toast toast = Toast.makeText(acty,
                    MarketConfig.getResourceId(this.resources, "inquiry_alert", "string"),
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            Resources resources = acty.getResources();
            progressDialog = new ProgressDialogHelper(acty,
                    resources.getString(MarketConfig.getResourceId(resources,
                            "progress_msg", "string")));
            progressDialog.show();
            stockQuery = new NewsList();
            stockQuery.title = code;
            stockQuery.pageSize = MarketConfig.refreshSecondsM;
            stockQuery.state = 0;

            dataSource = HistoryDownloader.getInstance(0);
            // Created on the calling thread, so the worker's empty-result message shows its toast
            // there.
            handler = new InquiryEmptyHandler(this, acty);
            // A thread starts only when the downloader has no pending request; otherwise the
            // dialog just shown is dismissed and the inquiry is dropped without a message.
            if (dataSource.pendingRequest == null) {
                Thread thread = new InquiryThread(this, acty, codes);
                thread.start();
            } else if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }
}
