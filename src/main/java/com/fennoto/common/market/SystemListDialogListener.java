/*
 * Click listener of a list dialog. Positions 1 to 3 show dialogs built with the activity.
 * Positions 0, 4, 5 and 6 start the screen at that index of screens. The nulls only fill the slots
 * that the dialog branches handle.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * "systemlist" dialog of the quote screens: 0 parameters, 1 flow, 2 login tip, 3 help, 4 service,
 * 5 disclaimer, 6 trade phone list.
 */
final class SystemListDialogListener implements DialogInterface.OnClickListener {
	final Activity activity;

	SystemListDialogListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Class[] screens = { ParameterActivity.class, null, null, null, ServiceActivity.class, DutyActivity.class, TradeTelActivity.class };
		if (which == 1) {
			new FlowDialog(activity).show();
		} else if (which == 2) {
			new LoginTipDialog(activity).show();
		} else if (which == 3) {
			new HelpDialog(activity).show();
		} else if (which >= 0 && which < screens.length) {
			activity.startActivity(new Intent(activity, screens[which]).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		}
	}
}
