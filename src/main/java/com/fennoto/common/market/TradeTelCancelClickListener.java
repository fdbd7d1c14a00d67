/*
 * Dismisses the activity's current dialog. The entry is dropped and nothing else on the activity
 * is changed.
 */
package com.fennoto.common.market;

import android.view.View;

/**
 * Closes the phone entry dialog without saving.
 */
final class TradeTelCancelClickListener implements View.OnClickListener {
	final TradeTelActivity activity;

	TradeTelCancelClickListener(TradeTelActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.dialog.dismiss();
	}
}
