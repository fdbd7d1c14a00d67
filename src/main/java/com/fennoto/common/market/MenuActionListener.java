/*
 * Translates a list-dialog position into TradeTelActivity's menu choice code.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;

/**
 * The add menu of the phone list. Positions (customer service, contacts, add, cancel) are
 * handleMenuChoice's choices 2, 1, 3 and 4.
 */
class MenuActionListener implements DialogInterface.OnClickListener {
	private static final int[] CHOICES = { 2, 1, 3, 4 };
	final TradeTelActivity activity;

	MenuActionListener(TradeTelActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which indexes CHOICES, so position 0 sends choice 2 and position 1 sends choice 1; the
		// dialog must have at most four items.
		TradeTelActivity.handleMenuChoice(activity, CHOICES[which]);
	}
}
