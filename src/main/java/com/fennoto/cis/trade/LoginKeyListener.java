/*
 * Key listener for the login progress dialog: back dismisses the dialog, and returning false
 * leaves every key, back included, to the default handling.
 */
package com.fennoto.cis.trade;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 键值事件
 */
final class LoginKeyListener implements DialogInterface.OnKeyListener {
	final LoginActivity loginActivity;

	LoginKeyListener(LoginActivity loginactivity) {
		loginActivity = loginactivity;
	}

	@Override
	public final boolean onKey(DialogInterface dialoginterface, int i,
			KeyEvent keyevent) {
		if (i == KeyEvent.KEYCODE_BACK)
			loginActivity.progressDialog.dismiss();
		return false;
	}
}
