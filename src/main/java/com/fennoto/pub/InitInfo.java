/*
 * Picks the exchange settings and builds the list of trade servers. The list is kept in a
 * trade_servers SQLite table and in the shared MarketConfig.sortKeys list. updateServerList
 * downloads a text config, clears the table and inserts one row per "cms_server_" block, using
 * parseConfigValue to read each field. If the download yields nothing, it fills sortKeys from a
 * bundled "code|port|name" string array instead. loadServerList reads the table back into
 * sortKeys, or uses that same array when the table is empty. loadLoginClassName sets
 * MarketConfig.classPrefix, which the server-list resource names depend on, so it needs to run
 * before them.
 */
package com.fennoto.pub;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.data.Category;
import com.fennoto.common.market.feed.DatabaseHelperUtil;
import com.fennoto.common.market.feed.HttpHelper;
import com.fennoto.common.market.feed.MarketConfig;

public class InitInfo extends BaseActivity {
	protected String serverAddress;
	protected int serverIndex;

	/**
	 * Returns the position of the single saved broker code in availableBrokerID, with the first
	 * match winning. It returns 0 when the query gives no cursor, no row, or a code that is not in
	 * the array; for example, saved "B" with {"A","B"} gives 1.
	 */
	public static int getSelectedBrokerIndex(CharSequence[] availableBrokerID) {
		int index = 0;
		Cursor cursor = DatabaseHelperUtil
				.rawQuery("select brokercode from trade_brokers_selection limit 1");
		String brokerID = null;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (cursor.moveToNext()) {
					brokerID = cursor.getString(0);
				}
			}
		}
		// The cursor is closed whether or not a row was read.
		if (cursor != null)
			cursor.close();
		if (brokerID != null) {
			for (int i = 0; i < availableBrokerID.length; i++) {
				if (brokerID.equals(availableBrokerID[i])) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * An empty code falls back to TSCI. Otherwise the code becomes the prefix in lower case, so
	 * "Abc" looks up the string resource "abc_trade_loginclassname". The exchange code, prefix and
	 * login class name are all left set in MarketConfig.
	 */
	public static String loadLoginClassName(String exchCode, Resources res) {
		if (exchCode.equals("")) {
			MarketConfig.exchangeCode = "TSCI";
			MarketConfig.classPrefix = "tsci" + "_";
		} else {
			MarketConfig.exchangeCode = exchCode;
			MarketConfig.classPrefix = exchCode.toLowerCase() + "_";
		}
		MarketConfig.loginClassName = res.getString(MarketConfig
				.getResourceId(res, MarketConfig.classPrefix
						+ "trade_loginclassname", "string"));
		return MarketConfig.loginClassName;
	}

	// Reads the value of "key=value" from CRLF-separated lines, stripping surrounding quotes
	private static String parseConfigValue(String config, String key) {
		// Returns "" when no line matches.
		String result = "";
		// Appending "=" keeps the search to an assignment such as "serverip=".
		key += "=";
		int pos, lastPos;
		pos = config.indexOf("\r\n");
		// Terminates the final line so it can still be sliced out once the lines before it have
		// been consumed.
		if (config.length() > 1 && !config.endsWith("\r\n")) {
			config += "\r\n";
		}
		while (pos >= 0) {
			String line = config.substring(0, pos);
			if (line.indexOf(key) >= 0) {
				result = line.substring(key.length()).trim();
				if (result.startsWith("\"") && result.endsWith("\"")
						&& result.length() > 1) {
					result = result.substring(1, result.length() - 1);
				}
				break;
			} else {
				lastPos = pos;
				// Drops the line just checked together with its two-character CRLF.
				config = config.substring(lastPos + 2);
				pos = config.indexOf("\r\n");
			}
		}
		return result;
	}

	/**
	 * Chooses the UAT or production config URL by MarketConfig.useUat.
	 */
	public final void updateServerList(Resources res) {
		String sCfgURL;
		if (MarketConfig.useUat) {
			sCfgURL = res.getString(MarketConfig
					.getResourceId(res, MarketConfig.classPrefix
							+ "trade_server_update_url_uat", "string"));
		} else {
			sCfgURL = res.getString(MarketConfig.getResourceId(res,
					MarketConfig.classPrefix + "trade_server_update_url",
					"string"));
		}
		// update the trade servers
		String myCfg = HttpHelper.fetchConfig(sCfgURL);
		try {
			// Re-reads the fetched text as GBK, then lowercases it so the lowercase markers and
			// keys below match. A null fetch makes getBytes throw; the empty catch swallows that
			// and leaves myCfg null.
			myCfg = new String(myCfg.getBytes("ISO-8859-1"), "GBK");
			myCfg = myCfg.toLowerCase();
		} catch (Exception ee) {
		}
		// The old rows are removed even when the fetch failed, so a later loadServerList then
		// falls back to the bundled list.
		DatabaseHelperUtil.execSql("delete from trade_servers");
		if (myCfg != null) {
			int pos = myCfg.indexOf("cms_server_");
			while (pos >= 0) {
				// 11 is the length of "cms_server_". Each block runs up to the next marker or to
				// the end of the text.
				int lastIndex = pos + 11;
				int tmppos = myCfg.indexOf("cms_server_", lastIndex);
				String sub = null;
				if (tmppos > lastIndex) {
					sub = myCfg.substring(lastIndex, tmppos);
					pos = tmppos;
				} else {
					sub = myCfg.substring(lastIndex);
					pos = -1;
				}
				sub = StringUtil.removeBlanks(sub);
				String keyCode = parseConfigValue(sub, "key");
				String brokerName = parseConfigValue(sub, "servername");
				String ip = parseConfigValue(sub, "serverip");
				String port = parseConfigValue(sub, "serverport");
				// A missing port defaults to 80.
				if (port == null || "".equals(port.trim())) {
					port = "80";
				}
				// After the loop, serverAddress holds the address of the last block.
				serverAddress = ip + ":" + port;

				// Inserts only when this ip and port pair is not stored yet, so a repeated block
				// adds no second row.
				Cursor cursor = DatabaseHelperUtil
						.rawQuery("select servername,serverip,serverport from trade_servers where serverip="
								+ DatabaseUtils.sqlEscapeString(ip)
								+ " and serverport="
								+ DatabaseUtils.sqlEscapeString(port));
				if (cursor == null || cursor.getCount() == 0) {
					DatabaseHelperUtil.execSql("insert into trade_servers"
							+ "(serverkey,servername,serverip,serverport)"
							+ " values(" + DatabaseUtils.sqlEscapeString(keyCode)
							+ ", " + DatabaseUtils.sqlEscapeString(brokerName)
							+ "," + DatabaseUtils.sqlEscapeString(ip) + ","
							+ DatabaseUtils.sqlEscapeString(port) + ");");
				}
				if (cursor != null)
					cursor.close();
			}
			// Hong Kong servers are handed to the market data object only for the TFS exchange.
			if ("TFS".equalsIgnoreCase(MarketConfig.exchangeCode)) {
				pos = myCfg.indexOf("cms_hk_server_");
				while (pos >= 0) {
					// 14 is the length of "cms_hk_server_".
					int lastIndex = pos + 14;
					int tmppos = myCfg.indexOf("cms_hk_server_", lastIndex);
					String sub = null;
					if (tmppos > lastIndex) {
						sub = myCfg.substring(lastIndex, tmppos);
						pos = tmppos;
					} else {
						sub = myCfg.substring(lastIndex);
						pos = -1;
					}
					sub = StringUtil.removeBlanks(sub);
					parseConfigValue(sub, "key");
					String brokerName = parseConfigValue(sub, "servername");
					String ip = parseConfigValue(sub, "serverip");
					String port = parseConfigValue(sub, "serverport");
					// Each entry is passed as "ip|port|name".
					MarketConfig.marketData.addServer(ip + "|" + port + "|"
							+ brokerName);
				}
			}
		} else {
			// Without a downloaded config, sortKeys is filled straight from the bundled array for
			// the current environment.
			MarketConfig.sortKeys.clear();
			String[] availableServers;
			if (MarketConfig.useUat)
				availableServers = res.getStringArray(MarketConfig
						.getResourceId(res, MarketConfig.classPrefix
								+ "trade_serverlist_uat", "array"));
			else
				availableServers = res.getStringArray(MarketConfig
						.getResourceId(res, MarketConfig.classPrefix
								+ "trade_serverlist", "array"));
			MarketConfig.sortKeys.clear();
			for (int i = 0; i < availableServers.length; i++) {
				Category category = new Category();
				String serverItem = availableServers[i].toString();

				// Each item must hold two '|' separators, or substring throws; for example,
				// "host|8080|Main" gives code host, level 8080 and name Main.
				int first = serverItem.indexOf("|");
				int second = serverItem.indexOf("|", first + 1);

				category.code = serverItem.substring(0, first);

				// The port falls back to 7709 when it is not a number.
				category.level = (NumberUtils.parseIntOrDefault(
						serverItem.substring(first + 1, second), 7709));

				category.name = serverItem.substring(second + 1);
				// Names are converted to simplified Chinese only for CPY with languageIndex 2.
				if ("CPY".equals(MarketConfig.exchangeCode)
						&& (MarketConfig.languageIndex == 2)) {
					category.name = MarketConfig.toSimplifiedChinese(category.name);
				}
				MarketConfig.sortKeys.add(category);
			}
		}
		// Selection restarts at the first server after every refresh.
		serverIndex = 0;
	}

	/**
	 * Looks up one drawable per broker, named by the broker code in lower case, so "ABC" maps to
	 * "abc" and a blank code maps to "tsci". length must not exceed the array's size, and each
	 * element must be a String.
	 */
	public static int[] getDrawableIds(int length,
			CharSequence[] availableBrokerID, Resources res) {
		int[] selectionIconIds = new int[length];
		for (int i = 0; i < length; i++) {
			String brokerCode = (String) availableBrokerID[i];
			if (brokerCode.trim().equals("")) {
				brokerCode = "TSCI";
			}
			int id = MarketConfig.getResourceId(res, brokerCode.toLowerCase(),
					"drawable");
			selectionIconIds[i] = id;
		}
		return selectionIconIds;
	}

	// Loads the trade servers from the database, falling back to the bundled server list
	public static void loadServerList(Resources res) {
		int i = 0;
		MarketConfig.sortKeys.clear();
		// Creating the table first lets the query below work on the first run.
		DatabaseHelperUtil.execSql("create table if not exists trade_servers(sid integer primary key autoincrement,serverkey varchar(15),servername varchar(100),serverip varchar(20),serverport int);");
		Cursor cursor = DatabaseHelperUtil
				.rawQuery("select sid,servername,serverip,serverport from trade_servers order by sid");
		// Stored rows take priority over the bundled array.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			int count = cursor.getCount();
			for (; i < count; i++) {
				Category category = new Category();
				// Column indexes follow the select: 1 is servername, 2 is serverip and 3 is
				// serverport.
				category.name = cursor.getString(1);
				if ("CPY".equals(MarketConfig.exchangeCode)
						&& (MarketConfig.languageIndex == 2)) {
					category.name = MarketConfig.toSimplifiedChinese(category.name);
				}
				category.code = cursor.getString(2);
				category.level = cursor.getInt(3);
				MarketConfig.sortKeys.add(category);
				cursor.moveToNext();
			}
		} else {
			String[] availableServers;
			if (MarketConfig.useUat)
				availableServers = res.getStringArray(MarketConfig
						.getResourceId(res, MarketConfig.classPrefix
								+ "trade_serverlist_uat", "array"));
			else
				availableServers = res.getStringArray(MarketConfig
						.getResourceId(res, MarketConfig.classPrefix
								+ "trade_serverlist", "array"));
			// The bundled items use the same "code|port|name" format and 7709 default as in
			// updateServerList.
			for (int j = 0; j < availableServers.length; j++) {
				Category category = new Category();
				String serverItem = availableServers[j].toString();

				int first = serverItem.indexOf("|");
				category.code = serverItem.substring(0, first);

				int second = serverItem.indexOf("|", first + 1);
				category.level = (NumberUtils.parseIntOrDefault(
						serverItem.substring(first + 1, second), 7709));

				category.name = serverItem.substring(second + 1);
				if ("CPY".equals(MarketConfig.exchangeCode)
						&& (MarketConfig.languageIndex == 2)) {
					category.name = MarketConfig.toSimplifiedChinese(category.name);
				}
				MarketConfig.sortKeys.add(category);
			}
		}
		if (cursor != null)
			cursor.close();
	}
}
