/*
 * Dispatches PriceDetail's menu items: the order screens, the K-line request, adding to the watch
 * list, news, the system list, the stock profile, back and the QQ price page. Each branch resolves
 * a resource id by name and compares it with the selected id; the first match wins, and an
 * unmatched id does nothing. Every branch reads its state from the PriceDetail given at
 * construction, mostly stockPrice.name as the code.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * Handles the detail screen's menu. Each index is matched against a string resource id looked up
 * by name.
 */
final class MenuItemListener implements com.fennoto.common.common.component.MenuItemListener
{

    /**
     * This is the screen whose fields every branch reads and which starts the next screens.
     */
    final PriceDetail detail;

    MenuItemListener(PriceDetail pricedetail)
    {
        detail = pricedetail;
    }

    public final void onItemSelected(int index)
    {
        // “买入”菜单
        if(index == MarketConfig.getResourceId(detail.resources, "menu_buy", "string"))
        {
        	// Buy is blocked only when the exchange code is CTS and the lock flag is set. Other
        	// exchanges always go to the order screen.
        	if("CTS".equals(MarketConfig.exchangeCode)
				&& MarketConfig.lockTriggered){
				// CTS账户锁定时显示锁定提示
				MarketConfig.showLockDialog();
			}else{
	        	// The order activity class is named in config. If it cannot be loaded, the item
	        	// only prints the stack trace.
	        	try
	            {
	                (new OrderLauncher()).launch(detail, Class.forName(MarketConfig.buyClassName), detail.stockPrice.name, "B");
	            }
	            catch(ClassNotFoundException classnotfoundexception)
	            {
	                // A missing class leaves the screen unchanged, and the user is shown nothing.
	                classnotfoundexception.printStackTrace();
	            }
			}
        } 
        // “卖出”菜单
        else if(index == MarketConfig.getResourceId(detail.resources, "menu_sell", "string"))
        {
        	// Same CTS lock test as Buy, checked afresh on each press.
        	if("CTS".equals(MarketConfig.exchangeCode)
				&& MarketConfig.lockTriggered){
				// CTS账户锁定时显示锁定提示
				MarketConfig.showLockDialog();
			}else{
	            // Same lock rule and class lookup as Buy, but with the sell class and side "S".
	            try
	            {
	                (new OrderLauncher()).launch(detail, Class.forName(MarketConfig.saleClassName), detail.stockPrice.name, "S");
	            }
	            catch(ClassNotFoundException classnotfoundexception1)
	            {
	                classnotfoundexception1.printStackTrace();
	            }
			}
        } 
        // “K线图”菜单
        else if(index == MarketConfig.getResourceId(detail.resources, "menu_kline", "string"))
        {
            // The progress dialog is shown and the window dimmed before the K-line request.
            // QuoteUpdateHandler dismisses the dialog when it handles the result or a failure.
            detail.progressDialog.show();
            detail.dimWindow();
            // requestKline starts the fetch; KlineLoadTask later signals requestHandler with the
            // bars, or cleans up after a timeout.
            PriceDetail.requestKline(detail);
        } 
        // “加自选”菜单
        else if(index == MarketConfig.getResourceId(detail.resources, "menu_add", "string"))
        {
            // Only the code is passed to QuoteService.addStock, with no name or accuracy.
            String s = detail.stockPrice.name;
            QuoteService.addStock(detail, s);
        } 
        // “新闻”菜单
        else if(index == MarketConfig.getResourceId(detail.resources, "stock_news", "string"))
        {
            Intent intent = new Intent();
            intent.setClass(detail, NewsMinesActivity.class);
            Bundle bundle = new Bundle();
            // The news screen receives the detail title under title and the code under code, the
            // same key StockSectionActivity gets the code under.
            bundle.putString("title", detail.title);
            bundle.putString("code", detail.stockPrice.name);
            intent.putExtras(bundle);
            // The flag brings an existing instance forward
            // instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            detail.startActivity(intent);
        } 
        // “系统”菜单
        else if(index == MarketConfig.getResourceId(detail.resources, "system_label", "string"))
        {
            // Items come from the "systemlist" array. SystemListClickListener acts on the
            // position, so the array order must match its cases.
            AlertDialog alertdialog = (new android.app.AlertDialog.Builder(detail)).setItems(MarketConfig.getResourceId(detail.resources, "systemlist", "array"), new SystemListClickListener(this)).show();
            // The window attributes are read after show(), so the dialog window already exists
            // when they are changed.
            WindowManager.LayoutParams layoutparams = alertdialog.getWindow().getAttributes();
            // With a dim amount of 0.001 FLAG_DIM_BEHIND stays set but the
            // background is barely darkened.
            layoutparams.dimAmount = 0.001F;
            alertdialog.getWindow().setAttributes(layoutparams);
            alertdialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } 
        // “个股”菜单
        else if(index == MarketConfig.getResourceId(detail.resources, "menu_stock", "string"))
        {
            Intent intent = new Intent();
            intent.setClass(detail, StockSectionActivity.class);
            Bundle bundle1 = new Bundle();
            // The profile screen gets the code, the display name and decimalDigits under accuracy,
            // the same key that KLineActivity reads.
            bundle1.putString("code", detail.stockPrice.name);
            bundle1.putString("name", detail.stockName);
            bundle1.putInt("accuracy", detail.decimalDigits);
            intent.putExtras(bundle1);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            detail.startActivity(intent);
        } 
        // “返回”菜单
        else if(index == MarketConfig.getResourceId(detail.resources, "bottom_back", "string"))
        {
            // false is passed through to goBackAndFinish, the same value that ChoiceInput's back
            // item uses.
            detail.goBackAndFinish(false);
        } 
        // QQ即时行情菜单
        else if(index == MarketConfig.getResourceId(detail.resources, "menu_qq_price", "string"))
        {
            Intent intent = new Intent();
            intent.setClass(detail, QQPriceWebView.class);
            Bundle bundle2 = new Bundle();
            // Passes the same extras as the teletext screen: quote, chart data and ids.
            bundle2.putSerializable("stockprice", detail.stockPrice);
            // stockPrice and timerGraphics travel as Serializable extras, so both must be
            // serializable when this item is chosen.
            bundle2.putSerializable("timergraphics", detail.timerGraphics);
            bundle2.putStringArray("ids", detail.stockIds);
            intent.putExtras(bundle2);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            detail.startActivity(intent);
        }
    }
}
