/*
 * Pads a short code with leading zeros to five characters, puts the market letter in front, and
 * asks DetailNavigator to load it in TeletextActivity without an id list. launch only calls open.
 */
package com.fennoto.common.market;

import android.app.Activity;

/**
 * Opens the teletext quote of an HK code given without its market letter ("00700" or "700" -> "E00700").
 */
final class TeletextLauncher {
	/**
	 * For "700", "00000".substring(3) gives "00", which yields "E00700". A code of five or more
	 * characters gets no padding.
	 */
	final void open(Activity activity, String code) {
		// An empty code stays empty, so loadQuote does nothing.
		new DetailNavigator().loadQuote(activity, "".equals(code) ? "" : "E" + "00000".substring(Math.min(5, code.length())) + code, null, TeletextActivity.class, false);
	}

	final void launch(Activity activity, String code) {
		open(activity, code);
	}
}
