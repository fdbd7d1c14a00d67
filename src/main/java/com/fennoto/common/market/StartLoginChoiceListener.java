/*
 * Handles the startup server choice: it sets serverTypeFlag and serverIndex on StartActivity from
 * the choice, MarketConfig.sortMode and altServerEnabled, then moves on to the realtime push
 * dialog.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;

import com.fennoto.common.market.feed.MarketConfig;

final class StartLoginChoiceListener implements DialogInterface.OnClickListener {
	final StartActivity activity;

	StartLoginChoiceListener(StartActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// With sortMode 1, choice 0 gives index 1, or 4 when altServerEnabled; choice 1 gives 2.
		// Any other sortMode gives 0. Other choices change nothing but still proceed.
		switch(which) {
			case 0: {
				activity.serverTypeFlag = true;
				if(MarketConfig.sortMode == 1) {
					activity.serverIndex = 1;
					if(MarketConfig.altServerEnabled) {
						activity.serverIndex = 4;
					}
				}
				else {
					activity.serverIndex = 0;
				}

				break;
			}
			case 1: {
				activity.serverTypeFlag = false;
				if(MarketConfig.sortMode == 1) {
					activity.serverIndex = 2;
				}
				else {
					activity.serverIndex = 0;
				}
			}
		}

		dialog.dismiss();
		activity.showRealtimePushDialog();
	}
}
