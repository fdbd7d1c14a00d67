/*
 * Handler run after an order request, which reads the activity's orderResult string to report the
 * outcome. Null shows a connection-error toast, "1" records the request in
 * TradeConfig.pendingCache and shows a success alert, and any other value is passed to
 * TradeMessages. Each branch first closes the progress dialog and the confirm dialog. After a
 * successful update the form is reset; otherwise the alert offers the order list or staying with a
 * recomputed maximum volume.
 */
package com.fennoto.cis.trade;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fennoto.cis.trade.service.TradeConfig;
import com.fennoto.common.market.feed.MarketConfig;

final class OrderResultHandler extends Handler {
   final BuyOrSaleActivity activity;

   OrderResultHandler(BuyOrSaleActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void handleMessage(Message msg) {
      super.handleMessage(msg);
      this.activity.progressDialog.dismiss();
      if(this.activity.orderResult == null) {
         this.activity.dismissConfirm();
         // Duration 0 is Toast.LENGTH_SHORT, and gravity 17 is Gravity.CENTER, so the toast is
         // centred with no offset.
         Toast toast = Toast.makeText(this.activity, MarketConfig.getResourceId(this.activity.resources, "conn_error", "string"), 0);
         toast.setGravity(17, 0, 0);
         toast.show();
      } else if("1".equals(this.activity.orderResult)) {
         this.activity.dismissConfirm();
         // Precondition: currentRequest is non-null whenever the result is "1", because its code
         // is the cache key.
         TradeConfig.pendingCache.put(this.activity.currentRequest.code, this.activity.currentRequest);
         // Update orders are reset as the back menu resets them: pendingType returns to
         // updateDataAction, the fields show placeholders, and a plain success alert with no
         // button listener follows.
         if(this.activity.updateAction.equals(this.activity.type)) {
            this.activity.pendingType = this.activity.updateDataAction;
            this.activity.codeEdit.setText("");
            this.activity.priceEdit.setText("");
            this.activity.volumeEdit.setText("");
            this.activity.nameText.setText("--");
            this.activity.maxText.setText("--");
            this.activity.totalText.setText("--");
            this.activity.priceButton.setText(">");
            this.activity.clearQuoteFields();
            if(this.activity.currentRequest != null) {
               // The code is sent to requestStock, then currentRequest is nulled so the reset does
               // not repeat the call.
               this.activity.marketService.requestStock(this.activity.currentRequest.code, 0, 3);
               this.activity.currentRequest = null;
            }

            this.activity.quote = null;
            this.activity.quoteResponse = null;
            // onResume is called directly so the screen re-runs its resume logic with the cleared
            // state.
            this.activity.onResume();
            (new AlertDialog.Builder(this.activity)).setTitle(MarketConfig.getResourceId(this.activity.resources, "trade_handle_success", "string")).setPositiveButton(MarketConfig.getResourceId(this.activity.resources, "button_ok", "string"), null).create().show();
         } else {
            (new AlertDialog.Builder(this.activity)).setTitle(MarketConfig.getResourceId(this.activity.resources, "trade_handle_success", "string")).setPositiveButton(MarketConfig.getResourceId(this.activity.resources, "trade_download_success_look", "string"), new OpenOrderListListener(this)).setNegativeButton(MarketConfig.getResourceId(this.activity.resources, "trade_download_success_continue", "string"), new AmountCalcListener(this)).create().show();
         }
      } else {
         this.activity.dismissConfirm();
         // Any other result is shown by TradeMessages as the error code, with false.
         TradeMessages.showMessageWithDuration(this.activity, this.activity.orderResult, false);
      }

   }
}
