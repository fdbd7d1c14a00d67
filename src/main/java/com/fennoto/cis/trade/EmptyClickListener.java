/*
 * Dialog click listener whose onClick ignores the dialog and the button index and does nothing.
 */
package com.fennoto.cis.trade;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener {

	final BuyOrSaleActivity activity;

	EmptyClickListener(BuyOrSaleActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
	}
}
