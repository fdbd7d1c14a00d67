/*
 * Keeps each link followed in the web view loading in that same view; returning true tells WebView
 * the URL was handled.
 */
package com.fennoto.common.market;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class UrlOverrideClient extends WebViewClient {
	final QQPriceWebView webView;

	UrlOverrideClient(QQPriceWebView qqpricewebview) {
		webView = qqpricewebview;
	}

	public final boolean shouldOverrideUrlLoading(WebView webview, String s) {
		webview.loadUrl(s);
		return true;
	}
}
