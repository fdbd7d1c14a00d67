/*
 * Menu handler for moving through the news list from the detail screen. Previous and next set
 * currentIndex one away from selectedIndex and call loadSelectedNews, and back calls
 * goBackAndFinish(false). A step is refused with a short centred toast at either end of the list
 * or while a request is still pending.
 */
package com.fennoto.common.market;

import static com.fennoto.common.market.feed.MarketConfig.getResourceId;

import android.view.Gravity;
import android.widget.Toast;

import com.fennoto.common.common.component.MenuItemListener;

final class NewsDetailNavListener implements MenuItemListener {
	final NewsDetailActivity activity;
	
	// <init>
	NewsDetailNavListener(
			final NewsDetailActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void onItemSelected(final int resId) {
		if (resId == getResourceId(
				this.activity.resources,
				"prev_news",
				"string")) {
			// Example: with selectedIndex 0 the step is refused; with selectedIndex 3,
			// currentIndex becomes 2.
			if (this.activity.selectedIndex > 0 &&
					this.activity.manager.pendingRequest == null) {
				this.activity.currentIndex
						= this.activity.selectedIndex - 1;
				this.activity.loadSelectedNews();
			} else {
				final Toast toast = Toast.makeText(this.activity,
						getResourceId(this.activity.resources,
										"first_news_info",
										"string"),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			
		} else if (resId == getResourceId(
				this.activity.resources,
				"next_news",
				"string")) {
			// With 10 entries the bound is 9, so next works up to selectedIndex 8; an empty list
			// gives a bound of -1, which no non-negative index passes.
			if (this.activity.selectedIndex
							< this.activity.newsEntries.size() - 1 &&
					this.activity.manager.pendingRequest == null) {
				this.activity.currentIndex
						= this.activity.selectedIndex + 1;
				this.activity.loadSelectedNews();
			} else {
				final Toast toast = Toast.makeText(this.activity,
						getResourceId(this.activity.resources,
								"last_news_info",
								"string"),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else if (resId == getResourceId(
				this.activity.resources,
				"prev_back",
				"string")) {
			this.activity.goBackAndFinish(false);
		}
	}
}
