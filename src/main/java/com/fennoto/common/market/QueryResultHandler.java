/*
 * Handles the result of InquiryActivity's stock search. Once the sender's pending request has
 * state 1 and is a NewsList, it becomes queryRequest and is cleared from the sender. The item
 * count then decides between a toast, adding the single match, or showing a pick list.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.data.MemberInfo;
import com.fennoto.common.market.data.NewsList;
import com.fennoto.common.market.feed.MarketConfig;

final class QueryResultHandler extends Handler {
   final InquiryActivity activity;

   QueryResultHandler(InquiryActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void handleMessage(Message message) {
      super.handleMessage(message);
      if(this.activity.requestSender.pendingRequest != null && this.activity.requestSender.pendingRequest.state == 1 && this.activity.requestSender.pendingRequest instanceof NewsList) {
         // isRunning is held only while the result is copied out.
         MarketConfig.isRunning = true;
         this.activity.queryRequest = (NewsList)this.activity.requestSender.pendingRequest;
         MarketConfig.isRunning = false;
         this.activity.requestSender.pendingRequest = null;
         // Gravity 17 is Gravity.CENTER, and duration 0 is Toast.LENGTH_SHORT.
         if(this.activity.queryRequest.items.size() == 0) {
            Toast toast = Toast.makeText(this.activity, MarketConfig.getResourceId(this.activity.resources, "choice_nostock", "string"), 0);
            toast.setGravity(17, 0, 0);
            toast.show();
         } else if(this.activity.queryRequest.items.size() == 1) {
            // With exactly one match, its name is taken as the code and added at once, and no list
            // is shown.
            this.activity.selectedCode = ((MemberInfo)this.activity.queryRequest.items.get(0)).name;
            QuoteService.addStock(this.activity, this.activity.selectedCode);
         } else {
            // several matches: let the user pick one from the list
            Intent intent = new Intent();
            intent.setClass(this.activity, SearchList.class);
            Bundle bundle = new Bundle();
            // The whole result travels to SearchList under "stockcode", with "ChoiceInput" as the
            // next activity.
            bundle.putSerializable("stockcode", this.activity.queryRequest);
            bundle.putString("nextactivity", "ChoiceInput");
            intent.putExtras(bundle);
            // The flag brings a running SearchList forward
            // instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            this.activity.startActivity(intent);
         }
      }

   }
}
