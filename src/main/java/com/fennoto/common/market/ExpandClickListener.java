/*
 * Forwards a click on the teletext screen's expand button to TeletextActivity.toggleFullView for
 * the activity given at construction.
 */
package com.fennoto.common.market;

import android.view.View;

/**
 * Expand button of the teletext screen: switches to the full broker queue view.
 */
final class ExpandClickListener implements View.OnClickListener {
	final TeletextActivity activity;

	ExpandClickListener(TeletextActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		TeletextActivity.toggleFullView(activity);
	}
}
