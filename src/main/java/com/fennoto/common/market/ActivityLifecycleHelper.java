/*
 * Holds one app-wide Handler bound to the main looper, so messages posted from feed threads run on
 * the UI thread. register stores the activity last resumed, and handleMessage shows the update
 * alert on it. Only message 0 does anything; other codes are ignored.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fennoto.common.market.feed.MarketConfig;

/**
 * Keeps the activity on screen (register on resume); message 0, sent by the feed when the server
 * names a newer version, asks the user there to update.
 */
public final class ActivityLifecycleHelper extends Handler {
	private static ActivityLifecycleHelper instance;
	private Activity activity;

	private ActivityLifecycleHelper() {
		super(Looper.getMainLooper());
	}

	public static synchronized ActivityLifecycleHelper getInstance(Context context) {
		if(instance == null) {
			instance = new ActivityLifecycleHelper();
		}
		return instance;
	}

	public static void register(Activity activity) {
		getInstance(activity).activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		// Skipping a null or finishing activity avoids showing a dialog on a window that is going
		// away, which Android rejects with an exception.
		if(message.what == 0 && activity != null && !activity.isFinishing()) {
			new AlertDialog.Builder(activity).setTitle(MarketConfig.getResourceId(activity.getResources(), "alert_info", "string"))
							.setMessage(MarketConfig.getResourceId(activity.getResources(), "version_login_error", "string"))
							.setPositiveButton(MarketConfig.getResourceId(activity.getResources(), "dialog_ok", "string"), null).show();
		}
	}
}
