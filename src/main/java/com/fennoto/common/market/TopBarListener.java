/*
 * Reacts only to the trade_tel_handle_add id. It builds an AlertDialog list of four labels looked
 * up by resource name and hands the tapped choice to MenuActionListener.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * The "add" button of the phone list's top bar: offers customer service numbers, contacts, a new
 * entry or cancel.
 */
final class TopBarListener implements MenuItemListener {
	final TradeTelActivity activity;

	TopBarListener(TradeTelActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(int id) {
		if (id == MarketConfig.getResourceId(activity.resources, "trade_tel_handle_add", "string")) {
			// setItems reports the tapped position, so the dialog's item order is this array's
			// order. Moving a name here changes which index MenuActionListener receives for it.
			String[] names = { "trade_tel_guestservices", "trade_tel_selectcontact", "trade_tel_add", "trade_tel_cancel" };
			CharSequence[] items = new CharSequence[names.length];
			for (int i = 0; i < names.length; i++) {
				// Each name becomes a resource id through MarketConfig and then text through
				// textResources.
				items[i] = activity.textResources.getString(MarketConfig.getResourceId(activity.resources, names[i], "string"));
			}
			new AlertDialog.Builder(activity).setTitle(MarketConfig.getResourceId(activity.resources, "trade_tel_handle_clew", "string"))
					.setItems(items, new MenuActionListener(activity)).show();
		}
	}
}
