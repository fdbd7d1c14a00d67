/*
 * Main-thread handler for the news list screen that takes over dataClient.pendingRequest once its
 * state is 1. While selectedNewsId is 0 or more, a TradeInfo result becomes detailRequest. If the
 * progress dialog is still showing, it then opens NewsDetailActivity, or, for a remark containing
 * ".PDF" or ".pdf", downloads the file and opens PDFActivity. Otherwise a RankList2 result
 * replaces newsList, or is appended as a further page when message.what is 1, and renderList then
 * redraws.
 */
package com.fennoto.common.market;

import static com.fennoto.common.market.feed.MarketConfig.isRunning;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fennoto.common.market.data.RankList2;
import com.fennoto.common.market.data.TradeInfo;

final class NewsListHandler extends Handler {
	final NewsListActivity activity;

	// <init>
	NewsListHandler(
			final NewsListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(final Message message) {
		super.handleMessage(message);

		if (this.activity.dataClient.pendingRequest != null &&
				this.activity.dataClient.pendingRequest.state == 1) {
			// selectedNewsId picks the branch, so a RankList2 arriving while it is 0 or more stays
			// in the slot and the dialog stays open.
			if (this.activity.selectedNewsId >= 0) {
				isRunning = true;
				if (this.activity.dataClient.pendingRequest instanceof TradeInfo) {
					this.activity.detailRequest
							= (TradeInfo) this.activity.dataClient.pendingRequest;
					this.activity.dataClient.pendingRequest = null;
					isRunning = false;

					if (this.activity.progressDialog.isShowing()) {
						// Only the two spellings ".PDF" and ".pdf" are matched, so a remark with
						// ".Pdf" goes to NewsDetailActivity.
						if (!this.activity.detailRequest.remark.contains(".PDF") &&
								!this.activity.detailRequest.remark.contains(".pdf")) {
							Intent intent = new Intent();
							intent.setClass(this.activity, NewsDetailActivity.class);

							final Bundle bundle = new Bundle();
							bundle.putInt("selectedindex", this.activity.selectedIndex);
							bundle.putSerializable("newslist", this.activity.newsList);
							bundle.putSerializable("newsdetail", this.activity.detailRequest);

							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

							this.activity.startActivity(intent);
						} else {
							//打开pdf文件
							if (this.activity.downloadPdf(this.activity.detailRequest.remark)) {
								Intent intent = new Intent(this.activity, PDFActivity.class);
								intent.putExtra("pdf", this.activity.pdfName);
								this.activity.startActivity(intent);
							}
						}
					}
					// Outside the isShowing check, so it runs for every TradeInfo result.
					this.activity.progressDialog.dismiss();
				}
				isRunning = false;

			} else if (this.activity.dataClient.pendingRequest instanceof RankList2) {
				isRunning = true;
				this.activity.pendingRequest
						= (RankList2) this.activity.dataClient.pendingRequest;
				this.activity.dataClient.pendingRequest = null;
				isRunning = false;

				// Example of append: newsList.sortOrder 20 plus a page sortOrder of 20 gives 40,
				// the page's entries are added and total is taken from the page; a page sortOrder
				// of 0 or less changes nothing.
				if (message.what == 1) {
					if (this.activity.pendingRequest.sortOrder > 0) {
						this.activity.newsList.total = this.activity.pendingRequest.total;
						this.activity.newsList.sortOrder +=
								this.activity.pendingRequest.sortOrder;
						this.activity.newsList.entries.
									addAll(this.activity.pendingRequest.entries);
					}
				} else {
					this.activity.newsList = this.activity.pendingRequest;
				}

				// Runs on both paths, including when an empty page was skipped.
				this.activity.renderList();
				this.activity.progressDialog.dismiss();
			}

		} else {
			if (this.activity.progressDialog.isShowing()) {
				this.activity.progressDialog.dismiss();
			}

			if (!isRunning &&
					this.activity.dataClient.pendingRequest != null &&
					this.activity.dataClient.pendingRequest.state
							== 1) {
				this.activity.dataClient.pendingRequest = null;
			}
		}
	}
}
