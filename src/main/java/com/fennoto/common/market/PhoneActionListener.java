/*
 * Handles the phone action list shown by PhoneNumberClickListener, using the cleaned number kept
 * on ServiceActivity. Choice 0 dials it directly; choice 1 saves it as a trade phone record, then
 * either opens TradeTelActivity or shows a short toast.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.fennoto.common.market.feed.MarketConfig;

final class PhoneActionListener implements DialogInterface.OnClickListener {
	final PhoneNumberClickListener listener;

	PhoneActionListener(PhoneNumberClickListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch(which) {
			case 0: {
				Intent callIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + listener.activity.phoneNumber));
				listener.activity.startActivity(callIntent);
				break;
			}
			case 1: {
				Intent tradeTelIntent = new Intent(listener.activity, TradeTelActivity.class);
				// The record is saved with id -1 and the app name as its name, before openTradeTel
				// decides what follows.
				new TradeTelActivity().saveRecord(-1, listener.activity.getResources().getString(MarketConfig.getResourceId(ServiceActivity.resources,"app_name","string")), listener.activity.phoneNumber);
				if(listener.activity.openTradeTel) {
					listener.activity.startActivity(tradeTelIntent);
				}
				else {
					// A duration of 0 is Toast.LENGTH_SHORT.
					Toast.makeText(listener.activity, MarketConfig.getResourceId(ServiceActivity.resources,"update_client_service_tel_success","string"), 0).show();
				}

				break;
			}
		}
	}
}
