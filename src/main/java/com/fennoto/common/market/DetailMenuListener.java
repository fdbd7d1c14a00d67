/*
 * Dispatches the main DetailList menu, reading the current code from detailList.trade.name in most
 * branches. Buy and sell open order screens whose classes are named in MarketConfig. The K-line
 * item shows the loading dialog and starts a history load. Other items add the stock or open news,
 * section and web price screens. The system item pops a list dialog whose picks go to
 * DetailSystemMenuListener. Ids that match no entry are ignored.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.data.ExtendedResult;
import com.fennoto.common.market.data.SearchPage;
import com.fennoto.common.market.feed.MarketConfig;

final class DetailMenuListener implements MenuItemListener
{
    final DetailList detailList;

    DetailMenuListener(DetailList list)
    {
        this.detailList = list;
    }

    @Override
    public final void onItemSelected(int id)
    {
        if (id == MarketConfig.getResourceId(detailList.resources,
                "menu_buy", "string"))
        {
            // When exchangeCode is "CTS" and lockTriggered is set, the lock dialog is shown
            // instead of an order screen.
            if ("CTS".equals(MarketConfig.exchangeCode) && MarketConfig.lockTriggered)
                MarketConfig.showLockDialog();
            else
                try
                {
                    // The buy activity is found by class name at run time. If buyClassName names
                    // no class, the exception is only printed and nothing opens. "B" is passed as
                    // the side for a buy.
                    OrderLauncher.launch(detailList,
                            Class.forName(MarketConfig.buyClassName),
                            detailList.trade.name, "B");
                }
                catch (ClassNotFoundException e)
                {
                    e.printStackTrace();
                }
        }
        else if (id == MarketConfig.getResourceId(detailList.resources,
                "menu_sell", "string"))
        {
            if ("CTS".equals(MarketConfig.exchangeCode) && MarketConfig.lockTriggered)
                MarketConfig.showLockDialog();
            else
                try
                {
                    // The same run-time lookup as the buy branch, using saleClassName with side
                    // "S".
                    OrderLauncher.launch(detailList,
                            Class.forName(MarketConfig.saleClassName),
                            detailList.trade.name, "S");
                }
                catch (ClassNotFoundException e)
                {
                    e.printStackTrace();
                }
        }
        else if (id == MarketConfig.getResourceId(detailList.resources,
                "menu_kline", "string"))
        {
            // The loading dialog and dimming are set before startHistoryLoad runs, so the screen
            // shows as busy from the moment of the tap.
            detailList.loadingDialog.show();
            detailList.dimWindow();

            DetailList.startHistoryLoad(detailList);
        }
        else if (id == MarketConfig.getResourceId(detailList.resources,
                "menu_add", "string"))
        {
            String code = detailList.trade.name;

            QuoteService.addStock(detailList, code);
        }
        else if (id == MarketConfig.getResourceId(detailList.resources, 
                "stock_news", "string"))
        {
            Intent intent = new Intent();
            
            intent.setClass(detailList, NewsMinesActivity.class);
           
            Bundle bundle = new Bundle();
            
            // title is the name with the market name in brackets, as DetailRefreshTask builds it,
            // while the section screen below receives displayTitle instead.
            bundle.putString("title", detailList.title);
            bundle.putString("code", detailList.trade.name);
            
            intent.putExtras(bundle);
            
            detailList.startActivity(intent);
        }
        else if (id == MarketConfig.getResourceId(detailList.resources, 
                "system_label", "string"))
        {
          // The dialog items come from the "systemlist" array resource. Their positions map to the
          // cases in DetailSystemMenuListener, so reordering the array changes what each item
          // opens.
          AlertDialog dialog = new AlertDialog.Builder(detailList)
                  .setItems(MarketConfig.getResourceId(detailList.resources, 
                          "systemlist", "array"), 
                          new DetailSystemMenuListener(this))
                  .show();  
            // The window attributes are changed after show, when the dialog has a window. A
            // dimAmount of 0.001 together with FLAG_DIM_BEHIND dims the screen behind the dialog
            // only barely.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.dimAmount = 0.001f;//背景透明度
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        else if (id == MarketConfig.getResourceId(detailList.resources, 
                "menu_stock", "string"))
        {
            Intent intent = new Intent();
            
            intent.setClass(detailList, StockSectionActivity.class);
            
            Bundle bundle = new Bundle();
            
            bundle.putString("code", detailList.trade.name);
            bundle.putString("name", detailList.displayTitle);
            bundle.putInt("accuracy", detailList.accuracy);
            
            intent.putExtras(bundle);
            
            detailList.startActivity(intent);
        }
        else if (id == MarketConfig.getResourceId(detailList.resources, 
                "menu_qq_price", "string"))
        {
            Intent intent = new Intent();
            
            intent.setClass(detailList, QQPriceWebView.class);
            
            Bundle bundle = new Bundle();
            
            // The web price screen receives two serializable objects that each carry only the
            // trade name: an ExtendedResult as "stockprice" and a SearchPage titled with it as
            // "timergraphics".
            ExtendedResult stockPrice = new ExtendedResult();
            stockPrice.name = detailList.trade.name;
            
            bundle.putSerializable("stockprice", stockPrice);
            
            SearchPage timerGraphics = new SearchPage();
            
            timerGraphics.title = detailList.trade.name;
            
            bundle.putSerializable("timergraphics", timerGraphics);
            bundle.putStringArray("ids", detailList.ids);
            
            intent.putExtras(bundle);
            // REORDER_TO_FRONT brings a QQPriceWebView already in the task forward instead of
            // starting another.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            detailList.startActivity(intent);
        }
        
    }
}
