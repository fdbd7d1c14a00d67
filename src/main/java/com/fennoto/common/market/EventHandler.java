/*
 * Routes negative state codes to the activity's failure callbacks on the handler's thread. Any
 * other message code is ignored.
 */
package com.fennoto.common.market;

import android.os.Handler;
import android.os.Message;

/**
 * Brings the network monitor's state codes (NetworkStateListener.onStateChanged) to the UI thread:
 * -1 network lost, -2 network back.
 */
final class EventHandler extends Handler {
	final BaseActivity activity;

	EventHandler(BaseActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		switch(message.what) {
		// -1 goes to onReceiveFailed, and -2 goes to onSendFailed.
		case -1:
			activity.onReceiveFailed();
			break;
		case -2:
			activity.onSendFailed();
			break;
		default:
			break;
		}
	}
}
