/*
 * Dialog key listener that dismisses the activity's progress dialog when Back is pressed, and
 * returns false so the key event stays unconsumed.
 */
package com.fennoto.cis.trade;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {

	final BuyOrSaleActivity activity;

	BackKeyListener(BuyOrSaleActivity activity) {
		this.activity = activity;
	}

	public final boolean onKey(DialogInterface dialog, int keyCode,
							   android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.progressDialog.dismiss();
		}
		return false;
	}
}
