/*
 * Lets a detail screen page through a list: onResume reads an OrderBook and a start index from the
 * intent extras before the template builds the table and starts its load. getItem returns the item
 * at index. A swipe left or right moves index by one and calls refresh, or shows a toast at either
 * end of the list.
 */
package com.fennoto.cis.trade;

import android.os.Bundle;
import android.widget.Toast;

import com.fennoto.cis.trade.model.OrderBook;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * 查询内信息页面和下单页面左右滑动的实现类
 */
public abstract class DetailTemplateActivity extends AbstractDetailTemplate {
	protected OrderBook orderBook;
	protected int index;

	@Override
	public final Object getItem() {
		Object item = null;
		// A null book, or an index outside 0..size-1, yields null instead of throwing.
		if (orderBook != null && orderBook.getItems().size() > index && index>=0) {
			item = orderBook.getItems().get(index);
		}
		return item;
	}

	@Override
	protected final void showNext() {
		// With 3 items, index 0 and 1 advance; at index 2 the "no next" toast is shown.
		if (index < orderBook.getItems().size() - 1) {
			index++;
			refresh();
		} else {
			Toast.makeText(this,
					MarketConfig.getResourceId(resources, "trade_no_next_msg", "string"),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected final void showPrevious() {
		if (index > 0) {
			index--;
			refresh();
		} else {
			Toast.makeText(this,
					MarketConfig.getResourceId(resources, "trade_no_previous_msg", "string"),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected final void onSwipeLeft() {
		showNext();
	}

	@Override
	protected final void onSwipeRight() {
		showPrevious();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Read before super.onResume, which starts the load thread. Because this runs on every
		// resume, index goes back to the intent's value after a pause.
		orderBook = (OrderBook) getIntent().getExtras().getSerializable("model");
		index = getIntent().getExtras().getInt("index");
		super.onResume();
	}
}
