/*
 * Routes KLineActivity's main-menu choices, matched by string resource id, to trading, saved-list,
 * detail, news, system, sector and web price screens. Each launch passes the current request name
 * as the stock code, and several also pass the title, name, decimals or stock id list. Ids that
 * match no choice do nothing.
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

final class KLineMainMenuListener implements MenuItemListener {
   final KLineActivity activity;

   KLineMainMenuListener(KLineActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onItemSelected(int id) {
      if(id == MarketConfig.getResourceId(this.activity.context, "menu_buy", "string")) {
         // Buying is blocked with the lock dialog only when the exchange code is "CTS" and the
         // lock has fired; any other exchange goes straight through.
         if("CTS".equals(MarketConfig.exchangeCode) && MarketConfig.lockTriggered) {
            MarketConfig.showLockDialog();
         } else {
            try {
               // The order screen class is resolved by name from MarketConfig, and "B" marks the
               // buy side. A missing class is only logged, so nothing opens.
               OrderLauncher.launch(this.activity, Class.forName(MarketConfig.buyClassName), this.activity.request.name, "B");
            } catch (ClassNotFoundException exception) {
               exception.printStackTrace();
            }
         }
      } else if(id == MarketConfig.getResourceId(this.activity.context, "menu_sell", "string")) {
         if("CTS".equals(MarketConfig.exchangeCode) && MarketConfig.lockTriggered) {
            MarketConfig.showLockDialog();
         } else {
            try {
               // This follows the buy path, using saleClassName and side "S".
               OrderLauncher.launch(this.activity, Class.forName(MarketConfig.saleClassName), this.activity.request.name, "S");
            } catch (ClassNotFoundException exception) {
               exception.printStackTrace();
            }
         }
      } else if(id == MarketConfig.getResourceId(this.activity.context, "menu_add", "string")) {
         String code = this.activity.request.name;
         // Adds the current stock to the saved list through QuoteService.
         QuoteService.addStock(this.activity, code);
      } else if(id == MarketConfig.getResourceId(this.activity.context, "menu_detail", "string")) {
         (new DetailInfoLauncher()).launch(this.activity, this.activity.request.name, this.activity.titleText, this.activity.decimals, this.activity.stockIds, true);
      } else if(id == MarketConfig.getResourceId(this.activity.context, "stock_news", "string")) {
         Intent intent = new Intent();
         intent.setClass(this.activity, NewsMinesActivity.class);
         Bundle bundle = new Bundle();
         bundle.putString("title", this.activity.titleText);
         bundle.putString("code", this.activity.request.name);
         intent.putExtras(bundle);
         // REORDER_TO_FRONT brings an open instance of the target screen forward instead of
         // stacking a new one. The other launches in this method use the same flag.
         intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
         this.activity.startActivity(intent);
      } else if(id == MarketConfig.getResourceId(this.activity.context, "system_label", "string")) {
         // The list items come from the systemlist array, and SystemMenuClickListener maps each
         // position to a screen or dialog.
         AlertDialog dialog = (new AlertDialog.Builder(this.activity)).setItems(MarketConfig.getResourceId(this.activity.context, "systemlist", "array"), new SystemMenuClickListener(this)).show();
         // keep the background almost undimmed behind the list
         WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
         // The 0.001 dim with FLAG_DIM_BEHIND leaves the background almost undimmed.
         attributes.dimAmount = 0.001F;
         dialog.getWindow().setAttributes(attributes);
         dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      } else if(id == MarketConfig.getResourceId(this.activity.context, "menu_stock", "string")) {
         Intent intent = new Intent();
         intent.setClass(this.activity, StockSectionActivity.class);
         Bundle bundle = new Bundle();
         bundle.putString("code", this.activity.request.name);
         bundle.putString("name", this.activity.stockName);
         // The activity's decimals value travels under the key "accuracy".
         bundle.putInt("accuracy", this.activity.decimals);
         intent.putExtras(bundle);
         intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
         this.activity.startActivity(intent);
      } else if(id == MarketConfig.getResourceId(this.activity.context, "menu_qq_price", "string")) {
         Intent intent = new Intent();
         intent.setClass(this.activity, QQPriceWebView.class);
         Bundle bundle = new Bundle();
         // Both payload objects carry only the stock code: the ExtendedResult in its name and the
         // SearchPage in its title, under the keys "stockprice" and "timergraphics".
         ExtendedResult priceRequest = new ExtendedResult();
         priceRequest.name = this.activity.request.name;
         bundle.putSerializable("stockprice", priceRequest);
         SearchPage graphicsRequest = new SearchPage();
         graphicsRequest.title = this.activity.request.name;
         bundle.putSerializable("timergraphics", graphicsRequest);
         bundle.putStringArray("ids", this.activity.stockIds);
         intent.putExtras(bundle);
         intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
         this.activity.startActivity(intent);
      }

   }
}
