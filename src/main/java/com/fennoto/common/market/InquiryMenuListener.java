/*
 * Menu listener that opens InquiryActivity from the web view when the chosen item id equals the
 * inquiry_text string resource id; any other item is ignored.
 */
package com.fennoto.common.market;

import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

final class InquiryMenuListener implements MenuItemListener {
	
	final ADRWebView webView;
	
	
	InquiryMenuListener(ADRWebView webView){
		this.webView=webView;
	}

	@Override
	public final void onItemSelected(int itemId) {
		if(itemId == MarketConfig.getResourceId(webView.resources, "inquiry_text", "string")){
			Intent intent = new Intent();
			intent.setClass(webView, InquiryActivity.class);
			// 若查询画面已存在，则将其移到最前面，不新建
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			webView.startActivity(intent);
		}
		
	}

}
