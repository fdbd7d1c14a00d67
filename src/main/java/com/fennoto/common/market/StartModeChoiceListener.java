/*
 * Sort mode choice handler: choice 0 or 1 is stored as MarketConfig.sortMode, which
 * StartLoginChoiceListener reads to pick a server index; then the realtime market dialog follows.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;

import com.fennoto.common.market.feed.MarketConfig;

final class StartModeChoiceListener implements DialogInterface.OnClickListener {
	final StartActivity activity;

	StartModeChoiceListener(StartActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Other choices leave sortMode unchanged but still move on.
		switch(which) {
			case 0: {
				MarketConfig.sortMode = 0;
				break;
			}
			case 1: {
				MarketConfig.sortMode = 1;
				break;
			}
		}

		dialog.dismiss();
		activity.showRealtimeMarketDialog();
	}
}
