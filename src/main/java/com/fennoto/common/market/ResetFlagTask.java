/*
 * Timer task that clears LoginActivity's static exitPending flag when it fires, on the timer's
 * thread.
 */
package com.fennoto.common.market;

import java.util.TimerTask;

final class ResetFlagTask extends TimerTask {
   final LoginActivity activity;

   ResetFlagTask(LoginActivity activity) {
      this.activity = activity;
   }
   @Override
   public final void run() {
      LoginActivity.exitPending = false;
   }
}
