/*
 * Handles the mail action list shown by MailAddressClickListener: choice 0 opens a mail app
 * through SENDTO on the address kept on ServiceActivity.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class MailActionListener implements DialogInterface.OnClickListener {
	final MailAddressClickListener listener;

	MailActionListener(MailAddressClickListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch(which) {
			// Other choices do nothing; the items dialog closes by itself after the click.
			case 0: {
				Uri uri = Uri.parse("mailto:" + listener.activity.mailAddress);
				Intent intent = new Intent("android.intent.action.SENDTO", uri);
				listener.activity.startActivity(intent);
			}
		}
	}
}
