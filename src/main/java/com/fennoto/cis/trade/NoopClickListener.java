/*
 * Dialog click listener that holds a FundsActivity but does nothing on click, so the dialog simply
 * closes.
 */
package com.fennoto.cis.trade;

import android.content.DialogInterface;

final class NoopClickListener implements DialogInterface.OnClickListener {
	final FundsActivity activity;
	
	NoopClickListener(FundsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {}
}
