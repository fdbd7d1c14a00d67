package com.fennoto.common.market;

import android.app.Activity;

/**
 * Opens the teletext quote of an HK code given without its market letter ("00700" -> "E00700").
 */
final class TeletextLauncher
{
	final void open(Activity activity, String code)
	{
		new DetailNavigator().loadQuote(activity, "E" + code, null, TeletextActivity.class, false);
	}

	final void launch(Activity activity, String code)
	{
		open(activity, code);
	}
}
