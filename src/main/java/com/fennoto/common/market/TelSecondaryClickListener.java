/*
 * Click handler that starts TradeTelActivity from the BaseActivity it was built with, using an
 * explicit Intent; it keeps nothing but that activity reference.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.view.View;

/**
 * The floating phone-order image: opens TradeTelActivity.
 */
final class TelSecondaryClickListener implements View.OnClickListener {
	final BaseActivity activity;

	TelSecondaryClickListener(BaseActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(activity, TradeTelActivity.class);
		activity.startActivity(intent);
	}
}
