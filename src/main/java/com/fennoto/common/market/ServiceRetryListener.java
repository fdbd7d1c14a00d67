/*
 * Retry button handler for ServiceActivity: prepares and shows the progress dialog, then runs the
 * activity's own run() again on a new thread.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;

final class ServiceRetryListener implements DialogInterface.OnClickListener {
	final ServiceActivity activity;

	ServiceRetryListener(ServiceActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.prepareProgressDialog();
		this.activity.progressDialog.show();
		new Thread(this.activity).start();
	}
}
