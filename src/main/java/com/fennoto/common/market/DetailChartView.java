/*
 * Draws DetailList's trades as text rows and scrolls them by touch. All scroll state lives in the
 * owning list: onDraw recomputes the lowest allowed offset from the current height and row count,
 * and onTouchEvent clamps scrollY between that offset and 0. Each row's time is on the left, its
 * price right-aligned at two thirds of the width and its quantity right-aligned at the right edge.
 */
package com.fennoto.common.market;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.market.data.TickData;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * Tick list of DetailList: one row per trade (time, price, quantity), scrolled by dragging; scrollY is
 * the offset of the first row (0 or negative), scrollX the lowest offset.
 */
final class DetailChartView extends View {
	final DetailList list;
	/**
	 * Y of the previous touch event, so each move scrolls by the distance since the last event
	 * rather than since the finger went down.
	 */
	private float downY;

	DetailChartView(DetailList list, Context context) {
		super(context);
		this.list = list;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		list.viewHeight = getHeight();
		// Whole visible rows times rowHeight, minus the full list height, capped at 0. For
		// example, height 250 and rowHeight 20 give 12 rows or 240; with 30 ticks that is 240 -
		// 600 = -360, and a list that fits gives 0.
		list.scrollX = Math.min(0, (list.viewHeight / list.rowHeight) * list.rowHeight - list.rowHeight * list.trade.points.size());
		Paint paint = list.textPaint;
		int white = list.res.getColor(MarketConfig.getResourceId(list.res, "white", "color"));
		for (int i = 0; i < list.trade.points.size(); i++) {
			// y is the text baseline at the bottom of row i, shifted by the scroll offset.
			int y = list.scrollY + list.rowHeight * (i + 1);
			// Rows wholly above or below the view are skipped; partly visible rows are still
			// drawn.
			if (y < 0 || y - list.rowHeight > list.viewHeight) {
				continue;
			}
			TickData tick = (TickData) list.trade.points.get(i);
			paint.setColor(white);
			canvas.drawText(NumberUtils.formatTimeCode(tick.index), list.horizontalPadding, y, paint);
			// high holds the traded quantity and volume the direction (1 a fall), as in the 11040 push.
			String volume = NumberUtils.formatAbbreviated(tick.high, true);
			canvas.drawText(volume, getWidth() - list.horizontalPadding - paint.measureText(volume), y, paint);
			// The price colour depends on the direction: volume 1 picks colour type 1, anything
			// else type 0, under the current MarketConfig.sortMode.
			paint.setColor(MarketConfig.getColorByType(list.res, MarketConfig.sortMode, tick.volume == 1 ? 1 : 0));
			String price = NumberUtils.formatDecimal(tick.price, list.accuracy);
			canvas.drawText(price, getWidth() * 2 / 3 - paint.measureText(price), y, paint);
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// The drag delta is added and then clamped. For example, scrollY -100 dragged down by
			// 150 gives 50, which is clamped to 0.
			list.scrollY = Math.max(list.scrollX, Math.min(0, list.scrollY + (int) (event.getY() - downY)));
			// True when scrolled to the lowest offset, that is, with the last row in view.
			list.scrollLocked = list.scrollY == list.scrollX;
			downY = event.getY();
			invalidate();
		}
		// Consuming every event, including ACTION_DOWN, is what keeps the later MOVE events coming
		// to this view.
		return true;
	}
}
