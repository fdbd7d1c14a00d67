/*
 * Shows the detail records of one order as a table screen. onResume hides three switch menus and
 * reads the serialized order book and an index from the intent extras. createModel uses those two
 * fields to query the selected order's number. toRows turns the returned OrderDetailList into
 * display rows, fetching every stock name in one batched call. Row colours follow the order side:
 * "1", "2" or anything else.
 */
package com.fennoto.cis.trade;

import android.content.Intent;
import android.view.View;

import com.fennoto.cis.trade.protocol.TradeSession;
import com.fennoto.cis.trade.format.OrderFormatter;
import com.fennoto.cis.trade.model.ConditionOrder;
import com.fennoto.cis.trade.model.OrderBook;
import com.fennoto.cis.trade.model.OrderDetailEntry;
import com.fennoto.cis.trade.model.OrderDetailList;
import com.fennoto.cis.trade.model.OrderEntry;
import com.fennoto.cis.trade.model.OrderGroup;
import com.fennoto.cis.trade.service.TradeApi;
import com.fennoto.cis.trade.service.TradeConfig;
import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.market.InquiryActivity;
import com.fennoto.common.market.feed.MarketConfig;

public class OrderMultiDetailActivity extends DataTableTemplateActivity {
	/**
	 * Order list passed in the intent extra "model"; createModel only sends a query when this is
	 * an OrderGroup.
	 */
	protected OrderBook orderModel;
	/**
	 * Position in orderModel's items of the order whose details are shown, taken from the extra
	 * "index".
	 */
	protected int orderIndex;

	@Override
	protected final CharSequence[] getColumnTitles() {
		return this.resources.getTextArray(MarketConfig.getResourceId(this.resources,
				"cis_trade_orderdetail_titles", "array"));
	}

	@Override
	protected final String[] getColumnNames() {
		return null;
	}

	@Override
	protected final String[] getColumnKeys() {
		return null;
	}

	@Override
	protected final CharSequence[][] toRows(final OrderBook model) {
		CharSequence[][] rows = null;

		// Rows are built only when status is "1" and there is at least one record. Otherwise
		// null is returned.
		if (model != null && "1".equals(model.status)) {
			final int size = model.getItems().size();

			if (size != 0) {
				// Row width equals the number of resource titles. Indices up to 14 are written, so
				// the title array needs at least 15 entries; column 11 is never set and stays
				// null.
				rows = new CharSequence[size][this.getColumnTitles().length];

				if ((model != null) && (model instanceof OrderDetailList)) {
					final OrderDetailList detailList = (OrderDetailList) model;

					// Exchange code followed by stock code, used to look up the stock names
					String[] codes = new String[size];
					for (int i = 0; i < codes.length; i++) {
						// Each code is the one-letter exchange code followed by the stock code, so
						// market "HKG" with stock "12345" gives "E12345".
						codes[i] = new StringBuilder(String.valueOf(
								OrderMultiDetailActivity
										.toExchangeCode(((OrderDetailEntry) detailList.items
												.get(i)).market))).append(
								((OrderDetailEntry) detailList.items.get(i)).stockCode).toString();
					}
					// The returned names are read by the same index as codes, so the array needs
					// at least size entries, and each must be non-null for the equals check below.
					final String[] stockNames = ((TradeSession) TradeApi.getInstance(0)).queryNamesBatched(codes);

					for (int i = 0; i < size; i++) {
						OrderDetailEntry entry = (OrderDetailEntry) detailList.items.get(i);
						entry.stockName = stockNames[i];

						// An empty name falls back to the stock code, so the first column is never
						// blank while a code exists.
						rows[i][0] = (entry.stockName.equals("") ? entry.stockCode : entry.stockName);
						rows[i][1] = entry.orderNo;
						rows[i][2] = NumberUtils.formatNumberOrKeep(entry.quantity);
						rows[i][3] = OrderFormatter.formatStatus(
								this.resources, entry.status, entry.status);
						// Date and time are formatted separately and joined with one space.
						rows[i][4] = new StringBuilder(
								String.valueOf(TradeConfig.formatDate(entry.tradeDate)))
								.append(" ")
								.append(TradeConfig.formatTime(entry.tradeTime))
								.toString();
						rows[i][5] = OrderFormatter.formatSide(this.resources, entry.side,
								entry.side);
						// A price that fails to parse becomes 0.0 and is shown with three
						// decimals.
						rows[i][6] = NumberUtils.formatDecimal(
								NumberUtils.parseDoubleOrDefault(entry.price, 0.0), 3);
						rows[i][7] = NumberUtils.formatNumberOrKeep(entry.filledQuantity);
						rows[i][8] = NumberUtils.formatNumberOrKeep(entry.cancelledQuantity);
						// Column 9 is the global TradeConfig.orderType, the same for every row,
						// not a per-entry value.
						rows[i][9] = TradeConfig.orderType;
						rows[i][10] = entry.channel;
						rows[i][12] = entry.remark;
						rows[i][13] = OrderFormatter.formatMarket(this.resources,
								entry.market, entry.market);
						rows[i][14] = entry.stockCode;
					}
				}

			}
		}

		return rows;
	}

