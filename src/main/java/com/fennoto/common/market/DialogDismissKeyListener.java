/*
 * Key listener that dismisses the StockSectionActivity progress dialog when Back is pressed.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogDismissKeyListener implements DialogInterface.OnKeyListener {
    final StockSectionActivity activity;

    DialogDismissKeyListener(StockSectionActivity a) {
        this.activity = a;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.activity.progressDialog.dismiss();
        }
        // Returning false lets the key event continue to the dialog's default handling after the
        // dismiss.
        return false;
    }
}
