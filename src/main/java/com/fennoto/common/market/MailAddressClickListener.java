/*
 * Click listener for a mail address TextView: it stores the trimmed text in
 * ServiceActivity.mailAddress, then shows a titled item list whose choice MailActionListener
 * handles.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fennoto.common.market.feed.MarketConfig;

final class MailAddressClickListener implements View.OnClickListener {
	final ServiceActivity activity;

	MailAddressClickListener(ServiceActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Stored on the activity before the dialog opens, because MailActionListener reads it from
		// there when a choice is made.
		this.activity.mailAddress = ((TextView)view).getText().toString().trim();
		new AlertDialog.Builder(this.activity).setTitle(MarketConfig.getResourceId(ServiceActivity.resources,"trade_tel_handle_clew","string")).setItems(MarketConfig.getResourceId(ServiceActivity.resources,"update_client_service_mailto_handle","array"), new MailActionListener(this)).show();
	}
}
