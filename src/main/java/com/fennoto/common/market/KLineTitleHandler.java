/*
 * Refreshes the K-line title text from buildTitle on any message.
 */
package com.fennoto.common.market;

import android.os.Handler;
import android.os.Message;

final class KLineTitleHandler extends Handler {
   final KLineActivity activity;

   KLineTitleHandler(KLineActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void handleMessage(Message message) {
      // The chart view's presence gates the update, although the text is written to titleView.
      if(this.activity.chartView != null) {
         this.activity.titleView.setText(this.activity.buildTitle());
      }

   }
}
