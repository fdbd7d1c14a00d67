/*
 * Routes detail-screen menu ids to an AbstractDetailTemplate: its own menu position triggers
 * onDataReady, and the previous and next string ids page backwards or forwards.
 */
package com.fennoto.cis.trade;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

final class AbstractDetailMenuListener implements MenuItemListener {
	final AbstractDetailTemplate	template;

	AbstractDetailMenuListener(AbstractDetailTemplate abstractdetailtemplate) {
		template = abstractdetailtemplate;
	}

	@Override
	public final void onItemSelected(int i) {
		// The template's position is tested before the resource ids, so it takes precedence;
		// unmatched ids do nothing.
		if (i == template.getMenuPosition())
			template.onDataReady();
		else if (i == MarketConfig.getResourceId(template.resources,
				"menu_prev", "string"))
			template.showPrevious();
		else if (i == MarketConfig.getResourceId(template.resources,
				"menu_next", "string"))
			template.showNext();
	}
}
