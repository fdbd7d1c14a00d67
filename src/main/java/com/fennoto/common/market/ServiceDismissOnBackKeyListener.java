/*
 * Key listener of ServiceActivity's progress dialog. Back closes a dialog that the non-cancelable
 * setting would keep open. The download thread keeps running regardless.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ServiceDismissOnBackKeyListener implements DialogInterface.OnKeyListener {
	final ServiceActivity activity;

	ServiceDismissOnBackKeyListener(ServiceActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Key code 4 is Back. Returning false still lets the dialog's default Back handling run.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			activity.progressDialog.dismiss();
		}

		return false;
	}
}
