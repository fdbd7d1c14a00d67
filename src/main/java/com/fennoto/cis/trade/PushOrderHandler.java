/*
 * Shows progress when a message whose obj reads push_today_order arrives while the activity type
 * equals updateDataAction; all other messages are ignored.
 */
package com.fennoto.cis.trade;

import android.os.Handler;
import android.os.Message;

final class PushOrderHandler extends Handler {

	final BuyOrSaleActivity activity;

	PushOrderHandler(BuyOrSaleActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if ("push_today_order".equals(msg.obj.toString())) {
			if (activity.updateDataAction.equals(activity.type)) {
				activity.showProgress();
			}
		}
	}
}
