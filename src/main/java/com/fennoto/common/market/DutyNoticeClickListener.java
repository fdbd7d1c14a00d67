/*
 * Click handler that shows a disclaimer alert on a BaseActivity, with title, message and OK label
 * taken from the ids MarketConfig.getResourceId returns, then lightens the dim behind it.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

import com.fennoto.common.market.feed.MarketConfig;

final class DutyNoticeClickListener implements View.OnClickListener {
   final BaseActivity activity;

   DutyNoticeClickListener(BaseActivity activity) {
      this.activity = activity;
   }
   /**
    * When a view that is registered with this listener is clicked, the
    * onClick() callback method will be invoked.
    */
   @Override
   public final void onClick(View v) {
      // The OK button has no listener, so pressing it only closes the alert.
      AlertDialog ad = new AlertDialog.Builder(activity)
              .setTitle(MarketConfig.getResourceId(activity.resources, "system_duty", "string"))
              .setMessage(MarketConfig.getResourceId(activity.resources, "us_duty_text", "string"))
              .setPositiveButton(MarketConfig.getResourceId(activity.resources, "key_ok", "string"), null)
              .show();
      // With FLAG_DIM_BEHIND set, a dimAmount of 0.001 darkens the screen behind the alert by
      // about 0.1 percent, so it stays almost fully visible.
      WindowManager.LayoutParams lp = ad.getWindow().getAttributes();
      lp.dimAmount = 0.001f;
      ad.getWindow().setAttributes(lp);
      ad.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
   }
}
