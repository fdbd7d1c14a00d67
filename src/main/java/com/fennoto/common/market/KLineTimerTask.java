/*
 * Timer callback that does no work itself. It only posts message 0 to the activity's timerHandler,
 * moving the update onto that handler's thread.
 */
package com.fennoto.common.market;

import java.util.TimerTask;

final class KLineTimerTask extends TimerTask {
   final KLineActivity activity;

   KLineTimerTask(KLineActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.timerHandler.sendEmptyMessage(0);
   }
}
