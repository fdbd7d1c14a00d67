/*
 * Cancel-button handler for the failure alert built by NewsDetailLoadHandler. It calls
 * goBackAndFinish(false) on the handler's activity, whatever button position is passed.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;

final class NewsDetailCancelDialogListener
		implements DialogInterface.OnClickListener {
	final NewsDetailLoadHandler handler;
	
	// <init>
	NewsDetailCancelDialogListener(
			final NewsDetailLoadHandler handler) {
		super();
		this.handler = handler;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
								final int position) {
		this.handler.activity.goBackAndFinish(false);
	}
}
