/*
 * Click handler for menu buttons that matches the clicked view's id against ids looked up by
 * resource name. Choice, rank and index each bring their list activity to the front. The inquiry
 * button starts a quote load for "EHSI" instead.
 */
package com.fennoto.common.market;

import static com.fennoto.common.market.feed.MarketConfig.getResourceId;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

public final class MenuButtonClickListener implements View.OnClickListener {
	private Activity activity;
	
	public MenuButtonClickListener(final Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View button) {
		final int id = button.getId();
		
		final Intent intent = new Intent();
		
		final Resources resources = this.activity.getResources();
		// Ids are resolved by name through getResourceId on every click rather than through
		// generated constants.
		if (id
				== getResourceId(resources, "Menu_Choice", "id")) {
			intent.setClass(this.activity, ChoiceList.class);
			
		} else if (id
				== getResourceId(resources, "Menu_Rank", "id")) {
			intent.setClass(this.activity, RankList.class);
			
		} else if (id
				== getResourceId(resources, "Menu_Inquiry", "id")) {
			(new QuoteRequester()).loadQuote(
					this.activity, "EHSI", null, DetailTrend.class, false);
			
		} else if (id
				== getResourceId(resources, "Menu_Index", "id")) {
			intent.setClass(this.activity, IndexList.class);
		}
		
		// Only start the intent when a target activity was chosen above
		if (intent.getComponent() != null) {
			// REORDER_TO_FRONT brings an instance of the target already in the task to the front
			// instead of stacking a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			this.activity.startActivity(intent);
		}
	}
}
