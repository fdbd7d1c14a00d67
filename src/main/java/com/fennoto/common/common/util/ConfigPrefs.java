/*
 * Reads and writes the private marketdata preferences; commit blocks until the write is stored,
 * and servers are kept one per line in a single string.
 */
package com.fennoto.common.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept between runs in shared preferences: the cached HGT table and the trade servers
 * read from the server list.
 */
public final class ConfigPrefs {

	private final SharedPreferences prefs;

	public ConfigPrefs(Context context) {
		prefs = context.getSharedPreferences("marketdata", Context.MODE_PRIVATE);
	}

	/** The cached HGT table JSON, "" when none was stored. */
	public String getHgt() {
		return prefs.getString("hgt", "");
	}

	public void store(String hgt) {
		prefs.edit().putString("hgt", hgt).commit();
	}

	/** Adds an "ip|port|name" server to the stored list unless it is there already. */
	public void addServer(String server) {
		String servers = prefs.getString("servers", "");
		// Wrapping both sides in newlines matches whole lines only: with h|1|ab stored, adding
		// h|1|a is not mistaken for present.
		if (!("\n" + servers + "\n").contains("\n" + server + "\n")) {
			prefs.edit().putString("servers", servers.length() == 0 ? server : servers + "\n" + server).commit();
		}
	}
}
