/*
 * Dialog button listener of StartActivity. It reads exitPending when the click happens, so it
 * follows changes made after the dialog was built.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;

final class StartConfirmClickListener implements DialogInterface.OnClickListener {
    final StartActivity activity;

    StartConfirmClickListener(StartActivity sa) {
        this.activity = sa;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The init dialog is reopened only while an exit is pending; otherwise the click does
        // nothing.
        if (this.activity.exitPending) {
            this.activity.showInitDialog();
        }
    }
}
