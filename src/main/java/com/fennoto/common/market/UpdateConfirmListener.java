/*
 * OK handler of the update confirmation: it prepares and shows ServiceActivity's progress dialog,
 * then runs the activity's run() on a new worker thread.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;

final class UpdateConfirmListener implements DialogInterface.OnClickListener {
	final ServiceMenuListener listener;

	UpdateConfirmListener(ServiceMenuListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		listener.activity.prepareProgressDialog();
		listener.activity.progressDialog.show();
		new Thread(listener.activity).start();
	}
}
