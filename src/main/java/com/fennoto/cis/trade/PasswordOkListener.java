/*
 * On the password prompt's OK button, stores the typed text in TradeConfig.accountName and submits
 * the order. Later confirmations then skip the prompt, unless the typed text was empty.
 */
package com.fennoto.cis.trade;

import android.content.DialogInterface;

import com.fennoto.cis.trade.service.TradeConfig;

final class PasswordOkListener implements DialogInterface.OnClickListener {
	final CommissionAlertDialog dialog;
	
	PasswordOkListener(CommissionAlertDialog dialog) {
		this.dialog = dialog;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		TradeConfig.accountName = this.dialog.passwordInput.getText().toString();
		this.dialog.activity.submitQuery();
	}
}
