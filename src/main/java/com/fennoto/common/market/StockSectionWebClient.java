/*
 * Intercepts link loads in the section web view: PDF links go to pdfHandler as message 0 carrying
 * the URL, and all others load in the same web view and are recorded as currentUrl.
 */
package com.fennoto.common.market;

import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class StockSectionWebClient extends WebViewClient {
    final StockSectionActivity activity;

    StockSectionWebClient(StockSectionActivity a) {
        this.activity = a;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Matching is by case-sensitive substring, so only the .PDF and .pdf spellings and
        // Read_PDF.aspx are caught.
        if (url.contains("Read_PDF.aspx") || url.contains(".PDF") || url.contains(".pdf")) {
            Message msg = new Message();
            msg.obj = url;
            msg.what = 0;
            this.activity.pdfHandler.sendMessage(msg);
        } else {
            this.activity.currentUrl = null;
            this.activity.currentUrl = url;
            this.activity.webView.loadUrl(url);
        }
        return true;
    }
}
