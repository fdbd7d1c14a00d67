/*
 * Dialog click listener that, on any button, asks the stored BaseActivity to dismiss its busy
 * dialog, ignoring which button was pressed.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;

final class BaseRetryListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;

	BaseRetryListener(BaseActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.dismissBusyDialog();
	}
}
