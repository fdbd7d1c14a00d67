/*
 * Android handler bound to an AbstractDetailTemplate: on message 1 it fills the template's value
 * views with its current item, skipping that when there is none, and then always dismisses the
 * progress dialog.
 */
package com.fennoto.cis.trade;

import android.os.Handler;
import android.os.Message;

final class DetailTemplateHandler extends Handler {
	final AbstractDetailTemplate template;

	DetailTemplateHandler(final AbstractDetailTemplate owner) {
		this.template = owner;
	}

	@Override
	public final void handleMessage(final Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			if (((AbstractDetailTemplate) template).currentItem != null) {
				template.fillValues(template.valueViews,
						((AbstractDetailTemplate) template).currentItem);
			}
			template.progressDialog.dismiss();
			break;
		}
	}
}
