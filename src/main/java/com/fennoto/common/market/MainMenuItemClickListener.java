/*
 * Maps the nine positions of the main menu to screens. Most positions set a target class on one
 * shared intent and fall through to a single startActivity call with REORDER_TO_FRONT. Positions 2
 * and 8 start their own screen and return, and position 4 picks the login, main or help screen
 * from MarketConfig lock, page and exchange settings.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fennoto.common.market.feed.MarketConfig;

final class MainMenuItemClickListener implements AdapterView.OnItemClickListener {
   final MainActivity activity;

   MainMenuItemClickListener(MainActivity activity) {
      this.activity = activity;
   }
   /**
    * Listener for menu item clicks.
    */
   @Override
   public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
      Intent intent = new Intent();
      Bundle bundle = null;
      switch (position) {
         case 0:
            intent.setClass(activity, ChoiceList.class);
            break;
         case 1:
            intent.setClass(activity, IndexList.class);
            break;
         case 2:
            // With sortMode 1, a loaded config with web quotes enabled opens a browser on a quote
            // page whose id is "EHSI".substring(1), that is HSI; otherwise PriceDetail loads EHSI.
            // Any other sortMode opens DetailTrend.
            if (MarketConfig.sortMode == 1) {
               if (MarketConfig.isLoaded && MarketConfig.webQuoteEnabled)
               {
                  final String url = "http://xw.qq.com/iphone/m/finance/single_stock.htm?id=" + "EHSI".substring(1);
                  Intent iTT = new Intent(Intent.ACTION_VIEW);
                  iTT.setData(Uri.parse(url));
                  activity.startActivity(iTT);
               } else  {
                  new DetailNavigator().loadQuote(activity, "EHSI", null, PriceDetail.class, false);
               }
            } else {
               new DetailNavigator().loadQuote(activity, "EHSI", null, DetailTrend.class, false);
            }
            // Returns so the unused shared intent is never started.
            return;
         case 3:
            intent.setClass(activity, RankList.class);
            // The rank list is started with extras code 'E', group 'A' and sort 0.
            bundle = new Bundle();
            bundle.putChar("code", 'E');
            bundle.putChar("group", 'A');
            bundle.putInt("sort", 0);
            intent.putExtras(bundle);
            break;
         case 4:
            if (MarketConfig.lockScreenEnabled) {
               if ("CTS".equals(MarketConfig.exchangeCode)) {
                  // A CTS exchange with the lock triggered shows the lock dialog and opens
                  // nothing.
                  if (MarketConfig.lockTriggered) {
                     MarketConfig.showLockDialog();
                     return;
                  }
               }
               if (MarketConfig.currentPage == 0)   {
                  try {
                     // On page 0, exchange "CPY" with default version "0" opens the login class,
                     // otherwise the main class. A missing class is logged and nothing is
                     // opened.
                     if (MarketConfig.exchangeCode.equals("CPY")
                                  && "0".equals(MarketConfig.defaultVersion))   {
                        intent.setClass(activity, Class.forName(MarketConfig.loginClassName));
                        // This break leaves the switch and reaches the shared startActivity, just
                        // as the else path does through the break after the if.
                        break;
                     }  else {
                        intent.setClass(activity, Class.forName(MarketConfig.mainClassName));
                     }
                  } catch (ClassNotFoundException e) {
                     e.printStackTrace();
                     return;
                  }
               } else {
                  try {
                     // Set after the class lookup, so it is only set when the lookup succeeds.
                     intent.setClass(activity, Class.forName(MarketConfig.loginClassName));
                     MarketConfig.isTradeMode = MarketConfig.showLastUserId = true;
                  } catch (ClassNotFoundException e) {
                     e.printStackTrace();
                     return;
                  }
               }
            } else {
               // With lockScreenEnabled off, position 4 opens the help screen.
               intent.setClass(activity, HelpActivity.class);
            }
            break;
         case 5:
            intent.setClass(activity, HistoryList.class);
            break;
         case 6:
            intent.setClass(activity, NewsCategoryActivity.class);
            break;
         case 7:
            intent.setClass(activity, SystemActivity.class);
            break;
         case 8:
            // The exit dialog takes the place of navigation, so the shared intent is never
            // started.
            activity.showExitDialog();
            return;
      }
      // A position outside 0 to 8 reaches here with no target class set on the intent.
      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      activity.startActivity(intent);
   }
}
