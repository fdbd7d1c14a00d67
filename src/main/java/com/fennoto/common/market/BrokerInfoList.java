/*
 * Holds broker codes, their names per language and their icon bytes. Names are stored under a
 * combined key of code and language number. Getters return null for anything not yet added.
 */
package com.fennoto.common.market;

import com.fennoto.common.market.feed.MarketConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Broker list of the login screen: codes in order of arrival, names in simplified (1) and
 * traditional (2) Chinese, icon bytes.
 */
final class BrokerInfoList {
	/**
	 * Broker codes in first-seen order, without duplicates.
	 */
	private final List keys = new ArrayList();
	/**
	 * Keyed by code + "|" + language; for example, code "123" in traditional Chinese is stored as
	 * "123|2".
	 */
	private final HashMap names = new HashMap();
	private final HashMap icons = new HashMap();

	final void addName(String code, String name, int language) {
		// A linear contains check keeps the order of first arrival when a second language's name
		// arrives for the same code.
		if(!keys.contains(code)) {
			keys.add(code);
		}
		// A later name for the same code and language replaces the earlier one.
		names.put(code + "|" + language, name);
	}

	final void addIcon(String code, byte[] icon) {
		icons.put(code, icon);
	}

	final byte[] getIcon(String code) {
		return (byte[]) icons.get(code);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	final List getKeys() {
		return keys;
	}

	final String getName(String code) {
		// Uses the current MarketConfig.languageIndex and gives null when no name was added in
		// that language.
		return getNameByLanguage(code, MarketConfig.languageIndex);
	}

	final String getNameByLanguage(String code, int language) {
		return (String) names.get(code + "|" + language);
	}
}
