/*
 * Click listener for a phone number TextView: it cleans the shown text into
 * ServiceActivity.phoneNumber, then shows an action list handled by PhoneActionListener.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.market.feed.MarketConfig;

final class PhoneNumberClickListener implements View.OnClickListener {
	final ServiceActivity activity;

	PhoneNumberClickListener(ServiceActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.phoneNumber = ((TextView)view).getText().toString();
		this.activity.phoneNumber = StringUtil.removeBlanks(this.activity.phoneNumber);
		// Each separator is stripped in turn; e.g. "(021)555-1234" becomes "0215551234". The
		// indexOf checks only skip replaceAll when the character is absent.
		if(this.activity.phoneNumber.indexOf("-") != -1) {
			this.activity.phoneNumber = this.activity.phoneNumber.replaceAll("-", "");
		}

		if(this.activity.phoneNumber.indexOf("(") != -1) {
			// replaceAll takes a regex, so the parentheses must be escaped; the hyphen above needs
			// no escape.
			this.activity.phoneNumber = this.activity.phoneNumber.replaceAll("\\(", "");
		}

		if(this.activity.phoneNumber.indexOf(")") != -1) {
			this.activity.phoneNumber = this.activity.phoneNumber.replaceAll("\\)", "");
		}

		new AlertDialog.Builder(this.activity).setTitle(MarketConfig.getResourceId(ServiceActivity.resources,"trade_tel_handle_clew","string")).setItems(MarketConfig.getResourceId(ServiceActivity.resources,"update_client_service_tel_handle","array"), new PhoneActionListener(this)).show();
	}
}
