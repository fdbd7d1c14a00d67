/*
 * Handles chart refresh messages for TrendView in two stages. When a fetched quote
 * (ExtendedResult) is pending, it becomes detail.stockPrice, and timerGraphics is reconfigured and
 * sent through dataManager. QuoteRequeryTask then fetches it on a new thread. When that chart page
 * (SearchPage) arrives, it replaces timerGraphics, the view redraws, and the ad visibility and
 * progress dialog are settled. MarketConfig.isRunning is true only while a message is being
 * processed.
 */
package com.fennoto.common.market;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.fennoto.common.market.data.ExtendedResult;
import com.fennoto.common.market.data.SearchPage;
import com.fennoto.common.market.feed.MarketConfig;

// “分时”表刷新更新队列
final class QuoteRefreshHandler extends Handler {

	final TrendView owner;
	QuoteRefreshHandler(TrendView trendview){
		owner = trendview;
	}
	public final void handleMessage(Message message1) {
		super.handleMessage(message1);

		// Processing happens only for a completed request (state 1) while the detail screen is
		// active and no requestHandler is set; otherwise the message is dropped without change.
		if (owner.detail.dataManager.pendingRequest == null
				|| owner.detail.dataManager.pendingRequest.state != 1
				|| !owner.detail.active
				|| owner.detail.requestHandler != null){
			return;
		}
		MarketConfig.isRunning = true;
		if (owner.detail.dataManager.pendingRequest instanceof ExtendedResult) {
			owner.detail.stockPrice = (ExtendedResult) owner.detail.dataManager.pendingRequest;
			// 刷新TitleBar信息
			owner.detail.refreshTitleBar();
			MarketConfig.isRunning = false;
			// timerGraphics is reused as the next chart query, and its paging fields are reset
			// before sendQuery queues it.
			owner.detail.timerGraphics.title = owner.detail.stockPrice.name;
			owner.detail.timerGraphics.count = 7;
			owner.detail.timerGraphics.size = 1;
			owner.detail.timerGraphics.pageSize = MarketConfig.refreshSecondsK;
			owner.detail.timerGraphics.state = 0;
			owner.detail.dataManager.sendQuery(owner.detail.timerGraphics);
			// pendingRequest is not cleared here, so the SearchPage branch can run when the
			// requery result arrives.
			new Thread(new QuoteRequeryTask(this)).start();
		} else if (owner.detail.dataManager.pendingRequest instanceof SearchPage) {
			// Chart data replaces timerGraphics and clears pendingRequest so later refreshes are
			// allowed. The ad shows only when a quote exists.
			owner.detail.timerGraphics = (SearchPage) owner.detail.dataManager.pendingRequest;
			owner.detail.dataManager.pendingRequest = null;
			MarketConfig.isRunning = false;
			owner.postInvalidate();
			Log.e("", ">>>>>>>>>>>>>>>>>>>>>>>");
			if(owner.detail.stockPrice != null){
	 			owner.detail.updateAdVisibility(owner.detail.stockPrice.name);
	 		}else{
	 			ImageView adImageView = owner.detail.getAdImageView();
	 			if(adImageView != null){
	 				adImageView.setVisibility(View.GONE);
	 			}
	 		}
	 		owner.detail.progressDialog.dismiss();
		}
		// Repeats the reset so the flag ends false on every path past the guard.
		MarketConfig.isRunning = false;
	}
}
