/*
 * Shows a market label beneath "USD" in the activity's price view, chosen from the trade status of
 * the last fetched snapshot. Any message triggers it, but nothing changes unless the snapshot
 * payload is a QuoteSnapshot.
 */
package com.fennoto.common.market;

import android.os.Handler;
import android.os.Message;

import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.market.data.QuoteSnapshot;

final class KLinePriceHandler extends Handler {
   final KLineActivity activity;

   KLinePriceHandler(KLineActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void handleMessage(Message message) {
      if(this.activity.snapshotRequest != null && this.activity.snapshotRequest.payload instanceof QuoteSnapshot) {
         double value = ((QuoteSnapshot)this.activity.snapshotRequest.payload).tradeStatus;
         // values above one million are delivered scaled by 100
         double scaled = value > 1E06 ? value / 100.0 : value;
         // For example, 2,500,000 becomes 25,000, while exactly 1,000,000 is used as is.
         // NumberUtils maps the scaled value to a string resource id whose text forms the second
         // line.
         int titleId = NumberUtils.getMarketTitleId(this.activity.context, scaled);
         this.activity.priceView.setText("USD\n" + this.activity.context.getString(titleId));
      }

   }
}
