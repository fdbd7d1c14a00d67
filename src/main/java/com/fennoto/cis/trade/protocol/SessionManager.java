/*
 * Lazily created singleton; clear resets the static session fields of TradeConfig, setting the
 * strings to null and sessionPort to 0.
 */
package com.fennoto.cis.trade.protocol;

import com.fennoto.cis.trade.service.TradeConfig;

/**
 * The trade session of the logged-in user; clear() forgets it on logout.
 */
public final class SessionManager {
	private static SessionManager instance;

	public static synchronized SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	public void clear() {
		TradeConfig.stockCode = null;
		TradeConfig.orderType = null;
		TradeConfig.accountName = null;
		TradeConfig.sessionPort = 0;
	}
}
