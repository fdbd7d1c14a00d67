package com.fennoto.cis.trade;

/**
 * Reruns the activity's query on whichever thread runs it.
 */
final class ReloadRunnable implements Runnable {

	final BuyOrSaleActivity activity;

	ReloadRunnable(BuyOrSaleActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		activity.submitQuery();
	}
}
