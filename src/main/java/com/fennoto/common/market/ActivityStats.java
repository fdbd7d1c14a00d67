/*
 * One main-looper Handler shared app-wide; record tracks the resumed activity and setState the
 * reported status, which starts at 0.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Keeps the activity on screen (record on resume) and the status the feed reports for the
 * logged-in server (reply 30004): status 0 (out of service) shows the busy dialog there.
 */
public final class ActivityStats extends Handler {
	private static ActivityStats instance;
	private Activity currentActivity;
	private int state;

	private ActivityStats() {
		super(Looper.getMainLooper());
	}

	public static synchronized ActivityStats getInstance(Context context) {
		if(instance == null) {
			instance = new ActivityStats();
		}
		return instance;
	}

	public static void record(Activity activity) {
		getInstance(activity).setCurrentActivity(activity);
	}

	public final Activity getCurrentActivity() {
		return currentActivity;
	}

	public final void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	public final void setState(int state) {
		this.state = state;
	}

	@Override
	public final void handleMessage(Message message) {
		// Any message triggers the check, whatever its what code; only state 0 with a BaseActivity
		// on screen shows the busy dialog, and since state starts at 0 this holds until setState
		// first runs.
		if(state == 0 && currentActivity instanceof BaseActivity) {
			((BaseActivity) currentActivity).postDialogRequest(true);
		}
	}
}
