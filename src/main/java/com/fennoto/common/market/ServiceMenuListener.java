/*
 * Menu listener for ServiceActivity that reacts only to the update item. It asks for confirmation,
 * and on OK UpdateConfirmListener starts the refresh.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

final class ServiceMenuListener implements MenuItemListener {
	final ServiceActivity activity;

	ServiceMenuListener(ServiceActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(int itemId) {
		// Item ids are compared with the resource id of the menu_update string, so the update item
		// must carry that id; other ids are ignored.
		if(itemId == MarketConfig.getResourceId(ServiceActivity.resources,"menu_update","string")) {
			// Cancel has no listener and only closes the dialog.
			new AlertDialog.Builder(this.activity).setTitle(MarketConfig.getResourceId(ServiceActivity.resources,"update_client_service_affirm_message","string"))
			.setPositiveButton(MarketConfig.getResourceId(ServiceActivity.resources,"dialog_ok","string"),new UpdateConfirmListener(this)).setNegativeButton(MarketConfig.getResourceId(ServiceActivity.resources,"dialog_cancel","string"), null).show();
		}
	}
}
