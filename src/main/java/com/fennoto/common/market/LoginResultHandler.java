/*
 * Turns the outcome stored in the login activity's loginResult into the next screen. A result of 0
 * saves the user, sets the exchange code if needed, opens MainActivity and starts follow-up
 * requests on loginClient. A failure on a type 1 server whose entry has count 1, with trade login
 * enabled, offers a dialog whose buttons are RandomRetryClickListener and
 * CancelLoginClickListener, both holding this handler. Every other failure maps the code to a
 * message shown as a centered toast.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fennoto.common.market.data.Category;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * Defines a Handler object that's attached to the UI thread to receive task
 * updates.
 */
final class LoginResultHandler extends Handler {
   final LoginActivity activity;

   LoginResultHandler(LoginActivity activity) {
      this.activity = activity;
   }
   /**
    * handleMessage() defines the operations to perform when the Handler
    * receives a new Message to process.
    */
   @Override
   public final void handleMessage(Message inputMessage) {
      super.handleMessage(inputMessage);

      // Fetched before the result is checked, so marketServerIndex must index pendingList even on
      // success, not only for the retry branch.
      Category sc = (Category) MarketConfig.pendingList.get(activity.marketServerIndex);
      if (activity.loginResult == 0) {
         LoginActivity.saveUserInfo(activity);
         // An exchange code that is blank, or TSCI in any letter case after trimming, is replaced
         // by the selected broker's key.
         if (MarketConfig.exchangeCode.trim().equals("") || MarketConfig.exchangeCode.toUpperCase().trim().equals("TSCI")) {
            MarketConfig.exchangeCode = activity.brokerKeys[activity.brokerIndex] + "";
         }

         Intent intent = new Intent();
         intent.setClass(activity, MainActivity.class);
         // REORDER_TO_FRONT brings a running MainActivity instance forward instead of stacking a
         // new one.
         intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
         activity.startActivity(intent);
         activity.progressDialog.dismiss();
         // lastQueryTime is set only on the first success, while it is still 0; later logins keep
         // the earlier time.
         if (MarketConfig.lastQueryTime == 0) {
            MarketConfig.lastQueryTime = System.currentTimeMillis();
         }
         MarketConfig.serverName = activity.loginAccount;
         // Exchange GDS, compared without case, asks for the service package; any other code sends
         // the login id. Device info is sent in both cases.
         if ("GDS".equalsIgnoreCase(MarketConfig.exchangeCode)) {
            activity.loginClient.requestServicePackage();
         } else {
            activity.loginClient.sendLoginId();
         }
         LoginActivity.sendDeviceInfo(activity);
      } else if (activity.serverType == 1 && sc.count == 1 && MarketConfig.tradeLoginEnabled) {
         LinearLayout ll = new LinearLayout(activity);
         ll.setOrientation(LinearLayout.VERTICAL);

         Button btnRetry = new Button(activity);
         btnRetry.setOnClickListener(new RandomRetryClickListener(this));
         btnRetry.setText(MarketConfig.getResourceId(activity.resources, "login_delay_btntext", "string"));
         ll.addView(btnRetry);

         Button btnCancel = new Button(activity);
         btnCancel.setOnClickListener(new CancelLoginClickListener(this));
         btnCancel.setText(MarketConfig.getResourceId(activity.resources, "key_cancel", "string"));
         ll.addView(btnCancel);

         activity.serverDialog = new AlertDialog.Builder(activity).setTitle(MarketConfig.getResourceId(activity.resources, "login_market_error_tipinfo", "string")).setView(ll).create();
         activity.serverDialog.show();
      } else {
         int errorInfo = 0;
         // Codes -3 and -4 share one message, as do -100 and 1; any unlisted code, for example
         // -12, falls to unknown_error.
         switch (activity.loginResult) {
            case -1: //版本号
               errorInfo = MarketConfig.getResourceId(activity.resources, "version_login_error", "string");
               break;
            case -2: //用户类型
               errorInfo = MarketConfig.getResourceId(activity.resources, "usertype_login_error", "string");
               break;
            case -3:
               errorInfo = MarketConfig.getResourceId(activity.resources, "login_error", "string");
               break;
            case -4:
               errorInfo = MarketConfig.getResourceId(activity.resources, "login_error", "string");
               break;
            case -5:
               errorInfo = MarketConfig.getResourceId(activity.resources, "service_login_error", "string");
               break;
            case -6: //连接数限制
               errorInfo = MarketConfig.getResourceId(activity.resources, "connt_conn_login_error", "string");
               break;
            case -7: //用户过期
               errorInfo = MarketConfig.getResourceId(activity.resources, "user_outdate_login_error", "string");
               break;
            case -8:
               errorInfo = MarketConfig.getResourceId(activity.resources, "maket_data_login_error", "string");
               break;
            case -9:
               errorInfo = MarketConfig.getResourceId(activity.resources, "noservice_login_error", "string");
               break;
            case -10: //中国地区IP
               errorInfo = MarketConfig.getResourceId(activity.resources, "nochinaip_login_error", "string");
               break;
            case -11:
               errorInfo = MarketConfig.getResourceId(activity.resources, "nofreesubaccount_login_error", "string");
               break;
            case -100:
            case 1:
               errorInfo = MarketConfig.getResourceId(activity.resources, "conn_error", "string");
               break;
            default:
               errorInfo = MarketConfig.getResourceId(activity.resources, "unknown_error", "string");
         }
         // Unlike the retry branch, the progress dialog is closed here before the toast appears.
         activity.progressDialog.dismiss();
         Toast toast = Toast.makeText(activity, errorInfo, Toast.LENGTH_LONG);
         toast.setGravity(Gravity.CENTER, 0, 0);
         toast.show();
      }
   }
}
