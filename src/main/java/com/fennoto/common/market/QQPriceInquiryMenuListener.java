/*
 * Bottom-menu handler of the web quote screen; the selected id is compared with inquiry_text's
 * resource id.
 */
package com.fennoto.common.market;

import android.content.Intent;

import com.fennoto.common.market.feed.MarketConfig;

final class QQPriceInquiryMenuListener implements
		com.fennoto.common.common.component.MenuItemListener {

	final QQPriceWebView webView;
	
	QQPriceInquiryMenuListener(QQPriceWebView qqpricewebview){
		webView = qqpricewebview;
	}
	/**
	 * Only the inquiry item is handled. It opens the inquiry screen, reusing an existing instance
	 * in the task.
	 */
	public void onItemSelected(int i) {
		// The id is looked up from the screen's resources on each call; any other id does nothing.
		if (i == MarketConfig.getResourceId(webView.resources,
				"inquiry_text", "string")) {
			// 询价委托
			Intent intent = new Intent();
			intent.setClass(webView, InquiryActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			webView.startActivity(intent);
		}
	}
}
