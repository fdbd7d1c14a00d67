/*
 * Builds a DetailUiHandler from the chart view's trend field, and all of its message handling is
 * inherited.
 */
package com.fennoto.common.market;

/**
 * Refresh handler of the intraday chart view; same work as DetailUiHandler.
 */
final class GestureHandler extends DetailUiHandler {
	GestureHandler(DetailTrendView view) {
		super(view.trend);
	}
}
