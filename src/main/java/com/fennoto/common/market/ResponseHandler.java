/*
 * Runs on the UI thread after ChoiceInput's search returns. It first frees the downloader by
 * clearing pendingRequest, then branches on how many items newsList holds.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.data.MemberInfo;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * Result of the code search of ChoiceInput: a toast when nothing matched, the code saved when one
 * matched, a pick list when several matched.
 */
final class ResponseHandler extends Handler {
	final ChoiceInput input;

	ResponseHandler(ChoiceInput input) {
		this.input = input;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		input.downloader.pendingRequest = null;
		// newsList must be non-null, with items filled by the search.
		if(input.newsList.items.size() == 0) {
			Toast toast = Toast.makeText(input, MarketConfig.getResourceId(input.appResources, "choice_nostock", "string"), 0);
			toast.setGravity(17, 0, 0);
			toast.show();
		} else if(input.newsList.items.size() == 1) {
			// A single match's name is taken as the code and added directly, without showing a
			// list.
			input.selectedKey = ((MemberInfo)input.newsList.items.get(0)).name;
			QuoteService.addStock(input, input.selectedKey);
		} else {
			Intent intent = new Intent();
			intent.setClass(input, SearchList.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("stockcode", input.newsList);
			// The full result goes to SearchList, with "ChoiceInput" as nextactivity, so the
			// choice is made there.
			bundle.putString("nextactivity", "ChoiceInput");
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			input.startActivity(intent);
		}
	}
}
