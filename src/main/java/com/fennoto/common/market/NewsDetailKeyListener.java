/*
 * Key listener for the detail screen's progress dialog that dismisses that dialog when Back is
 * pressed.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class NewsDetailKeyListener implements DialogInterface.OnKeyListener {
	final NewsDetailActivity activity;
	
	// <init>
	NewsDetailKeyListener(
			final NewsDetailActivity activity) {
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
		// Returning false leaves the event unconsumed, so the dialog still gets its normal Back
		// handling.
		return false;
	}
}
