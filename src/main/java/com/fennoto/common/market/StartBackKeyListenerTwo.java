package com.fennoto.common.market;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class StartBackKeyListenerTwo implements DialogInterface.OnKeyListener {
	final StartActivity activity;

	StartBackKeyListenerTwo(StartActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back is routed to showExitDialog and consumed. Other keys keep their default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			this.activity.showExitDialog(new boolean[0]);
			handled = true;
		}

		return handled;
	}
}
