/*
 * Routes ChoiceInput's bottom bar: choice, rank and index open their list screens, inquiry submits
 * the typed code, and back finishes the screen.
 */
package com.fennoto.common.market;

import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * Bottom menu of ChoiceInput. The inquiry item submits the typed code.
 */
final class MenuListener implements MenuItemListener {
	final ChoiceInput input;

	MenuListener(ChoiceInput choiceinput) {
		input = choiceinput;
	}

	public final void onItemSelected(int i) {
		Intent intent = new Intent();
		if(i == MarketConfig.getResourceId(input.appResources, "bottom_choice", "string"))
			intent.setClass(input, ChoiceList.class);
		else
		if(i == MarketConfig.getResourceId(input.appResources, "bottom_rank", "string"))
			intent.setClass(input, RankList.class);
		else
		if(i == MarketConfig.getResourceId(input.appResources, "bottom_index", "string"))
			intent.setClass(input, IndexList.class);
		else {
			// Inquiry and back act on this screen directly and return before any intent is
			// started; an unmatched id also returns here.
			if(i == MarketConfig.getResourceId(input.appResources, "bottom_inquiry", "string"))
				input.submitQuery();
			else
			if(i == MarketConfig.getResourceId(input.appResources, "bottom_back", "string"))
				input.goBackAndFinish(false);
			return;
		}
		// Only the three list branches reach this point, and each brings a running list screen
		// forward rather than stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		input.startActivity(intent);
	}
}
