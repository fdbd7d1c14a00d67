package com.fennoto.cis.trade;

/**
 * Loads the click-price quote on the thread that runs it.
 */
final class ReloadRunnable implements Runnable {

	final BuyOrSaleActivity activity;

	ReloadRunnable(BuyOrSaleActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		activity.loadClickPriceQuote();
	}
}
