/*
 * Drives LoginActivity's broker-list loading feedback through its progress helper and broker
 * spinner, creating the helper lazily on first use.
 */
package com.fennoto.common.market;

import android.os.Handler;
import android.os.Message;

import com.fennoto.common.common.component.ProgressDialogHelper;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * What 0 shows a loading dialog; what 1 and 2 both close it and open the broker spinner's list.
 */
final class LoginHandler extends Handler {
   final LoginActivity activity;

   LoginHandler(LoginActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void handleMessage(Message message) {
      super.handleMessage(message);
      switch(message.what) {
      case 0:
         // The helper is created only here, which is why the other cases null-check it before
         // dismissing.
         if(this.activity.progressHelper == null) {
            this.activity.progressHelper = new ProgressDialogHelper(this.activity);
         }

         // The text is looked up through the activity's Resources rather than a Context.
         String text = this.activity.resources.getString(MarketConfig.getResourceId(this.activity.resources, "market_tsci_loading_brokerlist", "string"));
         // Cancel is disabled, so the loading message stays until a later what 1 or 2 closes it.
         this.activity.progressHelper.disableCancel();
         this.activity.progressHelper.setMessage(text);
         this.activity.progressHelper.show();
         break;
      case 1:
         if(this.activity.progressHelper != null) {
            this.activity.progressHelper.dismiss();
         }

         // performClick (Spinner's own) opens the broker spinner's list to pick a broker from.
         this.activity.brokerSpinner.performClick();
         break;
      case 2:
         // The null check covers a what 2 that arrives without a prior what 0.
         if(this.activity.progressHelper != null) {
            this.activity.progressHelper.dismiss();
         }

         this.activity.brokerSpinner.performClick();
         break;
      default:
         break;
      }

   }
}
