/*
 * Handler that, for any message, dismisses the news detail progress dialog if one exists.
 */
package com.fennoto.common.market;

import android.os.Handler;
import android.os.Message;

final class NewsDetailHandler extends Handler {
	final NewsDetailActivity activity;
	
	// <init>
	NewsDetailHandler(
			final NewsDetailActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(final Message message) {
		if (this.activity.progressDialog != null) {
			this.activity.progressDialog.dismiss();
		}
	}
}
