/*
 * Holds the app's process-wide settings and session state as unsynchronized static fields, shared
 * by the screens, the trade side and the lock-screen listeners, together with helpers around them.
 * loadServers and loadTradeServers fetch server lists through HttpHelper, parse them, and rewrite
 * the info_servers and trade_servers tables through DatabaseHelperUtil. syncServerTime stores a
 * clock offset. The lock flow goes from checkScreenTimeout to showLockDialog, whose listeners
 * reset lockTriggered. Callers control the order: resPackageName must be set before any
 * getResourceId lookup, and languageIndex and showIndexes before initIndexNames or applyLocale.
 */
package com.fennoto.common.market.feed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.text.InputType;
import android.util.Xml;
import android.widget.EditText;

import com.fennoto.common.common.util.ConfigPrefs;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.data.CodeList2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public final class MarketConfig {
    /**
     * A new field is created by each showLockDialog call, and LockPasswordListener reads it when
     * submit is pressed.
     */
    static EditText lockPasswordInput;

    /**
     * Shared by loadServers, loadTradeServers and syncServerTime; each call overwrites it, so it
     * holds only the last response fetched.
     */
    private static String responseBody;
    private static String updateUrl;

    public static int colorGreen;
    public static List codeList;
    public static int colorWhite;
    public static int currentIndex;
    public static int numberMode;
    public static List pendingList;
    public static int quoteRefreshSeconds;
    public static int listRefreshSeconds;
    public static int chartRefreshSeconds;
    public static int sortMode;
    public static List symbolList;
    /**
     * 0 selects English, 1 simplified Chinese and 2 Taiwan. For other values applyLocale uses the
     * device default and initIndexNames adds nothing.
     */
    public static int languageIndex;
    public static String defaultKey;
    public static int colorRed;
    public static int currentPage;
    public static byte[] dataBuffer;
    public static String lockPassword;
    public static boolean isRunning;
    public static Date lastUpdateDate;
    public static byte[] keyBuffer;
    public static long lastTickTime;
    /**
     * Set by checkScreenTimeout so the timeout fires only once, and cleared by
     * LockPasswordListener after a correct password.
     */
    public static boolean lockTriggered;
    public static long lockTimeoutMinutes;
    public static float[] chartScale;
    public static ConfigPrefs marketData;
    public static boolean lockScreenEnabled;
    public static long lastQueryTime;
    public static String defaultVersion;
    public static String configBaseUrl;
    public static long lastSyncTime;
    public static double serverTimeOffset;
    /**
     * Package passed to getIdentifier in getResourceId; if it does not hold the named resource,
     * the lookup returns 0.
     */
    public static String resPackageName;
    public static int selectedPosition;
    public static float fontScale;
    public static int lockLevel;
    public static List serverList;
    public static List sortKeys;
    /**
     * checkScreenTimeout compares this with the current time counted in whole minutes, and a value
     * of 0 disables that check.
     */
    public static long lastActiveTime;
    public static String userToken;
    public static boolean isConnected;
    public static boolean isTradeMode;
    public static String classPrefix;
    public static String[] fieldNames;
    public static List indexCodes;
    public static int listPageLimit;
    public static int chartPageLimit;
    public static boolean showIndexes;
    public static Dialog lockDialog;
    public static int retryCount;
    public static String exchangeCode;
    public static String buyClassName;
    public static String saleClassName;
    public static String changeOrderClassName;
    public static String loginClassName;
    public static String mainClassName;
    public static String protocolClassName;
    public static String tradeLoginImplName;
    public static CodeList2 quoteInfo;
    /**
     * Written later on the IpRegionChecker thread after startRegionCheck; it keeps its default
     * false until a response with code 0 arrives.
     */
    public static boolean isChinaIp;
    public static HashMap classNameMap;
    public static LinkedHashMap indexNames;

    public static String serverName;
    public static String serverKey;
    public static String serverAddress;
    public static int[] statusCodes;

    public static boolean soundEnabled;
    public static boolean autoRefreshEnabled;
    public static boolean pushEnabled;
    public static boolean showTradeEntry;
    public static boolean firstLaunch;
    public static boolean isInitialized;
    public static boolean useUat;
    public static boolean isFlagged;

    public static boolean isTradeOpen;
    public static boolean isSimulated;

    public static boolean isLoaded;

    // start path (StartActivity, LoginActivity, BaseActivity)
    public static boolean tradeLoginEnabled;
    public static boolean flagS;
    public static boolean webQuoteEnabled;
    public static boolean flagF;
    public static boolean marketSwitchEnabled;
    public static boolean altServerEnabled;
    public static boolean isDelayServer;
    public static boolean realTimeAllowed;
    public static int pageLimitL;
    public static int pageLimitM;
    public static String versionText;
    public static int refreshSecondsK = 30;
    public static int refreshSecondsM = 30;

    // read by screens and the trade side
    public static boolean isRealtime;
    public static boolean cisMode;
    public static int[] lastTouch = new int[2];
    public static int maxItems;
    public static int refreshInterval;
    public static int priceRequestType;
    public static boolean quoteLocked;
    public static boolean showLastUserId;
    public static int tradeRefreshSeconds = 30;
    public static int tradeType;

    static {
        // Value 1 maps to simplified Chinese in both applyLocale and initIndexNames.
        languageIndex = 1;
        userToken = "";
        configBaseUrl = "http://config.market-vendor.example/";
        keyBuffer = new byte[33];
        classNameMap = new HashMap();
        pendingList = new ArrayList();
        retryCount = 0;
        chartScale = new float[2];
        statusCodes = new int[5];
        defaultVersion = "1";
        symbolList = new ArrayList();
        fontScale = 0.0f;
        selectedPosition = 0;
        sortKeys = new ArrayList();
        numberMode = 1;
        lastQueryTime = 0;
        colorWhite = Color.WHITE;
        colorRed = Color.RED;
        colorGreen = Color.GREEN;
        lastTickTime = 0;
        lastSyncTime = 0;
        currentIndex = -1;
        isRunning = false;
        dataBuffer = new byte[86];
        indexCodes = new ArrayList();

        // showIndexes has no initializer, and any outside write to it would first run this block,
        // so it is still false here and only the two codes below are added at load. initIndexNames
        // tests the flag again when it runs.
        if (showIndexes) {
            indexCodes.add("B1A0001");
            indexCodes.add("A399001");
            indexCodes.add("A399300");
        }
        indexCodes.add("EHSI");
        indexCodes.add("EHIFC");

        quoteRefreshSeconds = 30;
        sortMode = 0;
        codeList = new ArrayList();
        indexNames = new LinkedHashMap();
        useUat = false;
        listRefreshSeconds = 30;
        chartRefreshSeconds = 30;
        // 0 turns the lock timeout off, because checkScreenTimeout requires a non-zero value.
        lockTimeoutMinutes = 0;
        // checkScreenTimeout acts only when currentPage is 0, so the starting value -1 keeps it
        // idle until a screen sets the page.
        currentPage = -1;
        isTradeOpen = false;

        isSimulated = false;
        isFlagged = false;
        isInitialized = false;

        isLoaded = false;
    }

    /**
     * id 0 maps index 0 to the red resource and index 1 to green, id 1 swaps the two, and any
     * other index gives the white resource. An id other than 0 or 1 returns colorWhite without any
     * lookup. Example: getColorByType(res, 1, 0) resolves green.
     */
    public static int getColorByType(Resources res, int id, int index) {
        int color = colorWhite;
        if (id == 0) {
            if (index == 0) {
                color = res.getColor(getResourceId(res, "red", "color"));
            } else if (index == 1) {
                color = res.getColor(getResourceId(res, "green", "color"));
            } else {
                color = res.getColor(getResourceId(res, "white", "color"));
            }
        } else if (id == 1) {
            if (index == 0) {
                color = res.getColor(getResourceId(res, "green", "color"));
            } else if (index == 1) {
                color = res.getColor(getResourceId(res, "red", "color"));
            } else {
                color = res.getColor(getResourceId(res, "white", "color"));
            }
        }
        return color;
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists in resPackageName, so
     * a missing name yields 0.
     */
    public static int getResourceId(Resources sourceRes, String name, String type) {
        return sourceRes.getIdentifier(name, type, resPackageName);
    }

    /**
     * Compares numeric parts only up to the shorter length and returns 1, -1 or 0. Extra trailing
     * parts are ignored, and a non-numeric part ends the comparison with 0. Examples: "1.2.10" vs
     * "1.2.9" gives 1 at the third part, "1.2" vs "1.2.1" gives 0, and "1.a" vs "1.b" gives 0.
     */
    public static int compareVersion(String version1, String version2) {
        String[] v1Parts = version1.split("\\.");
        String[] v2Parts = version2.split("\\.");
        int minLen = v1Parts.length > v2Parts.length ? v2Parts.length : v1Parts.length;
        int result = 0;
        for (int i = 0; i < minLen; i++) {
            try {
                if (Integer.parseInt(v1Parts[i]) > Integer.parseInt(v2Parts[i])) {
                    return 1;
                }
                if (Integer.parseInt(v1Parts[i]) < Integer.parseInt(v2Parts[i])) {
                    return -1;
                }
            } catch (Exception e) {
                return result;
            }
        }
        return result;
    }

    /**
     * Maps the first character of a symbol code: A to SZB, B to SHB, N to USA, and anything else
     * to HKG. Example: "A399001" gives SZB and "EHSI" gives HKG. An empty code throws
     * StringIndexOutOfBoundsException.
     */
    public static String getMarketByCode(String code) {
        String market = "HKG";
        char c = code.charAt(0);
        if (c == 'A') {
            market = "SZB";
        } else if (c == 'B') {
            market = "SHB";
        } else if (c == 'N') {
            market = "USA";
        }
        return market;
    }

    /**
     * Keys have the form order|code and values number|name. The LinkedHashMap keeps insertion
     * order, and repeat calls overwrite the same keys rather than adding more. Case 0 uses the
     * same names as case 1, case 2 uses the traditional forms, and the three mainland entries are
     * added only when showIndexes is set.
     */
    public static void initIndexNames() {
        switch (languageIndex) {
            case 1:
                if (showIndexes) {
                    indexNames.put("01|B1A0001", "2|上证指数");
                    indexNames.put("02|A399001", "2|深证指数");
                    indexNames.put("05|A399300", "2|沪深300");
                }
                indexNames.put("03|EHSI", "0|恒生指数");
                indexNames.put("04|EHIFC", "0|恒指现月连续");
                break;

            case 2:
                if (showIndexes) {
                    indexNames.put("01|B1A0001", "2|上證指數");
                    indexNames.put("02|A399001", "2|深證指數");
                    indexNames.put("05|A399300", "2|滬深300");
                }
                indexNames.put("03|EHSI", "0|恒生指數");
                indexNames.put("04|EHIFC", "0|恒指現月連續");
                break;

            case 0:
                if (showIndexes) {
                    indexNames.put("01|B1A0001", "2|上证指数");
                    indexNames.put("02|A399001", "2|深证指数");
                    indexNames.put("05|A399300", "2|沪深300");
                }
                indexNames.put("03|EHSI", "0|恒生指数");
                indexNames.put("04|EHIFC", "0|恒指现月连续");
                break;
        }
    }

    /**
     * Changes the locale on the shared Resources configuration in place and applies it with
     * updateConfiguration, passing null for the display metrics.
     */
    public static void applyLocale(Resources res) {
        Locale targetLocale = null;
        switch (languageIndex) {
            case 2:
                targetLocale = Locale.TAIWAN;
                break;
            case 1:
                targetLocale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 0:
                targetLocale = Locale.ENGLISH;
                break;
            default:
                targetLocale = Locale.getDefault();
                break;
        }

        Configuration config = res.getConfiguration();
        config.locale = targetLocale;
        res.updateConfiguration(config, null);
    }

    /**
     * Fetches configBaseUrl plus smx/mobileServers.xml and writes each complete server element
     * into info_servers. It returns false when the base URL or the response is empty, when the
     * text has no '<', or when parsing throws. Otherwise it returns true if at least one row was
     * inserted. Because the table is emptied before the first insert, every complete server counts
     * as new unless its ip and port already appeared earlier in the same feed.
     */
    public static boolean loadServers(Context ctx) {
        // The instance is discarded; DatabaseHelperUtil is used afterwards only through its static
        // execSql and rawQuery calls.
        new DatabaseHelperUtil(ctx);
        boolean hasNewServer = false;

        if (configBaseUrl == null || "".equals(configBaseUrl.trim())) {
            return false;
        }

        String xmlUrl = configBaseUrl + "smx/mobileServers.xml";
        responseBody = HttpHelper.fetchConfig(xmlUrl);

        if (responseBody == null || "".equals(responseBody.trim())) {
            return false;
        }

        if (responseBody.indexOf("<") < 0) {
            return false;
        }

        responseBody = responseBody.substring(responseBody.indexOf("<"), responseBody.length());

        try {
            XmlPullParser parser = Xml.newPullParser();
            // Turns each char back into one ISO-8859-1 byte and decodes those bytes as UTF-8,
            // which gives the right text only if fetchConfig produced one char per raw byte.
            responseBody = new String(responseBody.getBytes("ISO-8859-1"), "UTF-8");
            parser.setInput(new StringReader(responseBody));

            String serverKey = null;
            String serverIp = null;
            String serverPort = null;
            String serverRealtime = null;
            String serverOperator = null;
            String serverName = null;
            // readState 0 means outside any server, 1 inside a server element, and 2 inside its
            // name element. deleted records whether info_servers has been cleared yet.
            int readState = 0;
            int deleted = 0;
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        if ("server".equals(parser.getName())) {
                            readState = 1;
                            serverKey = null;
                            serverIp = null;
                            serverPort = null;
                            serverRealtime = null;
                            serverOperator = null;
                            serverName = null;
                        } else if (readState == 1) {
                            if ("key".equals(parser.getName())) {
                                serverKey = parser.nextText();
                            } else if ("ip".equals(parser.getName())) {
                                serverIp = parser.nextText();
                            } else if ("port".equals(parser.getName())) {
                                serverPort = parser.nextText();
                            } else if ("realtime".equals(parser.getName())) {
                                serverRealtime = parser.nextText();
                            } else if ("operator".equals(parser.getName())) {
                                serverOperator = parser.nextText();
                            } else if ("name".equals(parser.getName())) {
                                readState = 2;
                            }
                        } else if (readState == 2) {
                            if ("chs".equals(parser.getName())) {
                                serverName = parser.nextText();
                            } else if ("cht".equals(parser.getName())) {
                                // The cht text is appended after a '|', so chs "A" and cht "B"
                                // give "A|B".
                                serverName = serverName + "|" + parser.nextText();
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if (readState == 2) {
                            // Only the closing name tag returns the state to 1, so tags nested
                            // inside name never count as a finished server.
                            if ("name".equals(parser.getName())) {
                                readState = 1;
                            }
                        } else if (readState == 1 && serverName != null && serverIp != null
                                && serverPort != null && serverRealtime != null) {

                            // This branch runs on every closing tag inside a server once name, ip,
                            // port and realtime are all set, so the ip/port lookup below is what
                            // stops one server being inserted twice in a single parse. The table
                            // is cleared only when the first complete server appears, so a feed
                            // without one leaves the old rows in place.
                            if (deleted == 0) {
                                DatabaseHelperUtil.execSql("delete from info_servers");
                                deleted++;
                            }

                            // A non-numeric port or realtime makes sqlNumber throw. The catch then
                            // returns false, even if the table was already cleared or partly
                            // refilled.
                            Cursor cursor = DatabaseHelperUtil.rawQuery("select servername,serverip,serverport from info_servers where serverip='"
                                    + escapeSql(serverIp) + "' and serverport=" + sqlNumber(serverPort));

                            if (cursor == null || cursor.getCount() == 0) {
                                hasNewServer = true;
                                String insertSql = "insert into info_servers(serverkey,servername,serverip,serverport,realTime,operator) values('"
                                        + escapeSql(serverKey) + "', '" + escapeSql(serverName) + "','" + escapeSql(serverIp) + "',"
                                        + sqlNumber(serverPort) + "," + sqlNumber(serverRealtime) + ",'"
                                        + escapeSql(serverOperator) + "');";
                                DatabaseHelperUtil.execSql(insertSql);
                            }
                            cursor.close();
                        }

                        if ("server".equals(parser.getName())) {
                            readState = 0;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return hasNewServer;
    }

    /**
     * Fetches the trade server list from a URL stored in the string resource named prefix plus
     * trade_server_update_url, with an _uat suffix when useUat is set, and rewrites trade_servers
     * from it. The body is decoded as GBK and lower-cased, so stored names and addresses are lower
     * case too. It returns true when a row was inserted, and false on an empty response or an
     * exception. An empty configBaseUrl also returns false, even though the URL comes from
     * resources.
     */
    public static boolean loadTradeServers(Context ctx, String prefix) {
        boolean hasNewServer = false;

        if (configBaseUrl == null || "".equals(configBaseUrl.trim())) {
            return false;
        }

        Resources res = ctx.getResources();
        if (useUat) {
            updateUrl = res.getString(getResourceId(res, prefix + "trade_server_update_url_uat", "string"));
        } else {
            updateUrl = res.getString(getResourceId(res, prefix + "trade_server_update_url", "string"));
        }

        new DatabaseHelperUtil(ctx);

        responseBody = HttpHelper.fetchConfig(updateUrl);

        if (responseBody == null || "".equals(responseBody.trim())) {
            return false;
        }

        try {
            String decodedBody = new String(responseBody.getBytes("ISO-8859-1"), "GBK");
            responseBody = decodedBody.toLowerCase();

            int deleted = 0;
            // The body is split at each cms_server_ marker: a block runs from just after one
            // marker to the next marker, or to the end for the last block.
            int startPos = responseBody.indexOf("cms_server_");

            while (startPos >= 0) {
                // 11 is the length of "cms_server_", so startPos lands just past the marker.
                // Example: markers at 0 and 40 give the block 11..40, and the loop resumes at 40.
                startPos += 11;
                int nextPos = responseBody.indexOf("cms_server_", startPos);
                String serverBlock;

                if (nextPos > startPos) {
                    serverBlock = responseBody.substring(startPos, nextPos);
                    startPos = nextPos;
                } else {
                    serverBlock = responseBody.substring(startPos);
                    startPos = -1;
                }

                serverBlock = StringUtil.removeBlanks(serverBlock);
                // the block was lower-cased above, so the lookup keys are lower case too
                String key = extractValue(serverBlock, "key");
                String name = extractValue(serverBlock, "servername");
                String ip = extractValue(serverBlock, "serverip");
                String port = extractValue(serverBlock, "serverport");

                // The table is cleared on the first block, before any value is checked, so any
                // response that contains a marker replaces the whole table.
                if (deleted == 0) {
                    DatabaseHelperUtil.execSql("delete from trade_servers");
                    deleted++;
                }

                // extractValue returns an empty string rather than null when a key is absent, so a
                // missing port falls back to 80 here.
                if (port == null || "".equals(port.trim())) {
                    port = "80";
                }

                // A block is inserted only if no row with its ip and port exists yet in this pass,
                // so repeated servers in one response are stored once.
                Cursor cursor = DatabaseHelperUtil.rawQuery("select servername,serverip,serverport from trade_servers where serverip='"
                        + escapeSql(ip) + "' and serverport=" + sqlNumber(port));

                if (cursor == null || cursor.getCount() == 0) {
                    hasNewServer = true;
                    String insertSql = "insert into trade_servers(serverkey,servername,serverip,serverport) values('" + escapeSql(key)
                            + "', '" + escapeSql(name) + "','" + escapeSql(ip) + "'," + sqlNumber(port) + ");";
                    DatabaseHelperUtil.execSql(insertSql);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return hasNewServer;
    }

    // doubles single quotes so a value can be placed inside an SQL string literal
    private static String escapeSql(String value) {
        // Example: O'Neil becomes O''Neil; null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    // returns the value as an unquoted SQL numeric literal, rejecting anything that is not a number
    private static String sqlNumber(String value) {
        // Example: " 8080 " returns "8080" and "12.5" passes, while "80a", "" or ".5" throw
        // NumberFormatException. A null value throws NullPointerException from trim.
        String trimmed = value.trim();
        if (!trimmed.matches("-?\\d+(\\.\\d+)?")) {
            throw new NumberFormatException(value);
        }
        return trimmed;
    }

    /**
     * Performs a plain GET and returns the whole body decoded as UTF-8, or null on any failure.
     * Only a 3-second read timeout is set, so connecting uses the connection's default timeout.
     */
    public static String downloadText(String url) {
        InputStream is = null;
        HttpURLConnection conn = null;

        try {
            URL targetUrl = new URL(new StringBuffer().append(url).toString());
            conn = (HttpURLConnection) targetUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.setDoInput(true);
            conn.setReadTimeout(3000);
            is = conn.getInputStream();
            byte[] data = readStream(is);
            return new String(data, "utf-8");

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. It does not close inStream;
     * downloadText closes it in its finally block.
     */
    private static byte[] readStream(InputStream inStream) throws IOException {
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((len = inStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        bos.close();
        return bos.toByteArray();
    }

    /**
     * Returns at once; isChinaIp changes later, on the checker's thread.
     */
    public static void startRegionCheck() {
        new IpRegionChecker().start();
    }

    /**
     * The lock triggers only for exchangeCode CTS, with the lock enabled, a recorded activity
     * time, currentPage 0, no lock already triggered and a non-zero timeout. When the current time
     * in whole minutes minus lastActiveTime reaches lockTimeoutMinutes, stack entries whose class
     * name contains "trade" are removed, a trade screen in front is replaced by MainActivity, and
     * lockTriggered is set. Example: with a timeout of 5, a difference of 5 triggers and 4 does
     * not.
     */
    public static void checkScreenTimeout() {
        if ("CTS".equals(exchangeCode) && lockScreenEnabled && lastActiveTime != 0 && currentPage == 0 && !lockTriggered && lockTimeoutMinutes != 0) {
            if (System.currentTimeMillis() / 60000 - lastActiveTime >= lockTimeoutMinutes) {
                System.out.println("~~~~~~~~~~~~~~~~  屏幕以超时  ~~~~~~~~~~~~~~~~~~");
                String className = "";
                // Walks the stack from the top down so that removing entry i does not shift
                // entries not yet visited. Each entry is a Map whose first key is the activity's
                // Class.
                for (int i = BaseActivity.getActivityStack().size() - 1; i >= 0; i--) {
                    className = ((Class) ((Map) BaseActivity.getActivityStack().get(i)).keySet().iterator().next()).getName();
                    if (className.indexOf("trade") != -1) {
                        System.out.println("~~~~~~~~~~~~~~~~  className：" + className + "\t以从历史堆栈移除  ~~~~~~~~~~~~~~~~~~");
                        BaseActivity.getActivityStack().remove(i);
                    }
                }
                if (BaseActivity.getCurrentActivity().getClass().getName().indexOf("trade") != -1) {
                    Intent intent = new Intent();
                    intent.setClass(BaseActivity.getCurrentActivity(), MainActivity.class);
                    // REORDER_TO_FRONT brings an existing MainActivity forward, and the trade
                    // screen then finishes itself.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    BaseActivity.getCurrentActivity().startActivity(intent);
                    BaseActivity.getCurrentActivity().finish();
                }
                lockTriggered = true;
            }
        }
    }

    /**
     * Fetches the given XML, decodes it as GBK, and for every timestamp element sets
     * serverTimeOffset to local milliseconds minus the timestamp times 1000, so the last timestamp
     * wins. The configBaseUrl check only decides whether the call runs; the URL used is the
     * argument. Errors are printed, and any offset already set stays.
     */
    public static void syncServerTime(String xmlUrl) {
        if (configBaseUrl == null || "".equals(configBaseUrl.trim())) {
            return;
        }

        responseBody = HttpHelper.fetchConfig(xmlUrl);

        if (responseBody == null || "".equals(responseBody.trim())) {
            return;
        }

        try {
            XmlPullParser parser = Xml.newPullParser();
            responseBody = new String(responseBody.getBytes("ISO-8859-1"), "GBK");
            parser.setInput(new StringReader(responseBody));
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("timestamp".equalsIgnoreCase(parser.getName())) {
                            // Long.parseLong rejects a blank or fractional timestamp, and that
                            // ends the whole parse through the catch.
                            double microSeconds = Long.parseLong(parser.nextText()) * 1000.0;
                            serverTimeOffset = System.currentTimeMillis() - microSeconds;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each character found in the first table is replaced by the character at the same position in
     * the second table, and all other characters are copied unchanged. Both tables must keep the
     * same length and order for positions to line up.
     */
    public static String toSimplifiedChinese(String text) {
        String simplifiedStr = "";
        String traditionalStr = "示范生产交易服务器外内网测试";
        String modernStr = "示範生產交易服務器外內網測試";

        for (int i = 0; i < text.length(); i++) {
            char currentChar = text.charAt(i);
            int index = traditionalStr.indexOf(currentChar);
            if (index != -1) {
                simplifiedStr = simplifiedStr + modernStr.charAt(index);
            } else {
                simplifiedStr = simplifiedStr + currentChar;
            }
        }
        return simplifiedStr;
    }

    /**
     * Finds the first occurrence of key= and returns the text between the following pair of double
     * quotes. It returns an empty string when the key is missing, the value is not quoted, or the
     * value contains a CR or LF. Example: the block key="ab"servername="x" with key "key" gives
     * "ab".
     */
    private static String extractValue(String xmlBlock, String key) {
        String value = "";
        String searchKey = key + "=";

        if (xmlBlock != null) {
            int keyPos = xmlBlock.indexOf(searchKey);
            if (keyPos >= 0) {
                int valueStart = searchKey.length() + keyPos;
                if (xmlBlock.substring(valueStart).startsWith("\"")) {
                    int valueEnd = xmlBlock.indexOf("\"", valueStart + 1);
                    value = xmlBlock.substring(valueStart + 1, valueEnd);
                    if (value == null || value.indexOf("\r") >= 0 || value.indexOf("\n") >= 0) {
                        value = "";
                    }
                }
            }
        }
        return value;
    }

    /**
     * Each name is the prefix followed by a fixed suffix; for example, prefix "ab_" gives
     * buyClassName "ab_trade_buyclassname". The names are computed only here, so they do not
     * follow a later direct change to classPrefix.
     */
    public static void setClassPrefix(String prefix) {
        classPrefix = prefix;
        buyClassName = classPrefix + "trade_buyclassname";
        saleClassName = classPrefix + "trade_saleclassname";
        changeOrderClassName = classPrefix + "trade_changeorderclassname";
        loginClassName = classPrefix + "trade_loginclassname";
        mainClassName = classPrefix + "trade_mainclassname";
        protocolClassName = classPrefix + "trade_protocalclassname";
        tradeLoginImplName = classPrefix + "trade_markettradeloginimpl";
    }

    /**
     * Returns true when any entry equals one of the three listed values. With the initial all-zero
     * array it returns false.
     */
    public static boolean hasStatusCode() {
        boolean hasErrorCode = false;
        for (int i = 0; i < statusCodes.length; i++) {
            if (statusCodes[i] == 30700 || statusCodes[i] == 30710 || statusCodes[i] == 30720) {
                hasErrorCode = true;
            }
        }
        return hasErrorCode;
    }

    /**
     * Builds and shows the lock dialog on the current activity, storing its password field in
     * lockPasswordInput for LockPasswordListener to read. LockKeyListener swallows the back key,
     * submit goes to LockPasswordListener, and cancel goes to LockCancelListener. The created
     * dialog is not assigned to lockDialog.
     */
    public static void showLockDialog() {
        Resources res = BaseActivity.getCurrentActivity().getResources();

        lockPasswordInput = new EditText(BaseActivity.getCurrentActivity());
        lockPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        AlertDialog.Builder builder = new AlertDialog.Builder(
                BaseActivity.getCurrentActivity())
                .setTitle(getResourceId(res, "trade_lockscreen_prompt_title", "string"))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setOnKeyListener(new LockKeyListener())
                .setView(lockPasswordInput)
                .setPositiveButton(getResourceId(res, "trade_lockscreen_submit_button", "string"), new LockPasswordListener())
                .setNegativeButton(getResourceId(res, "key_cancel", "string"), new LockCancelListener());
        builder.create().show();
    }
}
