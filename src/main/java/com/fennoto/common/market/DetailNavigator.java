/*
 * Starts a quote lookup for a named instrument: it shows a progress dialog, prepares a fresh
 * ExtendedResult request and hands off to QuoteRequestThread, which reads and writes the four
 * fields here from its background thread.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.content.res.Resources;

import com.fennoto.common.common.component.ProgressDialogHelper;
import com.fennoto.common.market.data.ExtendedResult;
import com.fennoto.common.market.data.SearchPage;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;

public class DetailNavigator {
    /**
     * QuoteRequestThread dismisses this when it finishes, and checks isShowing to decide whether
     * the user is still waiting.
     */
    ProgressDialogHelper progressDialog;
    ExtendedResult quoteRequest;
    SearchPage timerRequest;
    HistoryDownloader session;

    public final void loadQuote(Activity activity, String name, String[] marketCodes, Class targetClazz, boolean sensorResume) {
        Resources resources = null;
        if (activity != null) {
            resources = activity.getResources();
        }
        // An empty name starts nothing: no dialog, request or thread is created.
        if (!"".equals(name)) {
            this.progressDialog = new ProgressDialogHelper(activity, resources.getString(MarketConfig.getResourceId(resources, "progress_msg", "string")));
            this.progressDialog.show();
            this.quoteRequest = new ExtendedResult();
            this.quoteRequest.name = name;
            // QuoteRequestThread treats a state of 1 after the fetch as success, so the request
            // starts at 0.
            this.quoteRequest.type = 0;
            this.quoteRequest.state = 0;
            new QuoteRequestThread(this, targetClazz, activity, marketCodes, sensorResume).start();
        }
    }
}
