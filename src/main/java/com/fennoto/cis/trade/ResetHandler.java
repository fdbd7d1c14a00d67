/*
 * In update mode, resets the order form to placeholders, clears the quote state, switches
 * pendingType to updateDataAction and reruns onResume; other types leave everything unchanged.
 */
package com.fennoto.cis.trade;

import android.os.Handler;
import android.os.Message;

final class ResetHandler extends Handler {

	final BuyOrSaleActivity activity;

	ResetHandler(BuyOrSaleActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);
		if (activity.updateAction.equals(activity.type)) {
			activity.pendingType = activity.updateDataAction;
			activity.codeEdit.setText("");
			activity.volumeEdit.setText("");
			activity.priceEdit.setText("");
			activity.nameText.setText("- -");
			activity.maxText.setText("- -");
			activity.totalText.setText("- -");
			activity.priceButton.setText(">");
			activity.clearQuoteFields();
			// requestStock with 0 is sent for the old code only when currentRequest exists, and
			// before it is cleared.
			if (activity.currentRequest != null) {
				activity.marketService.requestStock(
					activity.currentRequest.code,
					0,
					3
				);
				activity.currentRequest = null;
			}
			activity.quote = null;
			activity.quoteResponse = null;
			activity.onResume();
		}
	}
}
