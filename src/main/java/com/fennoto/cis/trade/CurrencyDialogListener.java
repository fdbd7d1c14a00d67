/*
 * Dialog list handler that switches the order screen to the market at the chosen position. It
 * records the index, looks up the code and display name in the activity's parallel arrays,
 * rebuilds the price types, clears entered data and sets the code field's keyboard. Any exception
 * raised in these steps is printed and swallowed, which can leave the switch partly applied.
 */
package com.fennoto.cis.trade;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.fennoto.common.market.feed.MarketConfig;

final class CurrencyDialogListener implements OnClickListener {
   final BuyOrSaleActivity activity;

   CurrencyDialogListener(BuyOrSaleActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      MarketConfig.startRegionCheck();

      try {
         this.activity.marketIndex = which;
         // marketCodes and marketNames must match the dialog's items in order and length; an index
         // out of range throws and is caught below.
         this.activity.market = this.activity.marketCodes[this.activity.marketIndex];
         this.activity.marketList.setText(this.activity.marketNames[this.activity.marketIndex]);
         this.activity.initPriceTypes();
         this.activity.clearData();
         this.activity.codeEdit.requestFocus();
         // Number input for HKG, CNY and SGT codes, text input otherwise
         if(!this.activity.market.equals("HKG") && !this.activity.market.equals("CNY") && !this.activity.market.equals("SGT")) {
            // Input type 1 is InputType.TYPE_CLASS_TEXT and 2 is InputType.TYPE_CLASS_NUMBER.
            this.activity.codeEdit.setInputType(1);
         } else {
            this.activity.codeEdit.setInputType(2);
         }

         this.activity.topToolBar.setMarket(this.activity.market);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
