/*
 * Mutable x/y holder. Its constructor takes the view but stores nothing from it.
 */
package com.fennoto.common.market;

/**
 * Screen point of the intraday chart.
 */
final class TrendPoint {
	float x;
	float y;

	TrendPoint(DetailTrendView view) {
	}
}
