/*
 * Re-applies the configured language to an activity's resources through MarketConfig.applyLocale;
 * the static method needs no instance.
 */
package com.fennoto.common.market;

import android.app.Activity;

import com.fennoto.common.market.feed.MarketConfig;

/**
 * Applies the language chosen in the settings (MarketConfig.languageIndex) to an activity.
 */
public final class LocaleManager {
	private static LocaleManager instance;

	public static LocaleManager getInstance() {
		// The instance is created on the first call and reused afterwards.
		if(instance == null) {
			instance = new LocaleManager();
		}
		return instance;
	}

	public static void applyLocale(Activity activity) {
		MarketConfig.applyLocale(activity.getResources());
	}
}
