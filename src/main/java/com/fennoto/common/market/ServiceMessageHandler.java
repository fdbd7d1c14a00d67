/*
 * Handler for ServiceActivity's worker results. Message 0 refreshes the list and closes the
 * progress dialog. Message 1 first empties the clientservices table, then does the same and shows
 * a success toast.
 */
package com.fennoto.common.market;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fennoto.common.market.feed.DatabaseHelperUtil;
import com.fennoto.common.market.feed.MarketConfig;

final class ServiceMessageHandler extends Handler {
	final ServiceActivity activity;

	ServiceMessageHandler(ServiceActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch(message.what) {
			case 0: {
				activity.refreshList();
				activity.progressDialog.dismiss();
				break;
			}
			case 1: {
				// The table is emptied before refreshList runs; other message codes are ignored.
				DatabaseHelperUtil.execSql("delete from clientservices");
				activity.refreshList();
				activity.progressDialog.dismiss();
				Toast.makeText(activity, MarketConfig.getResourceId(ServiceActivity.resources,"update_client_service_affirm_success","string"), 0).show();
				break;
			}
		}
	}
}
