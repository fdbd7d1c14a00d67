/*
 * Key listener for the category screen's progress dialog that dismisses that dialog when Back is
 * pressed.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class NewsCategoryKeyListener
		implements DialogInterface.OnKeyListener {
	final NewsCategoryActivity activity;
	
	// <init>
	NewsCategoryKeyListener(
			final NewsCategoryActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final boolean onKey(final DialogInterface dialog,
					final int key,
					final KeyEvent event) {
		if (key == KeyEvent.KEYCODE_BACK) {
			this.activity.progressDialog.dismiss();
		}
		// Returning false leaves the key event unconsumed, so the dialog's own Back handling still
		// runs.
		return false;
	}
}
