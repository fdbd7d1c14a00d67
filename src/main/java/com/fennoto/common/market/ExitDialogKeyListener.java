package com.fennoto.common.market;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ExitDialogKeyListener implements DialogInterface.OnKeyListener {
    final StartActivity activity;

    ExitDialogKeyListener(StartActivity sa) {
        this.activity = sa;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back (4) is consumed, so the dialog is not cancelled, and showExitDialog runs with an empty
        // flag array.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.activity.showExitDialog(new boolean[0]);
            return true;
        }
        return false;
    }
}
