/*
 * Runs on confirm: every ticked contact is split at its last colon into name and number, saved as
 * a new record, and then the list is redrawn once.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;

/**
 * Adds the ticked contacts ("name:number") to the phone list.
 */
final class ContactImportListener implements DialogInterface.OnClickListener {
	final TradeTelActivity activity;

	ContactImportListener(TradeTelActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		for (int i = 0; i < activity.contactNames.length; i++) {
			if (activity.checkedItems[i]) {
				String entry = activity.contactNames[i];
				// lastIndexOf keeps colons in the name, so "A:B:555" gives the name "A:B" and the
				// number "555".
				int colon = entry.lastIndexOf(':');
				// -1 is passed as the record id.
				activity.saveRecord(-1, entry.substring(0, colon), entry.substring(colon + 1));
			}
		}
		// Refreshed once after all saves, not per contact.
		activity.refreshList();
	}
}
