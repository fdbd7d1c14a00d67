/*
 * Retry button handler for StartActivity; any click continues startup through finishStartup,
 * whichever button was pressed.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;

final class StartRetryListener implements DialogInterface.OnClickListener {
	final StartActivity activity;

	StartRetryListener(StartActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.finishStartup();
	}
}
