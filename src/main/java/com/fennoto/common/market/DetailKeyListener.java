/*
 * Closes the progress dialog on back. It returns false so the dialog's own key handling still
 * runs.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back on the intraday screen's progress dialog closes it.
 */
final class DetailKeyListener implements DialogInterface.OnKeyListener {
	final DetailTrend trend;

	DetailKeyListener(DetailTrend trend) {
		this.trend = trend;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			trend.progressDialog.dismiss();
		}
		// false leaves the event unconsumed.
		return false;
	}
}
