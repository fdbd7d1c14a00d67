/*
 * Clears the table's model and rows and fetches the TradeApi instance. It posts code 2 from a
 * finally block, so parsing starts even if the fetch throws.
 */
package com.fennoto.cis.trade;

import com.fennoto.cis.trade.service.TradeApi;

final class DataTableReloadTask implements Runnable {
	final DataTableTemplateActivity activity;
	
	DataTableReloadTask(DataTableTemplateActivity activity) {
		this.activity = activity;
	}
	
	public final void run() {
		try {
			activity.model = null;
			activity.rows = null;
			activity.tradeService = TradeApi.getInstance(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			activity.uiHandler3.sendEmptyMessage(2);
		}
	}
}
