/*
 * Dialog click handler that closes the activity's busy dialog and then calls its onRefresh,
 * whatever button index it receives.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;

final class BaseActivityRefreshListener implements android.content.DialogInterface.OnClickListener {

	final BaseActivity activity;

	BaseActivityRefreshListener(BaseActivity baseactivity) {
		activity = baseactivity;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		activity.dismissBusyDialog();
		activity.onRefresh();
	}
}
