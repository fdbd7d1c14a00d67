/*
 * Null-tolerant text helpers, except substringRange, which needs a non-null string.
 */
package com.fennoto.common.common.util;

/**
 * Small string helpers of the screens.
 */
public final class StringUtil {

	/** The text cut to at most max characters. */
	public static String truncateToNumber(String s, int max) {
		return s == null || s.length() <= max ? s : s.substring(0, max);
	}

	/** s.substring(start, end) with the bounds kept inside the string. */
	public static String substringRange(String s, int start, int end) {
		end = Math.min(end, s.length());
		// A negative start is raised to 0 and end is capped: abcdef from -2 to 10 gives abcdef,
		// and a start at or past end gives an empty string.
		return start >= end ? "" : s.substring(Math.max(0, start), end);
	}

	/** The text without spaces and tabs; line breaks stay, since the readers split lines on them. */
	public static String removeBlanks(String s) {
		return s == null ? null : s.replaceAll("[ \t]", "");
	}

	/** yyyyMMdd shown as yyyy-MM-dd, or as yyyy-MM when withDay is false. */
	public static String formatDate(String date, boolean withDay) {
		if (date == null || date.length() < 8) {
			return date;
		}
		// Null or shorter input comes back unchanged; characters past the eighth are dropped.
		return date.substring(0, 4) + "-" + date.substring(4, 6) + (withDay ? "-" + date.substring(6, 8) : "");
	}
}
