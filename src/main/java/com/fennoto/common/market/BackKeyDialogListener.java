package com.fennoto.common.market;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyDialogListener implements DialogInterface.OnKeyListener {
    final StartActivity activity;

    BackKeyDialogListener(StartActivity sa) {
        this.activity = sa;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back (4) is consumed, so the dialog's default cancel never runs, and showExitDialog gets an
        // empty flag array.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.activity.showExitDialog(new boolean[0]);
            return true;
        }
        return false;
    }
}
