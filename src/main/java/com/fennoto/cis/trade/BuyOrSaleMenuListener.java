/*
 * Bottom-menu dispatcher for the order screen: each menu id is tested in turn against string
 * resource ids looked up by name through MarketConfig. Position, order, query and setting open
 * FundsActivity, BuyOrSaleActivity with type "B", OrderList and SystemActivity. Refresh and back
 * act on the activity's own fields. In update mode, back resets the form in much the same way
 * OrderResultHandler does after a successful update.
 */
package com.fennoto.cis.trade;

import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;

import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.feed.MarketConfig;

final class BuyOrSaleMenuListener implements MenuItemListener {
   final BuyOrSaleActivity activity;

   BuyOrSaleMenuListener(BuyOrSaleActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onItemSelected(int id) {
      Intent intent;
      if(id == MarketConfig.getResourceId(this.activity.resources, "bottom_menu_position", "string")) {
         intent = new Intent();
         intent.setClass(this.activity, FundsActivity.class);
         intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
         this.activity.startActivity(intent);
      } else if(id == MarketConfig.getResourceId(this.activity.resources, "bottom_menu_order", "string")) {
         intent = new Intent();
         // This is the same "type" extra of "B" that SystemMenuListener sends, so both menus open
         // the order screen the same way.
         intent.putExtra("type", "B");
         intent.setClass(this.activity, BuyOrSaleActivity.class);
         intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
         this.activity.startActivity(intent);
      } else if(id == MarketConfig.getResourceId(this.activity.resources, "bottom_menu_query", "string")) {
         intent = new Intent();
         intent.setClass(this.activity, OrderList.class);
         intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
         this.activity.startActivity(intent);
      } else if(id == MarketConfig.getResourceId(this.activity.resources, "bottom_menu_setting", "string")) {
         // No reorder flag is set here, so this intent does not ask for a running SystemActivity
         // to be brought forward.
         intent = new Intent();
         intent.setClass(this.activity, SystemActivity.class);
         this.activity.startActivity(intent);
      } else if(id == MarketConfig.getResourceId(this.activity.resources, "bottom_menu_refresh", "string")) {
         // Refresh acts only when the activity's type equals updateDataAction. It sets
         // refreshCount to 1 before calling showProgress, and any other type ignores the press.
         if(this.activity.updateDataAction.equals(this.activity.type)) {
            this.activity.refreshCount = 1;
            this.activity.showProgress();
         }
      } else if(id == MarketConfig.getResourceId(this.activity.resources, "bottom_menu_back", "string")) {
         TableLayout layout = (TableLayout)this.activity.findViewById(MarketConfig.getResourceId(this.activity.resources, "keyTableLayout", "id"));
         // Back first hides the on-screen keypad if it is shown
         if(layout.getVisibility() == 0) {
            layout.setVisibility(View.GONE);
         } else if("UPDATE".equals(this.activity.type)) {
            this.activity.pendingType = this.activity.updateDataAction;
            this.activity.codeEdit.setText("");
            this.activity.priceEdit.setText("");
            this.activity.volumeEdit.setText("");
            this.activity.nameText.setText("- -");
            this.activity.maxText.setText("- -");
            this.activity.totalText.setText("- -");
            this.activity.priceButton.setText("...");
            this.activity.clearQuoteFields();
            // currentRequest is nulled once its code has been passed to requestStock, so the call
            // is made at most once for each request.
            if(this.activity.currentRequest != null) {
               this.activity.marketService.requestStock(this.activity.currentRequest.code, 0, 3);
               this.activity.currentRequest = null;
            }

            // The quote and its response are cleared before onResume, so it starts without stale
            // quote data.
            this.activity.quote = null;
            this.activity.quoteResponse = null;
            this.activity.onResume();
         } else {
            // Outside UPDATE mode, and when the keypad is hidden, back returns to MainActivity.
            intent = new Intent();
            intent.setClass(this.activity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            this.activity.startActivity(intent);
         }
      }

   }
}
