/*
 * Reloads the funds screen when the text of msg.obj is "push_funds" or "push_holding_stock"; any
 * other text is ignored.
 */
package com.fennoto.cis.trade;

import android.os.Handler;
import android.os.Message;

final class PushMessageHandler extends Handler {
	
	final FundsActivity activity;
	
	PushMessageHandler(FundsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		String pushMsg = msg.obj.toString();
		if ("push_funds".equals(pushMsg))
			activity.reload();
		else if ("push_holding_stock".equals(pushMsg))
			activity.reload();
	}
}
