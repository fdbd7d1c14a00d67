/*
 * Runs the quick-price quote load off the UI thread for the panel's update button.
 */
package com.fennoto.cis.trade;

final class ClickPriceUpdateTask implements Runnable {
	final BuyOrSaleClickListener listener;
	
	ClickPriceUpdateTask(BuyOrSaleClickListener listener) {
		this.listener = listener;
	}
	
	public final void run() {
		listener.activity.loadClickPriceQuote();
	}
}
