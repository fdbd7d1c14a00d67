/*
 * OK-button handler for the NewsDetailLoadHandler alert shown when manager.count is 30000 or more.
 * It starts LoginActivity with REORDER_TO_FRONT from the handler's activity and leaves the detail
 * screen in the task.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;
import android.content.Intent;

final class NewsDetailLoginDialogListener
		implements DialogInterface.OnClickListener {
	final NewsDetailLoadHandler handler;
	
	// <init>
	NewsDetailLoginDialogListener(
			final NewsDetailLoadHandler handler) {
		super();
		this.handler = handler;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
								final int position) {
		final Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.setClass(this.handler.activity,
				LoginActivity.class);
		this.handler.activity.startActivity(intent);
	}
}
