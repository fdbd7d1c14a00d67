/*
 * OK-button handler for the alert that ErrorDialogHandler shows. It reads the error code kept on
 * that handler, and for the three listed codes it replaces the current screen with MainActivity
 * and clears the shared TradeConfig fields. Any other code leaves the click with no effect.
 */
package com.fennoto.cis.trade;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;

import com.fennoto.cis.trade.service.TradeConfig;
import com.fennoto.common.market.MainActivity;

final class ErrorDialogClickListener implements OnClickListener {
   final ErrorDialogHandler handler;

   ErrorDialogClickListener(ErrorDialogHandler handler) {
      this.handler = handler;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // For these error codes, return to the main screen and clear the stored trade state
      if("-8".equals(this.handler.errorCode) || "-202".equals(this.handler.errorCode) || "-69".equals(this.handler.errorCode)) {
         Intent intent = new Intent();
         intent.setClass(this.handler.activity, MainActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
         this.handler.activity.startActivity(intent);
         // finish runs after startActivity, so the erroring screen is removed rather than left
         // under MainActivity.
         this.handler.activity.finish();
         // These fields are static, so clearing them affects every class that reads TradeConfig.
         TradeConfig.stockCode = null;
         TradeConfig.marketCode = null;
         TradeConfig.orderNo = null;
         TradeConfig.orderType = null;
      }

   }
}
