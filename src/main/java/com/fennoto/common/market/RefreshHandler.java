/*
 * Handler that calls the login task's onReady for every message it receives, whatever the message
 * code.
 */
package com.fennoto.common.market;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler {
   final LoginActivity activity;

   RefreshHandler(LoginActivity activity) {
      this.activity = activity;
   }
   @Override
   public final void handleMessage(Message msg) {
      activity.loginTask.onReady();
   }
}
