/*
 * Worker body that builds the order list on the activity's DataTable. It first sets the header
 * style, row colours and column widths, then fetches trade records with the current refreshCount,
 * looks up names in one batch and fills columns 0 to 14. A status other than "1", or a missing or
 * empty list, is reported to progressHandler as what 2 with an error number in obj. Every run,
 * including one that throws, ends by sending what 1 to progressHandler.
 */
package com.fennoto.cis.trade;

import android.graphics.Color;
import android.os.Message;

import com.fennoto.cis.trade.model.OrderEntry;
import com.fennoto.cis.trade.protocol.TradeSession;
import com.fennoto.cis.trade.format.OrderFormatter;
import com.fennoto.cis.trade.service.TradeApi;
import com.fennoto.cis.trade.service.TradeConfig;
import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.common.component.DataTable;
import com.fennoto.common.market.feed.MarketConfig;

import java.lang.reflect.Array;

final class OrderTableLoader implements Runnable {

	final MessageHandler handler;

	OrderTableLoader(MessageHandler handler) {
		this.handler = handler;
	}

	public final void run() {
		try {
			handler.activity.dataTable = (DataTable) handler.activity.findViewById(
				MarketConfig.getResourceId(handler.activity.resources, "data_table", "id")
			);
			handler.activity.dataTable.setHeaderBackground(
				MarketConfig.getResourceId(handler.activity.resources, "tradetableheaderbg", "drawable")
			);
			handler.activity.dataTable.setHeaderTextColor(Color.parseColor("#000000"));
			handler.activity.dataTable.setOddRowBgColor(Color.parseColor("#dedfde"));
			handler.activity.dataTable.setEvenRowBgColor(Color.parseColor("#ffffff"));
			CharSequence[] titleOrder = handler.activity.resources.getTextArray(MarketConfig.getResourceId(handler.activity.resources, "cis_trade_orderlist_titles", "array"));
			handler.activity.dataTable.setHeaderTitles(titleOrder);
			// Column 0 takes width8Chinese, column 10 width12Chinese, column 14 width10Chinese and
			// every other column width9Chars; the number of columns follows the title array.
			int[] widths = new int[titleOrder.length];
			for (int i = 0; i < widths.length; i++) {
				if (i == 0) {
					widths[i] = handler.activity.width8Chinese;
				} else if (i == 10) {
					widths[i] = handler.activity.width12Chinese;
				} else if (i == 14) {
					widths[i] = handler.activity.width10Chinese;
				} else {
					widths[i] = handler.activity.width9Chars;
				}
			}
			handler.activity.dataTable.setColWidths(widths);
			// new int[1] is {0}, so column 0 is the only base column index.
			handler.activity.dataTable.setBaseColIndexes(new int[1]);

			// 获取委托记录
			handler.activity.orderList = handler.activity.tradeService.getTradeRecord(
				handler.activity.refreshCount
			);
			// refreshCount is reset once it has been read, so each value is used by a single
			// fetch.
			handler.activity.refreshCount = 0;
			// A status other than "1" is itself the error number passed on; a null list fails both
			// tests and is handled by the else branch.
			if (
				handler.activity.orderList != null &&
				!"1".equals(handler.activity.orderList.status)
			) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = handler.activity.orderList.status;
				handler.activity.progressHandler.sendMessage(msg);
			} else if (
				handler.activity.orderList != null &&
				handler.activity.orderList.items.size() > 0
			) {
				int entryCount = handler.activity.orderList.getItems().size();
				if (entryCount > 0) {
					int[] iArr = new int[2];
					iArr[0] = entryCount;
					iArr[1] = titleOrder.length;
					// Array.newInstance with {entryCount, titleOrder.length} builds a rectangular
					// CharSequence[entryCount][titleOrder.length] table.
					CharSequence[][] rows = (CharSequence[][]) Array.newInstance(
						CharSequence.class,
						iArr
					);
					String[] tokens = new String[entryCount];
					for (int i = 0; i < entryCount; i++) {
						// Each token is the exchange prefix of the market followed by the stock code.
						// names[n] is read back for token n.
						tokens[i] =
							TradeBaseActivity.toExchangeCode(((OrderEntry) handler.activity.orderList.items.get(i)).market) +
							((OrderEntry) handler.activity.orderList.items.get(i)).stockCode;
					}
					String[] names = ((TradeSession) TradeApi.getInstance(0)).queryNamesBatched(tokens);
					for (int n = 0; n < entryCount; n++) {
						OrderEntry order = (OrderEntry) handler.activity.orderList.items.get(n);
						order.stockName = names[n];
						// The name falls back to the code when it is null or empty. In index
						// order, the columns hold name, quantity, price, status, average price,
						// side, filled, order type, settled, time, order number, market, code,
						// reference and note. Prices show 3 decimals, and unparseable ones parse
						// to 0.
						rows[n][0] = (
							order.stockName != null && !order.stockName.equals("") ?
								order.stockName :
								order.stockCode
						);
						rows[n][2] = NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(order.price, 0.0), 3);
						rows[n][1] = NumberUtils.formatNumberOrKeep(order.quantity);
						rows[n][3] = OrderFormatter.formatStatus(handler.activity.resources, order.status, order.status);
						rows[n][5] = OrderFormatter.formatSide(handler.activity.resources, order.side, order.side);
						rows[n][4] = NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(order.averagePrice, 0.0), 3);
						rows[n][6] = NumberUtils.formatNumberOrKeep(order.filledQuantity);
						rows[n][8] = NumberUtils.formatNumberOrKeep(order.settledQuantity);
						rows[n][7] = OrderFormatter.formatOrderType(handler.activity.resources, order.orderType, order.orderType);
						rows[n][9] = TradeConfig.formatTime(order.time);
						rows[n][10] = order.orderNo;
						rows[n][11] = OrderFormatter.formatMarket(handler.activity.resources, order.market, order.market);
						rows[n][12] = order.stockCode;
						rows[n][13] = order.referenceNo;
						rows[n][14] = order.note;
					}
					handler.activity.dataTable.setCellTexts(rows);
					// Text colours come from getRowColors and from the static getRowBackgrounds
					// over the same list, the latter applied to scroll rows.
					int[] index = handler.activity.getRowColors(handler.activity.orderList);
					int[] states = BuyOrSaleActivity.getRowBackgrounds(handler.activity.orderList);
					handler.activity.dataTable.setScrollRowTextColors(states);
					handler.activity.dataTable.setRowTextColors(index);
				}
				// Set whenever the list has items; a row event calls loadSelectedOrder through
				// TableRefreshCallback.
				handler.activity.dataTable.setRowClickListener(
					new TableRefreshCallback(this)
				);
			} else {
				// The table is cleared and error "-32" is reported when the list is null, or when
				// its status is "1" but it is empty.
				handler.activity.dataTable.setCellTexts((CharSequence[][]) null);
				Message msg = new Message();
				msg.what = 2;
				msg.obj = "-32";
				handler.activity.progressHandler.sendMessage(msg);
			}
			handler.activity.dataTable.initUI2(true);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 隐藏委托列表的进度条
			handler.activity.progressHandler.sendEmptyMessage(1);
		}
	}
}
