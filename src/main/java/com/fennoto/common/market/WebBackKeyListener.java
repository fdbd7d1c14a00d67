/*
 * Key listener that steps the section web view back through its history on Back, and lets the
 * event through when there is no page to go back to.
 */
package com.fennoto.common.market;

import android.view.KeyEvent;
import android.view.View;

final class WebBackKeyListener implements View.OnKeyListener {
    final StockSectionActivity activity;

    WebBackKeyListener(StockSectionActivity a) {
        this.activity = a;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only key-down (action 0) is handled, so one press moves back one page rather than two.
        if (event.getAction() != 0) {
            return false;
        }
        if (keyCode != 4) {
            return false;
        }
        if (!this.activity.webView.canGoBack()) {
            return false;
        }
        this.activity.webView.goBack();
        return true;
    }
}
