/*
 * Key listener for a StartActivity dialog: Back opens the exit dialog with an empty boolean array
 * and is consumed; other keys return false for default handling.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class StartBackKeyListenerFive implements DialogInterface.OnKeyListener {
	final StartActivity activity;

	StartBackKeyListenerFive(StartActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean handled = false;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			this.activity.showExitDialog(new boolean[0]);
			handled = true;
		}

		return handled;
	}
}
