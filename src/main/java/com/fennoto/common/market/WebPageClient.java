/*
 * Loads every requested URL into the same WebView and returns true, which tells WebView that the
 * app has handled the navigation itself.
 */
package com.fennoto.common.market;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps every link of the ADR/money-flow pages inside ADRWebView's own WebView.
 */
final class WebPageClient extends WebViewClient {
	final ADRWebView activity;

	WebPageClient(ADRWebView activity) {
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
