/*
 * Shows one record of an order, trade, account-balance or cash list as labelled values, choosing
 * the layout from the integer "type" extra. onResume reads type before calling super.onResume.
 * getTitles, getTopTitle and fillValues all switch on it: types 1 to 4 and 6 are OrderEntry, 7
 * ConditionOrder, 8 AccountBalanceItem and 9 CashItem. fillValues writes formatted fields of the
 * current item into fixed label slots, and onDataReady calls refresh.
 */
package com.fennoto.cis.trade;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fennoto.cis.trade.format.OrderFormatter;
import com.fennoto.cis.trade.model.AccountBalanceItem;
import com.fennoto.cis.trade.model.CashItem;
import com.fennoto.cis.trade.model.ConditionOrder;
import com.fennoto.cis.trade.model.OrderEntry;
import com.fennoto.cis.trade.service.TradeConfig;
import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.market.feed.MarketConfig;

public class OrderDetailActivity extends DetailTemplateActivity {

    /**
     * Values outside 1 to 4 and 6 to 9 give null titles, an empty top title and no filled values.
     */
    private int type;

		@Override
		protected final void setupToolBar(ToolBar tb) {
        // Adds previous, next and back items in that order; OrderDetailMenuListener handles their
        // taps.
        tb.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "menu_prev", "string"),
					MarketConfig.getResourceId(resources, "menu_shangyi1", "drawable"),
					MarketConfig.getResourceId(resources, "menu_shangyi2", "drawable")));
        tb.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "menu_next", "string"),
					MarketConfig.getResourceId(resources, "menu_xiayi1", "drawable"),
					MarketConfig.getResourceId(resources, "menu_xiayi2", "drawable")));
        tb.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_menu_back", "string"),
					MarketConfig.getResourceId(resources, "menu_fanhui1", "drawable"),
					MarketConfig.getResourceId(resources, "menu_fanhui2","drawable")));

				tb.setListener(new OrderDetailMenuListener(this));
		}

    @Override
    protected final void fillValues(TextView[] labelViews, Object dataItem) {
				// An item whose class does not fit type is ignored; for example, an OrderEntry
				// with type 7 fills nothing.
				if (dataItem != null) {
					if (dataItem instanceof OrderEntry) {
						switch (type) {
							case 1:
							case 2:
							case 3:
							case 4:
							case 6:
								OrderEntry oe = (OrderEntry)dataItem;
								// An empty stock name falls back to the stock code.
								labelViews[0].setText(oe.stockName.equals("")?oe.stockCode:oe.stockName);
								// Unparsable numbers show as 0; prices use 3 decimal places and
								// quantities none.
								labelViews[1].setText(NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(oe.price, 0.0), 3));
								labelViews[2].setText(NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(oe.quantity, 0.0), 0));
								labelViews[3].setText(OrderFormatter.formatStatus(resources, oe.status, oe.status));
								labelViews[5].setText(OrderFormatter.formatSide(resources, oe.side, oe.side));
								labelViews[6].setText(NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(oe.averagePrice, 0.0), 3));
								labelViews[4].setText(NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(oe.filledQuantity, 0.0), 0));
								labelViews[8].setText(NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(oe.settledQuantity, 0.0), 0));
								labelViews[7].setText(OrderFormatter.formatOrderType(resources, oe.orderType, oe.orderType));
								// Only type 4 shows date and time together; the other order types
								// show the time alone.
								if (type == 4) {
									labelViews[9].setText(new StringBuilder(String.valueOf(TradeConfig.formatDate(oe.date))).append(" ").append(TradeConfig.formatTime(oe.time)).toString());
								} else {
									labelViews[9].setText(TradeConfig.formatTime(oe.time));
								}
								// Slots 10, 12, 13 and 14 are filled; slot 11 is left as it was.
								labelViews[10].setText(oe.orderNo);//orderNo
								labelViews[12].setText(oe.stockCode);//stockNo
								labelViews[13].setText(oe.referenceNo);//legalName
								labelViews[14].setText(oe.note);//timeInForce
								break;
						}
					} else if (dataItem instanceof ConditionOrder) {
						switch (type) {
							case 7:
								ConditionOrder co = (ConditionOrder)dataItem;
								// Slot 4 gets date and time joined by a space; slot 6 is not set.
								labelViews[4].setText(
									new StringBuilder(String.valueOf(TradeConfig.formatDate(co.date))).append(" ")
																						.append(TradeConfig.formatTime(co.time)).toString());
								labelViews[0].setText(co.stockName.equals("")?co.stockCode:co.stockName);
								labelViews[2].setText(NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(co.price, 0.0), 3));
								labelViews[3].setText(NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(co.quantity, 0.0), 0));
								labelViews[1].setText(OrderFormatter.formatSide(resources, co.side, co.side));
								labelViews[5].setText(co.orderNo);//orderNo
								labelViews[7].setText(co.stockCode);//stockNo
								break;
						}
					} else if (dataItem instanceof CashItem) {
						switch (type) {
							case 9:
								CashItem ci = (CashItem)dataItem;
								labelViews[1].setText(TradeConfig.formatDate(ci.tradeDate));
								labelViews[2].setText(TradeConfig.formatDate(ci.settleDate));
								labelViews[3].setText(TradeConfig.formatDate(ci.valueDate));
								labelViews[6].setText(ci.stockCode);
								labelViews[0].setText(ci.stockName.equals("")?ci.stockCode:ci.stockName);
								labelViews[4].setText(NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(ci.quantity, 0.0), 0));
								break;
						}
					} else if (dataItem instanceof AccountBalanceItem) {
						switch (type) {
							case 8:
								AccountBalanceItem abi = (AccountBalanceItem)dataItem;
								labelViews[0].setText(TradeConfig.formatDate(abi.tradeDate));
								labelViews[1].setText(TradeConfig.formatDate(abi.settleDate));
								labelViews[2].setText(TradeConfig.formatDate(abi.valueDate));
								// A positive amount gets the trade_cash_deposit label and a
								// negative one the trade_cash_draw label, both unsigned with 2
								// decimals. Zero or unparsable text shows 0.00, and -150.5 shows
								// as the draw label, a space, then 150.50.
								double amount = NumberUtils.parseDoubleOrDefault(abi.amount, 0.0);
								String s = "0.00";
								if(amount > 0){
									s = new StringBuilder(resources.getString(MarketConfig.getResourceId(resources, "trade_cash_deposit", "string"))).
										append(" ").append(NumberUtils.formatDecimal(Math.abs(amount), 2)).toString();
								}else if(amount < 0){
									s = new StringBuilder(resources.getString(MarketConfig.getResourceId(resources, "trade_cash_draw", "string"))).
										append(" ").append(NumberUtils.formatDecimal(Math.abs(amount), 2)).toString();
								}
								labelViews[3].setText(s);
								break;
						}
					}
				}
    }

    @Override
    protected final CharSequence[] getTitles() {
			CharSequence[] labels = null;
			switch (type) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 6:
					// All order types share one title array, matching the shared field layout in
					// fillValues.
					labels = resources.getTextArray(MarketConfig.getResourceId(resources, "cis_trade_orderlist_titles", "array"));
					break;
				case 9:
					labels = resources.getTextArray(MarketConfig.getResourceId(resources, "cis_trade_stockrecords_titles", "array"));
					break;
				case 7:
					labels = resources.getTextArray(MarketConfig.getResourceId(resources, "cis_trade_history_trade_titles", "array"));
					break;
				case 8:
					labels = resources.getTextArray(MarketConfig.getResourceId(resources, "cis_trade_cashlist_titles", "array"));
					break;
			}
      return labels;
    }

    @Override
    protected final void onDataReady() {
			refresh();
    }

    @Override
    protected final int getMenuPosition() {
      // Returns the resource id of the bottom_back string as the menu position.
      return MarketConfig.getResourceId(resources, "bottom_back", "string"); 
    }

    @Override
    protected final String getTopTitle() {
      // Each title appends TradeConfig.stockCode in brackets. Types 6 and 7 share the trade-detail
      // title, so type 6 uses the order field layout under a trade heading.
      String title = "";
			switch (type) {
				case 1:
				case 2:
				case 3:
				case 4:
					title = new StringBuilder(resources.getString(MarketConfig.getResourceId(resources, "trade_orderdetail", "string"))).
						append("[").append(TradeConfig.stockCode).append("]").toString();
					break;
				case 6:
				case 7:
					title = new StringBuilder(resources.getString(MarketConfig.getResourceId(resources, "trade_tradedetail", "string"))).
						append("[").append(TradeConfig.stockCode).append("]").toString();
					break;
				case 8:
					title = new StringBuilder(resources.getString(MarketConfig.getResourceId(resources, "trade_funds_history_detail", "string"))).
						append("[").append(TradeConfig.stockCode).append("]").toString();
					break;
				case 9:
					title = new StringBuilder(resources.getString(MarketConfig.getResourceId(resources, "trade_stock_history_detail", "string"))).
						append("[").append(TradeConfig.stockCode).append("]").toString();
					break;
				default:
					break;
			}
      return title;
    }

    @Override
    protected void onResume() {
      Intent intent = this.getIntent();
      Bundle bundle = intent.getExtras();
      // Set before super.onResume, so whatever the base resume runs already sees the new type.
      type = bundle.getInt("type");

			super.onResume();
    }
}
