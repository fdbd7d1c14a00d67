/*
 * Records each tick or untick of the contact picker into the activity's checkedItems.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;

/**
 * Keeps the ticks of the contact list in checkedItems.
 */
final class ContactCheckListener implements DialogInterface.OnMultiChoiceClickListener {
	final TradeTelActivity activity;

	ContactCheckListener(TradeTelActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// which is the row index, so checkedItems must be at least as long as the list shown.
		activity.checkedItems[which] = isChecked;
	}
}
