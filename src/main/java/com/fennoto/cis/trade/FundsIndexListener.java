/*
 * Passes each scroll position change of the component it listens to as the index for
 * FundsActivity.autoConnect2.
 */
package com.fennoto.cis.trade;

import com.fennoto.common.common.component.OnPositionChangedListener;

final class FundsIndexListener implements OnPositionChangedListener {
	final FundsActivity activity;
	
	FundsIndexListener(FundsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onScrolled(int index) {
		activity.autoConnect2(index);
	}
}
