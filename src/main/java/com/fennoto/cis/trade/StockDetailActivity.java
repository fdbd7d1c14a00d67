/*
 * Detail screen for one holding, built on DetailTemplateActivity. getTitles supplies the label
 * array, and fillValues writes 15 formatted values into the matching views. setupToolBar adds
 * previous, next, sell and back items, handled by StockDetailMenuListener. openSellOrder opens the
 * order screen with type "S" and the shown record's stock code. onDataReady leaves the screen via
 * goBackAndFinish.
 */
package com.fennoto.cis.trade;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fennoto.cis.trade.format.OrderFormatter;
import com.fennoto.cis.trade.model.HoldingStock;
import com.fennoto.cis.trade.service.TradeConfig;
import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.market.feed.MarketConfig;

public class StockDetailActivity extends DetailTemplateActivity {
	/**
	 * Last HoldingStock passed to fillValues.
	 */
	HoldingStock stockDetail;

	// Opens the order screen to sell the currently shown stock
	static void openSellOrder(StockDetailActivity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, BuyOrSaleActivity.class);
		Bundle bundle = new Bundle();
		// The stock code is passed only when records exist, and index must lie inside them.
		// Without it the order screen receives only type "S".
		if (activity.orderBook != null && activity.orderBook.getItems().size() > 0) {
			bundle.putSerializable("stockCode",
					((HoldingStock) activity.orderBook.getItems().get(activity.index)).stockCode);
		}
		bundle.putSerializable("type", "S");
		intent.putExtras(bundle);
		// An existing order screen is brought forward rather than a new one stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent);
	}

	@Override
	protected final CharSequence[] getTitles() {
		// The order of this array must match the value indices written in fillValues.
		return this.resources.getStringArray(MarketConfig.getResourceId(this.resources,"cis_trade_stock_titles", "array"));
	}

	@Override
	protected final void setupToolBar(final ToolBar toolBar) {
		toolBar.addItem(new MenuItemData(
				MarketConfig.getResourceId(this.resources, "menu_prev", "string"),
				MarketConfig.getResourceId(this.resources, "menu_shangyi1", "drawable"), 
				MarketConfig.getResourceId(this.resources, "menu_shangyi2", "drawable")));
		toolBar.addItem(new MenuItemData(
				MarketConfig.getResourceId(this.resources, "menu_next", "string"),
				MarketConfig.getResourceId(this.resources, "menu_xiayi1", "drawable"), 
				MarketConfig.getResourceId(this.resources, "menu_xiayi2", "drawable")));
		toolBar.addItem(new MenuItemData(
				MarketConfig.getResourceId(this.resources, "menu_sell", "string"),
				MarketConfig.getResourceId(this.resources, "menu_maichu", "drawable"), 
				MarketConfig.getResourceId(this.resources, "menu_maichu", "drawable")));
		toolBar.addItem(new MenuItemData(
				MarketConfig.getResourceId(this.resources, "bottom_menu_back", "string"), 
				MarketConfig.getResourceId(this.resources, "menu_fanhui1", "drawable"),
				MarketConfig.getResourceId(this.resources, "menu_fanhui2", "drawable")));
		toolBar.setListener(new StockDetailMenuListener(this));
	}

	@Override
	protected final int getMenuPosition() {
		return MarketConfig.getResourceId(this.resources, "bottom_back", "string");
	}

	@Override
	protected final String getTopTitle() {
		return new StringBuilder(String.valueOf(this.resources.getString(MarketConfig
				.getResourceId(this.resources, "trade_stock_detail", "string" )))).append("[").append(TradeConfig.stockCode).append("]").toString();
	}

	@Override
	protected final void fillValues(final TextView[] valueViews, final Object obj) {
		// A null item, or one that is not a HoldingStock, leaves the views as they were.
		// valueViews needs at least 15 entries, in the order of cis_trade_stock_titles.
		if (obj != null && (obj instanceof HoldingStock)) {
            stockDetail = (HoldingStock) obj;

            // Populate text views with formatted stock details
            valueViews[0].setText(stockDetail.stockName.equals("") ? stockDetail.stockCode : stockDetail.stockName);
            // Prices and amounts use three decimals, quantities none. A field that fails to parse
            // becomes 0.0, so it is shown as zero rather than left blank.
            valueViews[1].setText(NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(stockDetail.currentPrice, 0.0), 3));
            valueViews[2].setText(NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(stockDetail.quantity, 0.0), 0));
            valueViews[3].setText(NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(stockDetail.remainingQuantity, 0.0), 0));
            valueViews[4].setText(NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(stockDetail.frozenQuantity, 0.0), 0));
            valueViews[5].setText(NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(stockDetail.averagePrice, 0.0), 3));
            valueViews[6].setText(NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(stockDetail.marketValue, 0.0), 3));
            valueViews[7].setText(NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(stockDetail.profitLoss, 0.0), 3));
            valueViews[8].setText(NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(stockDetail.boughtQuantity, 0.0), 0));
            valueViews[9].setText(NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(stockDetail.soldQuantity, 0.0), 0));
            valueViews[10].setText(NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(stockDetail.pendingBuyQuantity, 0.0), 0));
            valueViews[11].setText(NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(stockDetail.pendingSellQuantity, 0.0), 0));
            valueViews[12].setText(NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(stockDetail.settledQuantity, 0.0), 0));
            valueViews[13].setText(OrderFormatter.formatMarket(this.resources, stockDetail.exchange, stockDetail.exchange));
            valueViews[14].setText(stockDetail.stockCode);
        }
	}

	@Override
	protected final void bindTouchListener() {
		super.bindTouchListener();
	}

	@Override
	protected final void onDataReady() {
		// Once data is ready this screen closes itself.
		this.goBackAndFinish(false);
	}
}
