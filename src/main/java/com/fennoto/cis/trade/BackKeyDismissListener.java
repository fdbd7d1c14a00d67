/*
 * Key listener for the kick-out dialog in TradeMessages: it reports the back key as handled so
 * back cannot dismiss the dialog, and lets every other key pass on.
 */
package com.fennoto.cis.trade;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyDismissListener implements DialogInterface.OnKeyListener {
	
	@Override
	public final boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
		boolean handled;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			handled = true;
			break;
		default:
			handled = false;
		}
		return handled;
	}
}
