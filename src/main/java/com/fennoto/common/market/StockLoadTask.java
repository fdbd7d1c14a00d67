/*
 * Only posts an empty message 1 to the activity's uiHandler. The work then runs on that handler's
 * thread instead of the caller's.
 */
package com.fennoto.common.market;

/**
 * Fills the index ticker cells of the activity with the loaded quotes (uiHandler what 1).
 */
final class StockLoadTask implements Runnable {
	final BaseActivity activity;

	StockLoadTask(BaseActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.uiHandler.sendEmptyMessage(1);
	}
}
