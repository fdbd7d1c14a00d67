/*
 * Number mode choice handler that then shows the success dialog. The mapping is inverted: choice 0
 * sets numberMode 1 and choice 1 sets 0.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;

import com.fennoto.common.market.feed.MarketConfig;

final class StartOptionChoiceListener implements DialogInterface.OnClickListener {
	final StartActivity activity;

	StartOptionChoiceListener(StartActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch(which) {
			case 0: {
				MarketConfig.numberMode = 1;
				break;
			}
			case 1: {
				MarketConfig.numberMode = 0;
				break;
			}
		}

		// Unlike the other start choice listeners, this one does not dismiss the dialog itself.
		activity.showSetSuccessDialog();
	}
}
