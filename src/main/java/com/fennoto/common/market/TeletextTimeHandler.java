/*
 * Whenever any message arrives, rewrites the activity's time view from getTimeText on the
 * handler's looper. The null check skips the update until the view exists.
 */
package com.fennoto.common.market;

import android.os.Handler;
import android.os.Message;

/**
 * Updates the US market time line of the teletext screen.
 */
final class TeletextTimeHandler extends Handler {
	final TeletextActivity activity;

	TeletextTimeHandler(TeletextActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		if (activity.timeView != null) {
			activity.timeView.setText(activity.getTimeText());
		}
	}
}
