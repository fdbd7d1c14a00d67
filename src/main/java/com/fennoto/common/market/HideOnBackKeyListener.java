/*
 * View key listener that hides StartActivity's progress bar when Back is pressed.
 */
package com.fennoto.common.market;

import android.view.KeyEvent;
import android.view.View;

final class HideOnBackKeyListener implements View.OnKeyListener {
    final StartActivity activity;

    HideOnBackKeyListener(StartActivity sa) {
        this.activity = sa;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.activity.progressBar.setVisibility(View.GONE);
        }
        // Always returns false, so the Back event still reaches other handlers after the bar is
        // hidden.
        return false;
    }
}
