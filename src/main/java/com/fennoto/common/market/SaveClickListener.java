/*
 * Checks the edit dialog's trimmed name and number, then saves the entry, closes the dialog and
 * redraws the list.
 */
package com.fennoto.common.market;

import android.view.View;

/**
 * Saves the edited phone entry (nameEdit's id is the record id, -1 for a new one); an empty name
 * or number shows the error line instead.
 */
final class SaveClickListener implements View.OnClickListener {
	final TradeTelActivity activity;

	SaveClickListener(TradeTelActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		String name = activity.nameEdit.getText().toString().trim();
		String tel = activity.telEdit.getText().toString().trim();
		// Because of the trim, input of only spaces counts as empty, and the dialog stays open for
		// correction.
		if ("".equals(name) || "".equals(tel)) {
			activity.errorView.setVisibility(View.VISIBLE);
			return;
		}
		activity.saveRecord(activity.nameEdit.getId(), name, tel);
		activity.dialog.dismiss();
		activity.refreshList();
	}
}
