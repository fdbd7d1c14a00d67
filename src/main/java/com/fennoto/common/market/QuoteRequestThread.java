/*
 * Runs a two-stage quote lookup off the UI thread for DetailNavigator and, if both stages succeed
 * while the progress dialog is still showing, opens the detail screen. The first stage fetches the
 * ExtendedResult prepared by loadQuote, and the second builds a SearchPage for the same name and
 * fetches it. Both results travel to the next activity in a Bundle. Whatever the outcome, the
 * shared HistoryDownloader's pendingRequest slot is cleared and the dialog is dismissed.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.data.SearchPage;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.common.market.util.QueryTimeoutException;

final class QuoteRequestThread extends Thread {
    private final Activity activity;
    private final String[] ids;
    private final boolean resumeFlag;
    private final boolean sensorResume;
    final DetailNavigator requester;
    private final Class targetClass;

    QuoteRequestThread(DetailNavigator r, Class targetClazz, Activity guard, String[] thunk, boolean resume) {
        this.requester = r;
        this.targetClass = targetClazz;
        this.activity = guard;
        this.ids = thunk;
        this.sensorResume = false;
        this.resumeFlag = resume;
    }

    @Override
    public final void run() {
        // The session is the shared downloader at index 0; a non-null pendingRequest means another
        // lookup is in flight, so this one gives up and only closes its dialog.
        this.requester.session = HistoryDownloader.getInstance(0);
        if (this.requester.session.pendingRequest == null) {
            this.requester.session.requestExtendedResult(this.requester.quoteRequest);
            try {
                // The request's state after fetch decides the path: 1 continues, and any other
                // value ends with no navigation and no message.
                QuoteService.fetch(this.requester.quoteRequest);
                if (this.requester.quoteRequest.state == 1) {
                    // If the progress dialog has been closed in the meantime, the second query and
                    // the navigation are both skipped.
                    if (this.requester.progressDialog.isShowing()) {
                        MarketConfig.isRunning = false;
                        this.requester.timerRequest = new SearchPage();
                        this.requester.timerRequest.title = this.requester.quoteRequest.name;
                        this.requester.timerRequest.count = 7;
                        this.requester.timerRequest.size = 1;
                        this.requester.timerRequest.pageSize = MarketConfig.refreshSecondsK;
                        this.requester.timerRequest.state = 0;
                        this.requester.session.sendQuery(this.requester.timerRequest);
                        QuoteService.fetch(this.requester.timerRequest);
                        if (this.requester.timerRequest.state == 1 && this.requester.progressDialog.isShowing()) {
                            Intent intent = new Intent();
                            // PriceDetail targets are redirected to TeletextActivity when
                            // MarketConfig.sortMode is 1; every other target opens as requested.
                            if (this.targetClass == PriceDetail.class && MarketConfig.sortMode == 1) {
                                intent.setClass(this.activity, TeletextActivity.class);
                            } else {
                                intent.setClass(this.activity, this.targetClass);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putStringArray("ids", this.ids);
                            bundle.putSerializable("stockprice", this.requester.quoteRequest);
                            bundle.putSerializable("timergraphics", this.requester.timerRequest);
                            bundle.putBoolean("isSensorResume", this.resumeFlag);
                            // prevClass records the class of the launching activity for the next
                            // screen.
                            bundle.putSerializable("prevClass", this.activity.getClass());
                            intent.putExtras(bundle);
                            // An existing instance of
                            // the target is brought forward rather than stacked again.
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            this.activity.startActivity(intent);
                        }
                    }
                }
            } catch (QueryTimeoutException e) {
                System.out.println("case in 查询分时：" + this.requester.quoteRequest.name);
                e.printStackTrace();
                // The error is shown only when the launching activity is a BaseActivity; otherwise
                // the timeout is only printed.
                if (this.activity != null && (this.activity instanceof BaseActivity)) {
                    QuoteService.showError((BaseActivity) this.activity, e.getQuery());
                }
            } finally {
                // Clearing pendingRequest here frees the shared downloader for the next lookup,
                // even after a timeout.
                this.requester.session.pendingRequest = null;
                this.requester.progressDialog.dismiss();
            }
        } else {
            this.requester.progressDialog.dismiss();
        }
    }
}
