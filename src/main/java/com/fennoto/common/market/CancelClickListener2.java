package com.fennoto.common.market;

import android.view.View;

/**
 * Closes the phone entry dialog without saving.
 */
final class CancelClickListener2 implements View.OnClickListener {
	final TradeTelActivity activity;

	CancelClickListener2(TradeTelActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.dialog.dismiss();
	}
}
