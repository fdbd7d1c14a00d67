/*
 * Retry button of the login retry dialog: picks a random market server and restarts the login on a
 * new thread with loginMode 1.
 */
package com.fennoto.common.market;

import android.view.View;

import java.util.Random;

import com.fennoto.common.market.data.Category;
import com.fennoto.common.market.feed.MarketConfig;

final class RandomRetryClickListener implements View.OnClickListener {
   final LoginResultHandler handler;

   RandomRetryClickListener(LoginResultHandler lrh) {
      handler = lrh;
   }
   @Override
   public final void onClick(View v) {
      Random rand = new Random();
      // The loop ends only once an entry with count 0 is drawn; an empty pendingList makes nextInt
      // throw IllegalArgumentException.
      do {
         handler.activity.marketServerIndex = rand.nextInt(MarketConfig.pendingList.size());
      } while (((Category) MarketConfig.pendingList.get(handler.activity.marketServerIndex)).count != 0);

      handler.activity.loginMode = 1;
      new Thread(handler.activity).start();
   }
}
