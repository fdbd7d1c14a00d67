/*
 * On a dialog button click, opens LoginActivity from the handler's activity with
 * FLAG_ACTIVITY_REORDER_TO_FRONT, so a running instance is brought forward, then finishes the
 * current activity.
 */
package com.fennoto.cis.trade;

import android.content.DialogInterface;
import android.content.Intent;

final class LoginRedirectListener implements DialogInterface.OnClickListener {

	final MarketDataHandler owner;

	LoginRedirectListener(MarketDataHandler owner) {
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		intent.setClass(owner.activity, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		owner.activity.startActivity(intent);
		owner.activity.finish();
	}
}
