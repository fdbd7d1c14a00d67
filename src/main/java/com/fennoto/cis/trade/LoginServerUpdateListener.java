/*
 * Dialog button handler that updates the server list from resources, rebuilds LoginActivity's
 * server list with the application context, and then shows a long toast.
 */
package com.fennoto.cis.trade;

import android.content.DialogInterface;
import android.widget.Toast;

final class LoginServerUpdateListener implements DialogInterface.OnClickListener {
	final LoginActivity loginActivity;

	LoginServerUpdateListener(LoginActivity loginactivity) {
		loginActivity = loginactivity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		loginActivity.initInfo.updateServerList(loginActivity.resources);
		loginActivity.initServerList(loginActivity.resources,
				loginActivity.getApplicationContext());
		Toast.makeText(loginActivity, "\u66F4\u65B0\u670D\u52A1\u5668\u6210\u529F!",
				Toast.LENGTH_LONG).show();
	}
}
