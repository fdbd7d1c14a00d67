/*
 * Dialog button listener for LoginActivity whose click handler is empty, so it adds no action of
 * its own.
 */
package com.fennoto.cis.trade;

import android.content.DialogInterface;

final class LoginDialogCancelListener implements DialogInterface.OnClickListener {
	final LoginActivity loginActivity;

	LoginDialogCancelListener(LoginActivity loginactivity) {
		loginActivity = loginactivity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
	}
}
