/*
 * Builds the table's model and rows from tradeService off the UI thread, then posts code 1 to
 * uiHandler3. After an exception the rows are null, so the handler draws an empty table.
 */
package com.fennoto.cis.trade;

final class DataTableParseTask implements Runnable {
	final DataTableMessageHandler handler;
	
	DataTableParseTask(DataTableMessageHandler handler) {
		this.handler = handler;
	}
	
	public final void run() {
		try {
			handler.activity.model = handler.activity.createModel(handler.activity.tradeService);
			handler.activity.rows = handler.activity.toRows(handler.activity.model);
		} catch (Exception e) {
			e.printStackTrace();
			handler.activity.rows = null;
		} 
		handler.activity.uiHandler3.sendEmptyMessage(1);
		System.out.print("111endMSG_PARSE_VALUE_OVER");
	}
}
