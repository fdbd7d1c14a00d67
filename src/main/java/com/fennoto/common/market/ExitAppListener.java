/*
 * Dialog click listener used as the cancel button of StartHandler's root warning; any click ends
 * the whole process with exit status 1.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;

final class ExitAppListener implements DialogInterface.OnClickListener {
	final StartHandler listener;

	ExitAppListener(StartHandler listener) {
		super();
		this.listener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		System.exit(1);
	}
}
