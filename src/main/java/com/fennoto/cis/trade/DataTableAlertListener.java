/*
 * Handles a choice from the data table's alert menu. An item equal to the current row count
 * triggers onRowsChanged. The previous and next string resources move the selection through static
 * helpers, and other items are ignored.
 */
package com.fennoto.cis.trade;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

final class DataTableAlertListener implements MenuItemListener {
	final DataTableTemplateActivity activity;
	
	DataTableAlertListener(DataTableTemplateActivity activity) {
		this.activity = activity;
	}
	
	public final void onItemSelected(int item) {
		if (item == activity.getRowCount())
			activity.onRowsChanged();
		else if(item==MarketConfig.getResourceId(activity.resources, "menu_prev", "string"))
			DataTableTemplateActivity.selectPreviousRow(activity);
		else if(item==MarketConfig.getResourceId(activity.resources, "menu_next", "string"))
			DataTableTemplateActivity.selectNextRow(activity);
	}
}