	@Override
	protected final int getRowCount() {
		return MarketConfig.getResourceId(this.resources, "inquiry_text", "string");
	}

	@Override
	protected final String getTopTitle() {
		return new StringBuilder(String.valueOf(this.resources.getString(MarketConfig
				.getResourceId(this.resources, "trade_orderdetail", "string"))))
				.append("[").append(TradeConfig.orderType).append("]")
				.toString();
	}

	@Override
	protected final void onRowsChanged() {
		// Any change of rows sends the user to the inquiry screen.
		Intent inquiry = new Intent();
		inquiry.setClass(this, InquiryActivity.class);
		// An existing inquiry screen is
		// brought forward instead of being stacked again.
		inquiry.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		this.startActivity(inquiry);
	}

	@Override
	protected final void onEnterPressed() {

	}

	@Override
	protected final void setColumnWidths(final int[] widths) {
		// Width choice by column index: 0 gets chineseWidth, 4 and 11 get chineseWidth2, 10 gets
		// chineseWidth3, and all others get digitWidth.
		for (int i = 0; i < widths.length; i++) {
			if (i == 0) {
				widths[i] = this.chineseWidth;
			} else if (i == 11) {
				widths[i] = chineseWidth2;
			} else if (i == 4) {
				widths[i] = chineseWidth2;
			} else if (i == 10) {
				widths[i] = chineseWidth3;
			} else {
				widths[i] = this.digitWidth;
			}
		}
	}

	@Override
	protected final int getItemColor(final Object item) {
		// The superclass colour is kept only for a null item. Any non-null item gets one of three
		// colours, and an item of another class has a null side, so it falls to the third colour.
		int color = super.getItemColor(item);

		if (item != null) {
			String type = null;

			if (item instanceof OrderEntry) {
				type = ((OrderEntry) item).side;
			} else if (item instanceof ConditionOrder) {
				type = ((ConditionOrder) item).side;
			} else if (item instanceof OrderDetailEntry) {
				type = ((OrderDetailEntry) item).side;
			}

			if ("1".equals(type)) {
				color = MarketConfig.getColorByType(this.resources,
						MarketConfig.sortMode, 0);
			} else if ("2".equals(type)) {
				color = MarketConfig.getColorByType(this.resources,
						MarketConfig.sortMode, 1);
			} else {
				color = MarketConfig.getColorByType(this.resources,
						MarketConfig.sortMode, 2);
			}
		}

		return color;
	}

	@Override
	protected final OrderBook createModel(final TradeApi api) {
		OrderBook obj = null;
		try {
			// Queries only when the model is an OrderGroup, and orderIndex must lie inside its
			// items. Any exception is printed and null is returned, the same as for a non-group
			// model.
			if ((this.orderModel != null)
					&& (this.orderModel instanceof OrderGroup)) {
				obj = api.queryAccount(((OrderEntry) ((OrderGroup) this.orderModel).items
						.get(this.orderIndex)).orderNo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return obj;
	}

	@Override
	public void onResume() {
		super.findViewById(MarketConfig.getResourceId(this.resources, "switchmenu3",
				"id")).setVisibility(View.GONE);
		super.findViewById(MarketConfig.getResourceId(this.resources, "switchmenu2",
				"id")).setVisibility(View.GONE);
		super.findViewById(MarketConfig.getResourceId(this.resources, "switchmenu",
				"id")).setVisibility(View.GONE);
		// getExtras() must be non-null here. A missing "model" leaves orderModel null, and a
		// missing "index" gives 0.
		this.orderModel = (OrderBook) this.getIntent().getExtras().getSerializable(
				"model");
		this.orderIndex = this.getIntent().getExtras().getInt("index");
		super.onResume();
	}
}
