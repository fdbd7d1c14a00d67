/*
 * Lazily created process-wide registry of broker names by id. It keeps two maps, and every method
 * synchronizes on the single instance, so readers and writers on different threads see consistent
 * maps.
 */
package com.fennoto.common.market;

import java.util.HashMap;

/**
 * Broker id to broker name registry, filled from the feed's 15052 replies. Secondary names are used
 * when no primary name is known.
 */
public final class CodeFilter {

	private static CodeFilter instance;
	private final HashMap<Integer, String> names = new HashMap<Integer, String>();
	private final HashMap<Integer, String> secondary = new HashMap<Integer, String>();

	/**
	 * Static synchronization makes sure that concurrent first calls create only one instance.
	 */
	public static synchronized CodeFilter getInstance() {
		if (instance == null) {
			instance = new CodeFilter();
		}
		return instance;
	}

	public final synchronized boolean contains(int id) {
		return names.containsKey(Integer.valueOf(id)) || secondary.containsKey(Integer.valueOf(id));
	}

	/**
	 * The primary name wins. The secondary map is read only on a miss, and the result is null when
	 * neither map knows the id.
	 */
	public final synchronized String getName(Integer id) {
		String name = names.get(id);
		return name != null ? name : secondary.get(id);
	}

	/**
	 * Overwrites any earlier primary name. The secondary name is left in place but is hidden
	 * behind this one.
	 */
	public final synchronized void put(Integer id, String name) {
		names.put(id, name);
	}

	public final synchronized void putSecondary(Integer id, String name) {
		secondary.put(id, name);
	}
}
