/*
 * Dispatches taps on the K-line screen's bottom toolbar by comparing the tapped id with string
 * resource ids looked up through MarketConfig. Trend and price taps open other screens through
 * QuoteRequester, and the day/week item switches periodType and relabels itself. Refresh starts a
 * fetch on a new thread, back closes the screen, and more shows its more dialog. Ids that match no
 * label are ignored.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.net.Uri;

import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

import java.util.ArrayList;

final class KLineBottomMenuListener implements MenuItemListener {
   final KLineActivity activity;

   KLineBottomMenuListener(KLineActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onItemSelected(int id) {
      // The trend view is loaded for the current request's name together with the activity's stock
      // id list.
      if(id == MarketConfig.getResourceId(this.activity.context, "bottom_trend", "string")) {
         (new QuoteRequester()).loadQuote(this.activity, this.activity.request.name, this.activity.stockIds, DetailTrend.class, true);
      } else {
         if(id == MarketConfig.getResourceId(this.activity.context, "bottom_week", "string")) {
            // periodType 4 is the weekly period and 3 the daily one, matching the title that
            // KLineDataHandler builds. reloadPeriod runs before the button is relabelled.
            this.activity.periodType = 4;
            KLineActivity.reloadPeriod(this.activity);
            ArrayList items = this.activity.bottomToolBar.getItems();
            // switch the week button into a day button
            for(int i = 0; i < items.size(); i++) {
               MenuItemData item = (MenuItemData)items.get(1);
               if(item.getTextRes() == MarketConfig.getResourceId(this.activity.context, "bottom_week", "string")) {
                  item.setImageRes(MarketConfig.getResourceId(this.activity.context, "menu_rixian1", "drawable"));
                  item.setTag(MarketConfig.getResourceId(this.activity.context, "menu_rixian2", "drawable"));
                  item.setTextRes(MarketConfig.getResourceId(this.activity.context, "bottom_day", "string"));
                  break;
               }
            }

            // After the relabel the button carries the day label, so its next tap lands in the
            // bottom_day branch. postInvalidate redraws the toolbar.
            this.activity.bottomToolBar.postInvalidate();
            return;
         }

         if(id == MarketConfig.getResourceId(this.activity.context, "bottom_day", "string")) {
            this.activity.periodType = 3;
            KLineActivity.reloadPeriod(this.activity);
            ArrayList items = this.activity.bottomToolBar.getItems();
            // switch the day button into a week button
            for(int i = 0; i < items.size(); i++) {
               MenuItemData item = (MenuItemData)items.get(1);
               if(item.getTextRes() == MarketConfig.getResourceId(this.activity.context, "bottom_day", "string")) {
                  item.setImageRes(MarketConfig.getResourceId(this.activity.context, "menu_zhouxian1", "drawable"));
                  item.setTag(MarketConfig.getResourceId(this.activity.context, "menu_zhouxian2", "drawable"));
                  item.setTextRes(MarketConfig.getResourceId(this.activity.context, "bottom_week", "string"));
                  break;
               }
            }

            // The toolbar is redrawn with the week label restored, so taps keep alternating
            // between the two periods.
            this.activity.bottomToolBar.postInvalidate();
            return;
         }

         if(id == MarketConfig.getResourceId(this.activity.context, "bottom_price", "string")) {
            // Codes are split by their first letter only when quotes are loaded and web quotes are
            // enabled. Otherwise PriceDetail is loaded through QuoteRequester with the flag true.
            if(MarketConfig.isLoaded && MarketConfig.webQuoteEnabled) {
               String code = this.activity.request.name;
               if('E' != code.charAt(0)) {
                  (new QuoteRequester()).loadQuote(this.activity, code, this.activity.stockIds, PriceDetail.class, false);
               } else {
                  // For an E-prefixed code the symbol is the rest of the string, so "E700" gives
                  // "700". A bare "E" falls back to "00001" before the view intent opens the page.
                  String symbol = code.substring(1);
                  String url = "http://xw.qq.com/iphone/m/finance/single_stock.htm?id=" + ("".equals(symbol) ? "00001" : symbol);
                  Intent intent = new Intent("android.intent.action.VIEW");
                  intent.setData(Uri.parse(url));
                  this.activity.startActivity(intent);
               }
            } else {
               (new QuoteRequester()).loadQuote(this.activity, this.activity.request.name, this.activity.stockIds, PriceDetail.class, true);
            }
         } else if(id == MarketConfig.getResourceId(this.activity.context, "bottom_refresh", "string")) {
            // A refresh starts only when no request is pending and no reload handler is set, so
            // repeated taps do not stack fetches.
            if(this.activity.quoteClient.pendingRequest == null && this.activity.reloadHandler == null) {
               this.activity.progressDialog.show();
               this.activity.refreshData();
               // The request is reset to the current period, offset 1 and state 0, and is reported
               // before KLineBottomRefreshTask fetches it on a new thread.
               this.activity.request.count = this.activity.periodType;
               this.activity.request.offset = 1;
               this.activity.request.state = 0;
               this.activity.quoteClient.sendReport(this.activity.request);
               (new Thread(new KLineBottomRefreshTask(this))).start();
            }
         } else if(id == MarketConfig.getResourceId(this.activity.context, "bottom_back", "string")) {
            this.activity.goBackAndFinish(false);
         } else if(id == MarketConfig.getResourceId(this.activity.context, "bottom_more", "string") && !this.activity.moreDialog.isShowing()) {
            this.activity.moreDialog.show();
         }
      }
   }
}
