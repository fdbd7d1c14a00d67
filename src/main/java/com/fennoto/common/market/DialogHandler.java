/*
 * Turns posted message codes into UI actions on the handler's thread. Message codes 1 and 2 open
 * the activity's busy dialog, and 3 shows a short network toast.
 */
package com.fennoto.common.market;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fennoto.common.market.feed.MarketConfig;

/**
 * What 1 (postRefresh) offers a refresh, 2 (postDialogRequest, obj = shouldStop) shows the busy
 * dialog, 3 (postNetworkError) tells that the network is down.
 */
final class DialogHandler extends Handler {
	final BaseActivity activity;

	DialogHandler(BaseActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		switch(message.what) {
		case 1:
			activity.showNetBusyDialog(activity, true);
			break;
		case 2:
			// obj must be a Boolean, and it is inverted: shouldStop true passes false to
			// showNetBusyDialog.
			activity.showNetBusyDialog(activity, !((Boolean) message.obj));
			break;
		case 3:
			Toast.makeText(activity, MarketConfig.getResourceId(activity.resources, "net_disconnect", "string"), Toast.LENGTH_SHORT).show();
			break;
		// Any other code is ignored.
		default:
			break;
		}
	}
}
