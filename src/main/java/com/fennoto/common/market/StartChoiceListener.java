/*
 * Language choice handler used at startup: choice 0 sets languageIndex 1 and choice 1 sets 2, then
 * the locale is applied and the area dialog follows.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;

import com.fennoto.common.market.feed.MarketConfig;

final class StartChoiceListener implements DialogInterface.OnClickListener {
	final StartActivity activity;

	StartChoiceListener(StartActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch(which) {
			case 0: {
				MarketConfig.languageIndex = 1;
				break;
			}
			case 1: {
				MarketConfig.languageIndex = 2;
			}
		}

		// Applied after the switch, so any other choice reapplies the current languageIndex;
		// SectionDetailLoader also sends this index in its requests.
		MarketConfig.applyLocale(this.activity.getResources());
		dialog.dismiss();
		this.activity.showAreaDialog(false);
	}
}
