/*
 * OK handler for StartHandler's rooted-device warning. It continues to the login screen the same
 * way StartHandler does on a normal start: it starts LoginActivity with CLEAR_TOP, finishes the
 * start activity and marks progress as loaded.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;
import android.content.Intent;

import android.view.View;
import com.fennoto.common.market.feed.MarketConfig;

final class RootWarningLoginListener implements DialogInterface.OnClickListener {
	final StartHandler listener;

	RootWarningLoginListener(StartHandler listener) {
		super();
		this.listener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		intent.setClass(listener.activity, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		listener.activity.startActivity(intent);
		listener.activity.finish();
		listener.activity.progressLabel.setText(MarketConfig.getResourceId(listener.activity.resources, "progress_loaded", "string"));
		listener.activity.progressLabel.setPadding(0, 0, 0, 30);
		listener.activity.progressBar.setVisibility(View.GONE);
	}
}
