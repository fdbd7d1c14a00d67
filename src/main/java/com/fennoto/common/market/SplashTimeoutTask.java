/*
 * Timer task whose only job is to reset the shared static StartActivity.exitPressed flag to false
 * when it fires.
 */
package com.fennoto.common.market;

import java.util.TimerTask;

final class SplashTimeoutTask extends TimerTask {
	final StartActivity activity;

	SplashTimeoutTask(StartActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		StartActivity.exitPressed = false;
	}
}
