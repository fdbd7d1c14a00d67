package com.fennoto.common.market;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class NewsDetailWebChromeClient
		extends WebChromeClient {
	final NewsDetailActivity activity;
	
	// <init>
	NewsDetailWebChromeClient(
			final NewsDetailActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void onProgressChanged(final WebView view,
			final int newProgress) {
		// At 100 percent progress the dialog closes, when a progress dialog exists.
		if (newProgress == 100) {
			if (this.activity.progressDialog != null) {
				this.activity.progressDialog.dismiss();
			}
		}
	}
}
