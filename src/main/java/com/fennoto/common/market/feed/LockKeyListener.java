/*
 * Key handler for the lock dialog that returns true for the back key, which consumes it so back
 * cannot dismiss the dialog, and passes every other key on.
 */
package com.fennoto.common.market.feed;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class LockKeyListener implements DialogInterface.OnKeyListener {
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
}
