package com.fennoto.cis.trade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import com.fennoto.cis.trade.service.TradeErrorMessages;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * One handler per process. It shows an alert with the message of the code it is sent, and the OK
 * listener reads errorCode from it.
 */
public final class ErrorDialogHandler extends Handler {
   private static ErrorDialogHandler instance;
   Activity activity;
   private Resources resources;
   String errorCode;
   private String message;

   private ErrorDialogHandler(Activity activity) {
      this.activity = activity;
   }

   /**
    * Only the first call creates the instance. Later calls only replace the activity when it is
    * non-null, so passing null keeps the old one.
    */
   public static ErrorDialogHandler getInstance(Activity activity) {
      if(instance == null) {
         instance = new ErrorDialogHandler(activity);
      } else if(activity != null) {
         instance.activity = activity;
      }

      return instance;
   }

   @Override
   public final void handleMessage(Message msg) {
      super.handleMessage(msg);
      // msg.obj is the error code, as for MessageHandler; the alert shows its text.
      this.errorCode = (String) msg.obj;
      this.message = TradeErrorMessages.getInstance().getMessage(this.errorCode);
      // Nothing is shown until some activity has been set.
      if(this.activity != null) {
         // Resources are read again from the current activity, since it may have been replaced.
         this.resources = this.activity.getResources();
         (new AlertDialog.Builder(this.activity)).setTitle(MarketConfig.getResourceId(this.resources, "alert_info", "string")).setMessage(this.message).setPositiveButton(MarketConfig.getResourceId(this.resources, "dialog_ok", "string"), new ErrorDialogClickListener(this)).create().show();
      }

   }
}
