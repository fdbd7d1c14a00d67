/*
 * Key listener set on the news screen's progress dialog, reaching that dialog through the activity
 * reference it holds.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back closes the progress dialog of NewsMinesActivity; the key is not consumed.
 */
final class MinesKeyListener implements DialogInterface.OnKeyListener {
	final NewsMinesActivity activity;

	MinesKeyListener(NewsMinesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int key, KeyEvent event) {
		if (key == KeyEvent.KEYCODE_BACK) {
			this.activity.progressDialog.dismiss();
		}
		// Returning false lets the dialog handle the key in its own way too.
		return false;
	}
}
