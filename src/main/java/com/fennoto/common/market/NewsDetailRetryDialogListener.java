/*
 * Retry-button handler for the NewsDetailLoadHandler failure alert. It first sets up the progress
 * dialog again, then reloads the selected news item.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;

final class NewsDetailRetryDialogListener
		implements DialogInterface.OnClickListener {
	final NewsDetailLoadHandler handler;
	
	// <init>
	NewsDetailRetryDialogListener(
			final NewsDetailLoadHandler handler) {
		super();
		this.handler = handler;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
								final int position) {
		this.handler.activity.configureProgressDialog();
		this.handler.activity.loadSelectedNews();
	}
}
