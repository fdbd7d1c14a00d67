/*
 * Does nothing on the password prompt's cancel button. The dialog's own dismissal closes the
 * prompt, and the order is not submitted.
 */
package com.fennoto.cis.trade;

import android.content.DialogInterface;

final class PasswordCancelListener implements DialogInterface.OnClickListener {
	final CommissionAlertDialog dialog;
	
	PasswordCancelListener(CommissionAlertDialog dialog) {
		this.dialog = dialog;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		
	}
}
