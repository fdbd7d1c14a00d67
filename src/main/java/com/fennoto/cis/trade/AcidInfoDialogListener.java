/*
 * OK-button handler for the dialog FundsSummaryView opens on the acid area; it does nothing, so a
 * click just closes the dialog.
 */
package com.fennoto.cis.trade;

import android.content.DialogInterface;

final class AcidInfoDialogListener implements DialogInterface.OnClickListener {
	
	final FundsSummaryView owner;

	AcidInfoDialogListener(FundsSummaryView owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {}
}
