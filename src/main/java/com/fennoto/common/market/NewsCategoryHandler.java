/*
 * Main-thread handler that takes over the result of a category request. When the manager's
 * pendingRequest has state 1 and is a ListResult, it becomes categoryData, the slot is cleared,
 * and the categories are updated and drawn before the progress dialog closes. In every other case
 * the dialog is only closed if it is showing.
 */
package com.fennoto.common.market;

import static com.fennoto.common.market.feed.MarketConfig.isRunning;

import android.os.Handler;
import android.os.Message;

import com.fennoto.common.market.data.ListResult;

final class NewsCategoryHandler extends Handler {
	final NewsCategoryActivity activity;
	
	// <init>
	NewsCategoryHandler(
			final NewsCategoryActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(final Message message) {
		super.handleMessage(message);
		
		if (this.activity.manager.pendingRequest != null &&
				this.activity.manager.pendingRequest.state == 1) {
			if (this.activity.manager.pendingRequest instanceof ListResult) {
				// The shared MarketConfig.isRunning flag is raised while the result moves from
				// pendingRequest into categoryData, and lowered once the slot is cleared.
				isRunning = true;
				this.activity.categoryData
						= (ListResult) this.activity.manager.pendingRequest;
				
				this.activity.manager.pendingRequest = null;
				isRunning = false;
				
				// These run after the slot is cleared, so they work from categoryData alone.
				this.activity.updateCategories();
				this.activity.renderCategories();
				this.activity.progressDialog.dismiss();
			}
			
		} else {
			if (this.activity.progressDialog.isShowing()) {
				this.activity.progressDialog.dismiss();
			}
			
			if (!isRunning &&
					this.activity.manager.pendingRequest != null &&
					this.activity.manager.pendingRequest.state
							== 1) {
				this.activity.manager.pendingRequest = null;
			}
		}
	}
}
