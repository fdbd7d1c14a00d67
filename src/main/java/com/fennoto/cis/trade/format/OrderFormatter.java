/*
 * Looks up display labels in string-array resources whose entries read code:label, splitting each
 * entry at its first colon. Each array is found by name through MarketConfig.getResourceId and
 * read again on every call, so nothing is cached. The market array feeds the code list, the name
 * list and the label lookup, so all three keep one order.
 */
package com.fennoto.cis.trade.format;

import android.content.res.Resources;

import com.fennoto.common.market.feed.MarketConfig;

/**
 * Turns the codes of the trade server (status, side, market, currency, price type) into the
 * labels of the "code:label" string arrays.
 */
public final class OrderFormatter {

	private static String[] entries(Resources res, String name) {
		return res.getStringArray(MarketConfig.getResourceId(res, name, "array"));
	}

	/**
	 * The split has limit 2, so a label may itself contain colons; part 0 is the code, part 1 the
	 * label, and every entry needs a colon or part 1 is out of range.
	 */
	private static String[] parts(Resources res, String name, int part) {
		String[] list = entries(res, name);
		String[] result = new String[list.length];
		for (int i = 0; i < list.length; i++) {
			result[i] = list[i].split(":", 2)[part];
		}
		return result;
	}

	private static String label(Resources res, String name, String code, String fallback) {
		if (code != null) {
			for (String entry : entries(res, name)) {
				// Matching on code plus colon means code 1 does not hit an entry 10:x; the first
				// matching entry wins, and a null or unmatched code gives the fallback.
				if (entry.startsWith(code + ":")) {
					return entry.substring(code.length() + 1);
				}
			}
		}
		return fallback;
	}

	public static String[] getMarketCodes(Resources res) {
		return parts(res, "cis_trade_markets", 0);
	}

	public static String[] getMarketNames(Resources res) {
		return parts(res, "cis_trade_markets", 1);
	}

	public static String formatStatus(Resources res, String code, String fallback) {
		return label(res, "cis_trade_order_status", code, fallback);
	}

	public static String formatSide(Resources res, String code, String fallback) {
		return label(res, "cis_trade_sides", code, fallback);
	}

	public static String formatMarket(Resources res, String code, String fallback) {
		return label(res, "cis_trade_markets", code, fallback);
	}

	public static String formatCurrency(Resources res, String code, String fallback) {
		return label(res, "cis_trade_currencies", code, fallback);
	}

	public static String formatOrderType(Resources res, String code, String fallback) {
		return label(res, "trade_downorder_tradetypelist", code, fallback);
	}
}
