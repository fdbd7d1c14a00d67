/*
 * Records the Y position on a press. On release it calls TeletextActivity.toggleFullView when the
 * finger moved more than a quarter of the view's height. Every event is consumed.
 */
package com.fennoto.common.market;

import android.view.MotionEvent;
import android.view.View;

/**
 * Broker panel of the teletext screen: a vertical swipe switches between the normal and the full
 * broker queue view.
 */
final class SwipeTouchListener implements View.OnTouchListener {
	final TeletextActivity activity;
	private float downY;

	SwipeTouchListener(TeletextActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getY() - downY) > view.getHeight() / 4) {
			TeletextActivity.toggleFullView(activity);
		}
		return true;
	}
}
