package com.fennoto.common.market;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class StartBackKeyListenerOne implements DialogInterface.OnKeyListener {
	final StartActivity activity;

	StartBackKeyListenerOne(StartActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back goes to showExitDialog and is consumed, so the dialog does not close by itself.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			this.activity.showExitDialog(new boolean[0]);
			handled = true;
		}

		return handled;
	}
}
