/*
 * OK-button handler for the dialog FundsSummaryView opens on the user area; it does nothing, so a
 * click just closes the dialog.
 */
package com.fennoto.cis.trade;

import android.content.DialogInterface;

final class UserInfoDialogListener implements DialogInterface.OnClickListener {
	
	final FundsSummaryView owner;
	
	UserInfoDialogListener(FundsSummaryView owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {}
}
