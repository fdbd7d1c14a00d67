/*
 * Applies a finished K-line download to KLineActivity. It acts only when the client's pending
 * request has state 1. A BoardList result becomes the activity's request, sets the period and
 * title, sizes the chart window so the newest bars show, and triggers a redraw. The progress
 * dialog closes for any state-1 request.
 */
package com.fennoto.common.market;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.market.data.BoardList;
import com.fennoto.common.market.feed.MarketConfig;

final class KLineDataHandler extends Handler {
   final KLineActivity activity;

   KLineDataHandler(KLineActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void handleMessage(Message message) {
      super.handleMessage(message);
      // When pendingRequest is null or not yet at state 1, the message does nothing and the dialog
      // stays up.
      if(this.activity.quoteClient.pendingRequest != null && this.activity.quoteClient.pendingRequest.state == 1) {
         MarketConfig.isRunning = true;
         if(this.activity.quoteClient.pendingRequest instanceof BoardList) {
            this.activity.request = (BoardList)this.activity.quoteClient.pendingRequest;
            this.activity.quoteClient.pendingRequest = null;
            MarketConfig.isRunning = false;
            KLineActivity.resetChartState(this.activity);
            this.activity.periodType = this.activity.request.count;
            // Only periods 3 and 4 get a label; any other period leaves it empty. The title is
            // titleText, then "-", then the label, then the kline_title text.
            String period = "";
            if(this.activity.periodType == 3) {
               period = this.activity.context.getString(MarketConfig.getResourceId(this.activity.context, "bottom_day", "string"));
            } else if(this.activity.periodType == 4) {
               period = this.activity.context.getString(MarketConfig.getResourceId(this.activity.context, "bottom_week", "string"));
            }

            ToolBar toolBar = (ToolBar)((LinearLayout)this.activity.findViewById(MarketConfig.getResourceId(this.activity.context, "topLinearLayout", "id"))).getChildAt(0);
            toolBar.setTitle((new StringBuilder(String.valueOf(this.activity.titleText))).append("-").append(period).append(this.activity.context.getString(MarketConfig.getResourceId(this.activity.context, "kline_title", "string"))).toString());
            toolBar.postInvalidate();
            this.activity.loaded = false;
            this.activity.scrollOffset = 0;
            KLineActivity.resetScroll(this.activity);
            // At most 200 bars are charted, even if more entries arrived.
            int count = this.activity.request.entries.size();
            if(this.activity.request.entries.size() > 200) {
               count = 200;
            }

            this.activity.barCount = count;
            // Example: chartWidth 480, marginLeft 35 and barWidth 8 give (480 - 5 - 35) / 8 = 55
            // visible bars, so 150 bars give an offset of 95. With 30 bars the offset is -25, and
            // the clamp below makes it 0. A visibleCount of 0 or less would push the offset to
            // barCount - 1.
            this.activity.visibleCount = (int)((this.activity.chartWidth - 5.0F - this.activity.marginLeft) / this.activity.barWidth);
            // start so that the newest bars fill the visible area
            this.activity.offset = this.activity.barCount - this.activity.visibleCount;
            if(this.activity.offset >= this.activity.barCount) {
               this.activity.offset = this.activity.barCount - 1;
            }

            if(this.activity.offset <= 0) {
               this.activity.offset = 0;
            }

            // currentIndex starts at the first visible bar before the chart and info are rebuilt.
            this.activity.currentIndex = this.activity.offset;
            this.activity.updateChart();
            this.activity.updateInfo();
            this.activity.chartView.postInvalidate();
         }

         this.activity.progressDialog.dismiss();
      }

   }
}
