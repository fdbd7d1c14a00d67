/*
 * Cancel button handler for OrderDateDialog that closes the dialog without passing any date to its
 * owner.
 */
package com.fennoto.cis.trade;

import android.view.View;

final class DateDialogCancelListener implements android.view.View.OnClickListener {
	final OrderDateDialog	dialog;

	DateDialogCancelListener(OrderDateDialog orderdatedialog) {
		dialog = orderdatedialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.cancel();
	}
}
