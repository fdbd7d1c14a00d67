/*
 * Dialog key listener that turns the Back key into a call to the owning BaseActivity's
 * dismissBusyDialog.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BaseBackKeyListener implements DialogInterface.OnKeyListener {
    final BaseActivity activity;

    BaseBackKeyListener(BaseActivity a) {
        this.activity = a;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true consumes Back (4), so the dialog's own cancel handling does not run;
            // every other key falls through with false.
            case 4:
                this.activity.dismissBusyDialog();
                return true;
            default:
                return false;
        }
    }
}
