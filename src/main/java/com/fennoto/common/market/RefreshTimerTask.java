/*
 * Posts message 0 to the teletext screen's refreshHandler from the Timer's thread, so the update
 * itself runs on the UI thread.
 */
package com.fennoto.common.market;

import java.util.TimerTask;

/**
 * 30 s tick of the teletext US time line.
 */
final class RefreshTimerTask extends TimerTask {
	final TeletextActivity activity;

	RefreshTimerTask(TeletextActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.refreshHandler.sendEmptyMessage(0);
	}
}
