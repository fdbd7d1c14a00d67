/*
 * TextView that draws its normal text and then paints one line for each entry of the activity's
 * tradeList. The list is read at every draw, so invalidating the view is enough to show new
 * trades. Nothing is drawn while the list is null.
 */
package com.fennoto.common.market;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.market.data.TickData;

/**
 * Bottom panel of the teletext screen when QQ quotes are on: the latest trades, one line each
 * (time, price, quantity; TickData.high holds the quantity).
 */
final class TeletextTradesView extends TextView {
	final TeletextActivity activity;

	TeletextTradesView(TeletextActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (activity.tradeList == null) {
			return;
		}
		getPaint().setColor(0xFFFFFFFF);
		// Baselines sit at lineHeight * (i + 1). With 20 px text the first line is at y = 30 and
		// the third at y = 90, and rows below the view's height are clipped.
		float lineHeight = getPaint().getTextSize() * 1.5f;
		for (int i = 0; i < activity.tradeList.points.size(); i++) {
			TickData tick = (TickData) activity.tradeList.points.get(i);
			canvas.drawText(NumberUtils.formatTimeCode(tick.index) + "  " + NumberUtils.formatDecimal(tick.price, activity.decimalPlaces)
					+ "  " + NumberUtils.formatAbbreviated(tick.high, true), 4, lineHeight * (i + 1), getPaint());
		}
	}
}
