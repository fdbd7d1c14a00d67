/*
 * Background thread that loads the funds data into FundsActivity fields and then signals the UI
 * thread. It gets the service for server index 0, fetches the account and the record for
 * activity.loading, refreshes holding quotes when the record's status is "1", converts each
 * pending entry's totalMarketValue by its exchangeRate, and only then posts message 0, the case
 * FundsLoadHandler reads these fields in.
 */
package com.fennoto.cis.trade;

import com.fennoto.cis.trade.model.Account;
import com.fennoto.cis.trade.service.TradeApi;
import com.fennoto.cis.trade.service.TradeConfig;
import com.fennoto.cis.trade.protocol.TradeSession;
import com.fennoto.common.common.util.NumberUtils;

final class FundsLoadThread extends Thread {
	final FundsActivity activity;
	
	FundsLoadThread(FundsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.tradeService = TradeApi.getInstance(0);
		activity.account = activity.tradeService.getQuoteInfo(activity.loading);
		activity.selectedRecord = activity.tradeService.getOrderById(activity.loading);
		if (activity.selectedRecord != null && "1".equals(activity.selectedRecord.status))
			activity.selectedRecord = ((TradeSession)activity.tradeService).refreshHoldingQuotes(activity.selectedRecord);
		// Divides the funds totalMarketValue by each pending entry's exchangeRate and stores the
		// result as text, e.g. 1000 / 0.5 stores "2000.0".
		for (int i = 0; i < TradeConfig.pendingList.size(); i++)
			((Account) TradeConfig.pendingList.get(i)).totalMarketValue = String.valueOf(
					NumberUtils.parseDoubleOrDefault(activity.account.totalMarketValue, 0d) / 
					NumberUtils.parseDoubleOrDefault(
							((Account) TradeConfig.pendingList.get(i)).exchangeRate, 0d));
				
		// Sent last, so every field written above is set before the handler reads it.
		activity.handler.sendEmptyMessage(0);
	}
}
