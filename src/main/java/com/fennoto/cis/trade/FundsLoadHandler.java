/*
 * Runs on the handler's thread once the funds load is done and turns the loaded holdings into
 * table text, then reports status. Case 0 sets up both spinners, builds one row of 15 cells per
 * HoldingStock when selectedRecord has status "1" and items, hands the grid or null to dataTable,
 * closes the progress dialog, and then either repaints chartView or shows a status code through
 * TradeMessages.
 */
package com.fennoto.cis.trade;

import android.os.Handler;
import android.os.Message;

import com.fennoto.cis.trade.format.OrderFormatter;
import com.fennoto.cis.trade.model.HoldingStock;
import com.fennoto.common.common.util.NumberUtils;

final class FundsLoadHandler extends Handler {
	
	final FundsActivity activity;
	
	FundsLoadHandler(FundsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			FundsActivity.initDisabledSpinner(activity);
			FundsActivity.initCurrencyChoiceSpinner(activity);
			// Stays null unless the record loaded with status "1" and has items, so an empty or
			// failed load gives setCellTexts null.
			CharSequence[][] tabledata = (CharSequence[][])null;
			try {
				if (activity.selectedRecord != null &&
						"1".equals(activity.selectedRecord.status) && activity.selectedRecord.getItems().size() > 0) {
					int rows = activity.selectedRecord.getItems().size();
					// titles.length must be at least 15, since cells 0 to 14 are written below;
					// with fewer, the index error is caught and the partly filled grid is still
					// shown.
					int cols = activity.titles.length; 
					tabledata = new CharSequence[rows][cols];
					
					for (int i = 0; i < rows; i++) {
						HoldingStock holding = (HoldingStock)activity.selectedRecord.items.get(i);
						// a non-numeric code carries a prefix up to ';'
						try {
							Double.parseDouble(holding.stockCode);
						} catch (Exception e) {
							// With no ';' indexOf gives -1, so the substring starts at 0 and the
							// code is kept; "AB;12C" becomes "12C". The stripped code is written
							// back into the holding.
							holding.stockCode = holding.stockCode.substring(holding.stockCode.indexOf(";") + 1, holding.stockCode.length());
						}
						int j = 0;
						tabledata[i][j] = holding.stockName.equals("") ? holding.stockCode : holding.stockName; j++;
						// A currentPrice that parses to 0 falls back to closePrice, e.g. current
						// "" and close "4.5" shows 4.5.
						tabledata[i][j] = NumberUtils.formatDecimal(
								NumberUtils.parseDoubleOrDefault(holding.currentPrice, 0) == 0
										? NumberUtils.parseDoubleOrDefault(holding.closePrice, 0)
										: NumberUtils.parseDoubleOrDefault(holding.currentPrice, 0), 3); j++;
						
						tabledata[i][j] = NumberUtils.formatNumberOrKeep(holding.quantity); j++;
						tabledata[i][j] = NumberUtils.formatNumberOrKeep(holding.remainingQuantity); j++;
						tabledata[i][j] = NumberUtils.formatNumberOrKeep(holding.frozenQuantity); j++;
						tabledata[i][j] = NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(holding.averagePrice, 0), 3); j++;
						tabledata[i][j] = NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(holding.marketValue, 0), 3); j++;
						// A field that is empty or not numeric counts as 0, so the row shows
						// "0.0" here.
						if (NumberUtils.parseDoubleOrDefault(holding.remainingQuantity, 0) * NumberUtils.parseDoubleOrDefault(holding.averagePrice, 0) > 0)
							tabledata[i][j] = NumberUtils.formatDecimal(
									NumberUtils.parseDoubleOrDefault(holding.profitLoss, 0), 3); 
						else 
							tabledata[i][j] = "0.0";
						j++;
						
						tabledata[i][j] = NumberUtils.formatNumberOrKeep(holding.boughtQuantity); j++;
						tabledata[i][j] = NumberUtils.formatNumberOrKeep(holding.soldQuantity); j++;
						tabledata[i][j] = NumberUtils.formatNumberOrKeep(holding.pendingBuyQuantity); j++;
						tabledata[i][j] = NumberUtils.formatNumberOrKeep(holding.pendingSellQuantity); j++;
						tabledata[i][j] = NumberUtils.formatNumberOrKeep(holding.settledQuantity); j++;
						tabledata[i][j] = OrderFormatter.formatMarket(activity.resources, holding.exchange, holding.exchange); j++;
						tabledata[i][j] = holding.stockCode;
					}
				}
			} catch (Exception e) {
				// A failure while building rows is only logged; the steps below still run, so the
				// progress dialog closes and a status is shown.
				e.printStackTrace();
			}
			activity.dataTable.setCellTexts(tabledata);
			activity.dataTable.initUI2(false);
			
			if (activity.progressDialog != null)
				activity.progressDialog.dismiss();

			// A null record or account shows "-32". A null status passes like "1" here although
			// the table fills only for "1". The record is checked before the account, and the
			// chart repaints only when both pass.
			if (activity.selectedRecord == null)
				TradeMessages.showMessage(activity, "-32");
			else if (activity.selectedRecord.status == null || "1".equals(activity.selectedRecord.status)) {
				if (activity.account == null)
					TradeMessages.showMessage(activity, "-32");
				else if (activity.account.status == null || "1".equals(activity.account.status))
					activity.chartView.postInvalidate();
				else
					TradeMessages.showMessage(activity, activity.account.status);
			} else
				TradeMessages.showMessage(activity, activity.selectedRecord.status);
		}
	}
}
