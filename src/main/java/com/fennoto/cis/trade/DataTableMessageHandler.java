/*
 * Drives the data table's load cycle on the UI thread through three message codes. Code 2 starts
 * DataTableParseTask, which builds the model and rows and posts code 1. Code 1 pushes alignments,
 * widths and rows into the table and reports the model status. Code 0 opens a finished K-line
 * download in KLineActivity, and both codes 0 and 1 close the progress dialog when it exists.
 */
package com.fennoto.cis.trade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.KLineActivity;
import com.fennoto.common.market.MarketDataTableUITemplate;
import com.fennoto.common.market.data.BoardList;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;

final class DataTableMessageHandler extends Handler {
	final DataTableTemplateActivity activity;
	
	DataTableMessageHandler(DataTableTemplateActivity activity) {
		this.activity = activity;
	}
	
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			HistoryDownloader downloader = HistoryDownloader.getInstance(0);
			// hand a finished chart download over to the K-line screen
			if (downloader.pendingRequest != null && downloader.pendingRequest.state == 1 && (downloader.pendingRequest instanceof BoardList)) {
				activity.getColumnKeys();
				activity.getColumnNames();
				String[] stockInfo = MarketDataTableUITemplate.getDefaultStockInfo();
				String[] ids = {stockInfo[0]};
				// The title is built as name[market], e.g. a name and market label joined as
				// "X[Y]".
				String title = new StringBuilder(String.valueOf(stockInfo[1])).append("[").append(QuoteService.getMarketName(stockInfo[0])).append("]").toString();
				BoardList kline = (BoardList) downloader.pendingRequest;
				// The pending request is cleared before the chart starts, so a later code 0 cannot
				// open the same download again.
				downloader.pendingRequest = null;
				MarketConfig.isRunning = false;
				Intent intent = new Intent();
				intent.setClass(activity, KLineActivity.class);
				Bundle bundle = new Bundle();
				bundle.putStringArray("ids", ids);
				bundle.putString("title", title);
				bundle.putSerializable("kline", kline);
				bundle.putInt("accuracy", 3);
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				activity.startActivity(intent);
				// A screen still in its loading state finishes itself after handing off to the
				// chart.
				if (activity.loading)
					activity.finish();
			}
			if (activity.progressDialog != null)
				activity.progressDialog.dismiss();
			break;
		case 1:
			System.out.print("111endMSG_PARSE_VALUE_OVER");
			try {
				int[] aligns = activity.getAlignments();
				int[] widths = activity.columnWidths;
				if (activity.dataTable != null) {
					activity.dataTable.setBaseColIndexes(aligns);
					activity.dataTable.setColWidths(widths);
					activity.dataTable.setCellTexts(activity.rows);
					activity.dataTable.initUI2(false);
				}
				// status "1" counts as success. Any other code is shown as a message, and a
				// null model or an empty success shows message "-32".
				if (activity.model != null && !("1".equals(activity.model.status)))
					TradeMessages.showMessage(activity, activity.model.status);
				else {
					if (activity.model == null || activity.model.getItems().size() == 0)
						TradeMessages.showMessage(activity, "-32");
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				// After any failure the table is redrawn with null cell texts, which clears it.
				activity.dataTable.setCellTexts((CharSequence[][])null);
				activity.dataTable.initUI2(false);
			} finally {
				System.out.print("111endfinally");
				if (activity.progressDialog != null)
					activity.progressDialog.dismiss();
			}
			break;
		case 2:
			// Parsing runs off the UI thread, and its result returns to this handler as code 1.
			new Thread(new DataTableParseTask(this)).start();	
			break;
		}
	}
}
