/*
 * Main-thread handler that decides where StartActivity goes next; the message content is ignored.
 * On a first run it shows the duty dialog. Otherwise, for the GTJ broker key on a rooted device,
 * it shows a warning whose OK leads to login and whose cancel exits. In every other case it opens
 * LoginActivity directly.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import android.view.View;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.feed.MarketConfig;

final class StartHandler extends Handler {
	final StartActivity activity;

	StartHandler(StartActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		if(activity.firstRun) {
			activity.showDutyDialog();
		}
		else {
			// broker_key is read from string resources; only the exact value GTJ leads to the root
			// check, and isRooted is not called for other values.
			String broker_key = activity.resources.getString(MarketConfig.getResourceId(activity.resources, "broker_key", "string"));
			if(broker_key.equals("GTJ") && QuoteService.isRooted()) {
				// OK goes to RootWarningLoginListener; the neutral Cancel button goes to
				// ExitAppListener, which ends the process.
				new AlertDialog.Builder(activity).setTitle(MarketConfig.getResourceId(activity.resources, "alert_info", "string")).setMessage(MarketConfig.getResourceId(activity.resources, "phone_root_warning", "string")).setPositiveButton(MarketConfig.getResourceId(activity.resources, "dialog_ok", "string"), new RootWarningLoginListener(this)).setNeutralButton(MarketConfig.getResourceId(activity.resources, "dialog_cancel", "string"), new ExitAppListener(this)).create().show();
			}
			else {
				Intent intent = new Intent();
				intent.setClass(this.activity, LoginActivity.class);
				// The progress label is still updated after finish().
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
				activity.finish();
				activity.progressLabel.setText(MarketConfig.getResourceId(activity.resources, "progress_loaded", "string"));
				activity.progressLabel.setPadding(0, 0, 0, 30);
				activity.progressBar.setVisibility(View.GONE);
				return;
			}
		}
	}
}
