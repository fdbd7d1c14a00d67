package com.fennoto.cis.trade;

import android.content.Intent;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * Bottom-menu dispatcher for the settings screen, which tests each id in turn against string
 * resource ids looked up by name. Position, order and query open FundsActivity, BuyOrSaleActivity
 * with type "B", and OrderList. Setting and refresh take no action, and back calls the activity's
 * goBackAndFinish with false.
 */
final class SystemMenuListener implements MenuItemListener {
   final SystemActivity activity;

   SystemMenuListener(SystemActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onItemSelected(int id) {
      Intent intent;
      if(id == MarketConfig.getResourceId(this.activity.resources, "bottom_menu_position", "string")) {
         intent = new Intent();
         intent.setClass(this.activity, FundsActivity.class);
         // A running copy of the target screen is
         // brought forward instead of a new one being stacked.
         intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
         this.activity.startActivity(intent);
      } else if(id == MarketConfig.getResourceId(this.activity.resources, "bottom_menu_order", "string")) {
         intent = new Intent();
         // This is the same "type" extra of "B" that BuyOrSaleMenuListener sends, so both menus
         // open the order screen the same way.
         intent.putExtra("type", "B");
         intent.setClass(this.activity, BuyOrSaleActivity.class);
         intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
         this.activity.startActivity(intent);
      } else if(id == MarketConfig.getResourceId(this.activity.resources, "bottom_menu_query", "string")) {
         intent = new Intent();
         intent.setClass(this.activity, OrderList.class);
         intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
         this.activity.startActivity(intent);
      } else if(id != MarketConfig.getResourceId(this.activity.resources, "bottom_menu_setting", "string")) {
         // Setting and refresh do nothing on this screen
         if(id == MarketConfig.getResourceId(this.activity.resources, "bottom_menu_refresh", "string")) {
            // The empty statement ends the chain for refresh, so only the back id reaches the call
            // below.
            ;
         } else if(id == MarketConfig.getResourceId(this.activity.resources, "bottom_menu_back", "string")) {
            this.activity.goBackAndFinish(false);
         }
      }

   }
}
