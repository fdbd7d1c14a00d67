/*
 * Key listener for SectionDetailActivity's loading dialog that dismisses it on the back key.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class KeyDismissListener implements DialogInterface.OnKeyListener {

    final SectionDetailActivity activity;
    
    KeyDismissListener(SectionDetailActivity act) {
        this.activity = act;
    }
    
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode,
            KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            activity.loadingDialog.dismiss();
        }
        // Returning false leaves the event unconsumed, so the dialog's own key handling still
        // runs.
        return false;
    }
}
