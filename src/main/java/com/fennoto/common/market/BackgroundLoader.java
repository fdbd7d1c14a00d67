/*
 * Runnable that fetches quotes into input.newsList and then sends empty message 0 to
 * input.handler; on a query timeout it shows the failed query and clears the downloader's pending
 * request instead.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.util.QueryTimeoutException;

final class BackgroundLoader implements Runnable {
	
	final ChoiceInput input;
	
	BackgroundLoader(ChoiceInput inp){
		input=inp;
	}
	
	@Override
	public final void run() {
		try {
			QuoteService.fetch(input.newsList);
			input.handler.sendEmptyMessage(0);
		} catch (QueryTimeoutException e) {
			input.showError(e.getQuery());
			input.downloader.pendingRequest = null;
		}	
	}
}
