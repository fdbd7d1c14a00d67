/*
 * Holds process-wide static state for the trade code, such as login details, session and order
 * fields, a server list and pending collections, which any class can read or overwrite. A static
 * block puts one default entry in the server list while it is empty. Two helpers turn compact time
 * and date strings into separated forms.
 */
package com.fennoto.cis.trade.service;

import com.fennoto.cis.trade.model.FundsInfo;
import com.fennoto.common.market.data.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class TradeConfig {
	public static FundsInfo tradeClient;
	
	public static String brokerCode;
	
	public static String accountName;
	
	public static String secondaryPassword;
	
	public static String password;

	public static String sessionId;

	public static int sessionPort;
	
	public static String marketCode;
	
	public static String exchangeCode;
	
	public static String requestId;
	
	public static String orderType;

	public static String orderNo;
	
	public static String stockCode;
	
	public static String orderPrice;

	public static String version;
	
	/**
	 * Raw list; the static block adds Category entries, so readers must cast.
	 */
	public static List serverList = new ArrayList();
	
	public static HashMap pendingCache = new HashMap();
	
	public static List pendingList = new ArrayList();
	
	public static int retryCount = 0;
	
	public static boolean connected = true;
	
	public static String token = null;
	
	public static String lastError = null;

	public static String loginState;
	
	static {
		// The list is always empty when this block runs, so exactly one default entry is added.
		if( serverList.size() == 0 ) {
			Category c = new Category();
			c.code="192.168.0.50";
			c.level=9000;
			serverList.add(c);
		}
	}
	
	public static String formatTime(String time) {
		// Null or strings shorter than 5 characters come back unchanged.
		if( time != null && time.length() >= 5) {
			if( time.length() == 5) {
				// A 5-character time has a one-digit hour, so it is zero-padded: "93015" becomes
				// "09:30:15".
				time = "0" + time.substring(0, 1) + ":" + time.substring(1, 3) + ":" + time.substring(3);
			} else {
				// Six or more characters use only the first six, and the rest is dropped: "143005"
				// becomes "14:30:05".
				time = time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, 6);
			}
		}
		return time;
	}
	
	public static String formatDate(String date) {
		// Only 8-character input is split, as 4-2-2 with hyphens: "12345678" becomes "1234-56-78".
		// Any other length, or null, is returned as given.
		if( date != null && date.length() == 8) {
			date = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6);
		}
		return date;
	}
}
