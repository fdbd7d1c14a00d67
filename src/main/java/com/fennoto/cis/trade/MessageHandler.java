/*
 * Dispatches order-list work by what: 0 starts an OrderTableLoader thread, 1 dismisses
 * progressHelper when it is set, and 2 shows the error number in obj through TradeMessages; other
 * codes are ignored.
 */
package com.fennoto.cis.trade;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {

	final BuyOrSaleActivity activity;

	MessageHandler(BuyOrSaleActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 0:
				new Thread(new OrderTableLoader(this)).start();
				break;
			case 1:
				if (activity.progressHelper != null) {
					activity.progressHelper.dismiss();
				}
				break;
			case 2:
				String errorNo = (String) msg.obj;
				TradeMessages.showMessage(activity, errorNo);
				break;
			default:
				break;
		}
	}
}
