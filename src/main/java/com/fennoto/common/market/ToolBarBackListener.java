/*
 * Compares the selected id with the prev_back resource id from MarketConfig and, on a match, calls
 * goBackAndFinish(false) on the ChoiceInput. Any other id is ignored.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * Top bar of ChoiceInput: prev_back leaves the screen.
 */
final class ToolBarBackListener implements MenuItemListener {
	final ChoiceInput input;

	ToolBarBackListener(ChoiceInput choiceinput) {
		input = choiceinput;
	}

	public final void onItemSelected(int i) {
		if(i == MarketConfig.getResourceId(input.appResources, "prev_back", "string"))
			input.goBackAndFinish(false);
	}
}
