/*
 * Dialog click listener that calls submitOrder with the position fixed at construction, whatever
 * button index the dialog reports.
 */
package com.fennoto.cis.trade;

import android.content.DialogInterface;

final class PositionClickListener implements DialogInterface.OnClickListener {

	final BuyOrSaleActivity activity;
	private final int position;

	PositionClickListener(BuyOrSaleActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.submitOrder(position);
	}
}
