/*
 * Dialog list handler that takes the chosen entry from the activity's priceItems and splits it
 * into a label for the price button and a number for the price field.
 */
package com.fennoto.cis.trade;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.fennoto.common.common.util.NumberUtils;

final class PriceSelectListener implements OnClickListener {
   final BuyOrSaleActivity activity;

   PriceSelectListener(BuyOrSaleActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      String priceItem = this.activity.priceItems[which].toString();
      int separatorIndex = priceItem.indexOf("/");
      // An entry without "/" is ignored, leaving both the button and the field unchanged.
      if(separatorIndex == -1) {
         return;
      }

      // For an entry such as "Bid/12.5(300)", the button shows "Bid" and "12.5" is parsed. The
      // entry must also contain "(" after the "/", or the substring call throws.
      int quantityIndex = priceItem.indexOf("(");
      String priceText = priceItem.substring(0, separatorIndex);
      this.activity.priceButton.setText(priceText);
      String valueText = priceItem.substring(separatorIndex + 1, quantityIndex);
      // Decimal places come from currentRequest.open, except the CNY and SGT markets, which always
      // use 3; an unparsable value becomes 0.0.
      int decimals = this.activity.currentRequest.open;
      if(this.activity.market.equals("CNY") || this.activity.market.equals("SGT")) {
         decimals = 3;
      }

      double value = NumberUtils.parseDoubleOrDefault(valueText, 0.0D);
      this.activity.priceEdit.setText(NumberUtils.formatDecimal(value, decimals));
   }
}
