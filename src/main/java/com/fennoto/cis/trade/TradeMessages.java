/*
 * Shows trade status to the user: codes "-202", "-8" and "-69" open a kick-out dialog, numeric
 * codes are turned into text by TradeErrorMessages, and other text is shown as is in a centered
 * toast. showError picks status or message from a response, and showMessage always uses the short
 * duration.
 */
package com.fennoto.cis.trade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.Toast;

import com.fennoto.cis.trade.model.TradeResponse;
import com.fennoto.cis.trade.service.TradeErrorMessages;
import com.fennoto.common.market.feed.MarketConfig;

public final class TradeMessages {
	/**
	 * Holds the last kick-out dialog so that a new one first dismisses it, leaving only one on
	 * screen.
	 */
	private static AlertDialog dialog;
	private static Resources resources;
	
	public static void showError(Activity context, TradeResponse response) {		
		// A null response shows "-32"; for the kick-out codes the status wins over any message, so
		// they always reach the dialog.
		if (response == null)
			showMessageWithDuration(context, "-32", true);
		else if (response.message == null || "-202".equals(response.status) ||
				"-8".equals(response.status) || "-69".equals(response.status))
			showMessageWithDuration(context, response.status, true);
		else
			showMessageWithDuration(context, response.message, true);
	}

	public static void showMessage(Activity context, String message) {
		showMessageWithDuration(context, message, true);
	}
	
	public static void showMessageWithDuration(Activity context, String message, boolean shortDuration) {
		resources = context.getResources();
		if (message == null || "".equals(message.trim()))
			return;
		// kick-out codes open a dialog that leads back to the main screen
		else if ("-202".equals(message) || "-8".equals(message) || "-69".equals(message)) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			// The back key is consumed by BackKeyDismissListener, so the only way out is the exit
			// button.
			dialog = new AlertDialog.Builder(context).setMessage(
					MarketConfig.getResourceId(resources, "trade_kickout_tips", "string"))
					
			.setPositiveButton(MarketConfig.getResourceId(resources, "exit_label", "string"), 
					new KickoutExitListener(context))
					
			.setOnKeyListener(new BackKeyDismissListener())
			.show();
		} else {
			// numeric messages are error codes and get translated
			try {
				// Only text that parses as an int is looked up, e.g. "-32"; other text throws, the
				// error is ignored and the text is shown unchanged.
				Integer.parseInt(message);
				message = TradeErrorMessages.getInstance().getMessage(message);
			} catch (Exception e) {}
			Toast toast = Toast.makeText(context, message, 
					shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}
