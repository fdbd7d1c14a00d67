/*
 * Click handler for the "more" button: it disables the button, shows the activity's progress
 * dialog and then calls appendNextPage. The button stays disabled here, so a second tap cannot
 * start another page load.
 */
package com.fennoto.common.market;

import android.view.View;
import android.widget.Button;

/**
 * The "more" button under a news page: shows progress and asks for the next page.
 */
final class AppendButtonListener implements View.OnClickListener {
	final NewsListActivity activity;
	final Button button;

	AppendButtonListener(NewsListActivity activity, Button button) {
		this.activity = activity;
		this.button = button;
	}

	@Override
	public final void onClick(View v) {
		// Disabling before the load starts keeps a quick double tap from asking for the same page
		// twice.
		button.setEnabled(false);
		activity.progressDialog.show();
		activity.appendNextPage();
	}
}
