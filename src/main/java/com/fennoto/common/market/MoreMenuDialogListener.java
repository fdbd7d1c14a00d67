/*
 * Click handler for a dialog list that maps item positions 0 to 6 to a screen. Positions 0, 4, 5
 * and 6 bring the parameter, service, duty and trade-phone activities to the front. Positions 1 to
 * 3 show the flow, login-tip and help dialogs, built on the template.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;
import android.content.Intent;

final class MoreMenuDialogListener implements DialogInterface.OnClickListener {
	final MarketDataTableUITemplate template;
	
	// <init>
	MoreMenuDialogListener(final MarketDataTableUITemplate template) {
		super();
		this.template = template;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// which is the item's position in the dialog's list, so changing the item order there
		// changes what each item opens; any other value does nothing.
		switch (which) {
		case 0:
			final Intent option = new Intent();
			option.setClass(this.template, ParameterActivity.class);
			option.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			this.template.startActivity(option);
			break;
		case 1:
			(new FlowDialog(this.template)).show();
			break;
		case 2:
			(new LoginTipDialog(this.template)).show();
			break;
		case 3:
			(new HelpDialog(this.template)).show();
			break;
		case 4:
			final Intent service = new Intent();
			service.setClass(this.template, ServiceActivity.class);
			service.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			this.template.startActivity(service);
			break;
		case 5:
			final Intent duty = new Intent();
			duty.setClass(this.template, DutyActivity.class);
			duty.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			this.template.startActivity(duty);
			break;
		case 6:
			final Intent tel = new Intent();
			tel.setClass(this.template, TradeTelActivity.class);
			tel.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			this.template.startActivity(tel);
			break;
		default:
			break;
		}
	}
}
