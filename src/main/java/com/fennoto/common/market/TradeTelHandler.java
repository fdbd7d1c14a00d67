/*
 * Any message delivered here, whatever its what value, calls refreshList on the activity on this
 * handler's thread.
 */
package com.fennoto.common.market;

import android.os.Handler;
import android.os.Message;

/**
 * Redraws the phone list of TradeTelActivity.
 */
final class TradeTelHandler extends Handler {
	final TradeTelActivity activity;

	TradeTelHandler(TradeTelActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		activity.refreshList();
	}
}
