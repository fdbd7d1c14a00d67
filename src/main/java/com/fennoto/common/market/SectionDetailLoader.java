/*
 * Worker thread that loads the detail of the selected section for SectionDetailActivity. It fills
 * activity.sectionModel from the selected id and code and queues a binary request on the data
 * service connection when allowed. It then calls QuoteService.fetch and reports the outcome to the
 * activity's handler. The finally block clears the pending request and closes the loading dialog
 * on every exit path.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.data.NoticeItem;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.common.market.util.QueryTimeoutException;

final class SectionDetailLoader extends Thread {
	final SectionDetailActivity activity;

	SectionDetailLoader(SectionDetailActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.sectionModel = new NoticeItem();
		activity.sectionModel.type = activity.ids[activity.selectedIndex];
		activity.sectionModel.title = activity.code;
		activity.sectionModel.state = 0;

		HistoryDownloader downloader = activity.dataService;
		NoticeItem request = activity.sectionModel;
		// request is the same object as sectionModel, so this language index also ends up on the
		// activity's model.
		request.id = MarketConfig.languageIndex;

		// 54-byte request: length, command, key, language, title, section id
		byte[] length = NumberUtils.intToBytes(40 + 7 + 7, 4);
		byte[] command = NumberUtils.intToBytes(15057, 2);
		byte[] key = MarketConfig.keyBuffer;
		byte[] title = NumberUtils.resizeBytes(request.title.getBytes(), 11);
		byte[] language = NumberUtils.intToBytes(request.id, 2);
		byte[] type = NumberUtils.intToBytes(request.type, 2);
		byte[] packet = new byte[54];
		NumberUtils.copyBytesTo(length, packet, 0);
		NumberUtils.copyBytesTo(command, packet, 4);
		NumberUtils.copyBytesTo(key, packet, 6);
		NumberUtils.copyBytesTo(language, packet, 39);
		NumberUtils.copyBytesTo(title, packet, 41);
		NumberUtils.copyBytesTo(type, packet, 52);

		// The packet is queued only when isRunning is false and the connection is up; otherwise
		// nothing is sent here, but fetch still runs.
		if(!MarketConfig.isRunning) {
			downloader.pendingRequest = request;
			if(downloader.connection != null && downloader.connection.isConnected()) {
				downloader.connection.enqueue(packet);
			}
		}

		try
		{
			QuoteService.fetch(activity.sectionModel);
			// State 1 sends message 0 to the handler; any other state sends message 1.
			if(activity.sectionModel.state == 1) {
				activity.handler.sendEmptyMessage(0);
			}
			else {
				activity.handler.sendEmptyMessage(1);
			}
		}catch(QueryTimeoutException e) {
			e.printStackTrace();
			// On timeout the activity is told about the query and no handler message is sent; the
			// finally block still runs.
			activity.onStateChanged(e.getQuery());
			return;
		}
		finally {
			activity.dataService.pendingRequest = null;
			if(activity.loadingDialog != null) {
				activity.loadingDialog.dismiss();
			}
		}
	}
}
