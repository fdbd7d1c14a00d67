/*
 * Handles menu picks for a market table template by comparing the chosen string resource id
 * against ids looked up by name. Buy and sell load an order screen class named in MarketConfig and
 * launch it with the first element of the selected stock array and side "B" or "S". On the "CTS"
 * exchange a set lockTriggered shows the lock dialog instead. The other items call template
 * methods: remove a favourite, open trend, K-line or chart pages, add a stock, or show the system
 * list.
 */
package com.fennoto.common.market;

import static com.fennoto.common.market.feed.MarketConfig.getResourceId;

import android.content.Intent;
import android.util.Log;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.feed.MarketConfig;

final class MenuClickListener implements MenuItemListener {
	final MarketDataTableUITemplate template;
	
	// <init>
	MenuClickListener(final MarketDataTableUITemplate template) {
		super();
		this.template = template;
	}
	
	@Override
	public final void onItemSelected(final int resId) {
		try {
			if (resId
					== getResourceId(template.resources, "menu_buy", "string")) {

				// Only the "CTS" exchange checks the lock; with any other exchange code, or a null
				// one, the order screen opens directly.
				if (MarketConfig.exchangeCode != null
						&& MarketConfig.exchangeCode.equals("CTS")) {
					if (MarketConfig.lockTriggered) {
						MarketConfig.showLockDialog();
					} else {
						try {
							// A null selection means no stock is chosen, so no order screen is
							// launched.
							final String[] symbol = template.getSelectedStock();
							if (symbol != null) {
								// The class is loaded by name from buyClassName; if it cannot be
								// found, the trace is printed and nothing opens.
								OrderLauncher.launch(
										template,
										Class.forName(
												MarketConfig.buyClassName),
										symbol[0],
										"B");
							}
						} catch (ClassNotFoundException ex) {
							ex.printStackTrace();
						}
					}
				} else {
					try {
						final String[] symbol = template.getSelectedStock();
						if (symbol != null) {
							OrderLauncher.launch(
									template,
									Class.forName(MarketConfig.buyClassName),
									symbol[0],
									"B");
						}
					} catch (final ClassNotFoundException ex) {
						ex.printStackTrace();
					}
				}
				
			} else if (resId
					== getResourceId(template.resources, "menu_sell", "string")) {
				
				// Same flow as buy, but with saleClassName and side "S".
				if (MarketConfig.exchangeCode != null
						&& MarketConfig.exchangeCode.equals("CTS")) {
					if (MarketConfig.lockTriggered) {
						MarketConfig.showLockDialog();
					} else {
						try {
							final String[] symbol = template.getSelectedStock();
							if (symbol != null) {
								OrderLauncher.launch(
										template,
										Class.forName(
												MarketConfig.saleClassName),
										symbol[0],
										"S");
							}
						} catch (ClassNotFoundException ex) {
							ex.printStackTrace();
						}
					}
				} else {
					try {
						final String[] symbol = template.getSelectedStock();
						if (symbol != null) {
							OrderLauncher.launch(
									template,
									Class.forName(MarketConfig.saleClassName),
									symbol[0],
									"S");
						}
					} catch (final ClassNotFoundException ex) {
						ex.printStackTrace();
					}
				}
				
			} else if (resId
					== getResourceId(template.resources, "menu_del", "string")) {
				template.removeFavorite();
				
				// Only a ChoiceList reloads right after the removal; other templates keep their
				// current rows.
				if (template instanceof ChoiceList) {
					template.reloadData();
				}
				
			} else if (resId
					== getResourceId(template.resources, "menu_trend", "string")) {
				template.openTrendPage();
				
			} else if (resId
					== getResourceId(template.resources,
										"menu_kline",
										"string")) {
				template.forwardToKLine(3, false);
				
			} else if (resId == getResourceId(
					template.resources, "menu_detail", "string")) {
				template.openChartWithTitle(false);
				
			} else if (resId
					== getResourceId(template.resources, "menu_add", "string")) {
				
				// On a ChoiceList, menu_add opens InquiryActivity with isAdd=true and flags the
				// list to reload on return. On other templates the selected code is added.
				if (template instanceof ChoiceList) {
					final Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.setClass(template, InquiryActivity.class);
					intent.putExtra("isAdd", true);
					template.startActivity(intent);
					
					template.markNeedsReload();
				} else {
					// Uses element 0 of the selected stock array as the code; a null selection
					// throws here and ends in the catch below.
					QuoteService.addStock(template, template.getSelectedStock()[0]);
				}
				
			} else if (resId
					== getResourceId(
							template.resources, "system_label", "string")) {
				template.showSystemListDialog();
				// The reload flag is set as soon as the dialog is shown, not when it closes.
				template.markNeedsReload();
				
			} else {
				getResourceId(template.resources, "menu_stock", "string");
			}
		} catch (final Exception ex) {
			Log.e(template.logTag,
					"onTabClick() stringResourceID=" + resId + "->" + ex);
		}
	}
}
