/*
 * Handles ADRWebView's bottom menu: refresh reloads the page through a JavaScript URL, previous
 * and next move through the web view history, and back leaves. After every selection, matched or
 * not, it sets the icons of bar items 1 and 2 from canGoBack and canGoForward and redraws the bar.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

final class WebBottomMenuListener implements MenuItemListener
{
	final ADRWebView webView;
	
	WebBottomMenuListener(ADRWebView adrwebview)
	{
		webView = adrwebview;
	}

    public final void onItemSelected(int i)
    {
        // The reload runs as script inside the current page.
        if(i == MarketConfig.getResourceId(webView.resources, "bottom_refresh", "string"))
            webView.webView.loadUrl("javascript:window.location.reload( true )");
        else
        if(i == MarketConfig.getResourceId(webView.resources, "prev_page", "string"))
            webView.webView.goBack();
        else
        if(i == MarketConfig.getResourceId(webView.resources, "next_page", "string"))
            webView.webView.goForward();
        else
        if(i == MarketConfig.getResourceId(webView.resources, "bottom_back", "string"))
            webView.goBackAndFinish(false);
        // Swap the back/forward icons depending on the navigation history
        if(webView.webView.canGoBack())
            ((MenuItemData)webView.bottomBar.getItems().get(1)).setImageRes(MarketConfig.getResourceId(webView.resources, "menu_shangyi2", "drawable"));
        else
            ((MenuItemData)webView.bottomBar.getItems().get(1)).setImageRes(MarketConfig.getResourceId(webView.resources, "menu_shangyi1", "drawable"));
        // Item 2 gets the menu_xiayi2 icon when forward navigation is possible and menu_xiayi1
        // otherwise.
        if(webView.webView.canGoForward())
            ((MenuItemData)webView.bottomBar.getItems().get(2)).setImageRes(MarketConfig.getResourceId(webView.resources, "menu_xiayi2", "drawable"));
        else
            ((MenuItemData)webView.bottomBar.getItems().get(2)).setImageRes(MarketConfig.getResourceId(webView.resources, "menu_xiayi1", "drawable"));
        // Redraws the bar so the changed icons appear.
        webView.bottomBar.invalidate();
    }
}
