/*
 * Handler that, on any message, runs the activity's page jump, drops the pending request,
 * refreshes the info, redraws the chart and then closes the progress dialog.
 */
package com.fennoto.common.market;

import android.os.Handler;
import android.os.Message;

import com.fennoto.common.market.feed.MarketConfig;

final class DelayedRefreshHandler extends Handler {
   final KLineChartView owner;

   DelayedRefreshHandler(KLineChartView owner) {
      this.owner = owner;
   }

   @Override
   public final void handleMessage(Message message) {
      super.handleMessage(message);
      this.owner.activity.performPageJump();
      // isRunning is set only while pendingRequest is cleared, and recomputing stays true through
      // updateInfo, so readers of these flags see them only during these steps.
      MarketConfig.isRunning = true;
      this.owner.activity.recomputing = true;
      this.owner.activity.quoteClient.pendingRequest = null;
      MarketConfig.isRunning = false;
      this.owner.activity.updateInfo();
      this.owner.activity.recomputing = false;
      this.owner.postInvalidate();
      this.owner.activity.progressDialog.dismiss();
   }
}
