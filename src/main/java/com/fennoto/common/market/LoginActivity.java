/*
 * Drives the market-data login screen: it builds the market-server and trade-server spinners from
 * SQLite tables, falls back to string-array resources, restores saved credentials and settings,
 * and signs the user in on a worker thread. onCreate reads the userinfo row and preferences,
 * inflates the layout, then calls autoConnect2 and loadTradeServers. Those two fill the shared
 * MarketConfig.pendingList and MarketConfig.sortKeys, which later steps index by marketServerIndex
 * and serverIndex. The OK button validates input, derives loginAccount and starts run(), which
 * logs in through HistoryDownloader or a reflected trade-login class and reports back through
 * handlers. Static helpers that take the activity let listener and handler classes refresh server
 * lists and persist broker data and user settings.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.common.component.ClickControlledSpinner;
import com.fennoto.common.common.component.ProgressDialogHelper;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.data.Category;
import com.fennoto.common.market.feed.ConnectionCallback;
import com.fennoto.common.market.feed.DatabaseHelperUtil;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.HttpHelper;
import com.fennoto.common.market.feed.MarketConfig;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.xmlpull.v1.XmlPullParser;

/**
 * The activity is its own click listener for the radios and buttons and its own Runnable, so the
 * login work in run() starts with new Thread(this) and reads fields set on the UI thread just
 * before.
 */
public class LoginActivity extends BaseActivity implements
		android.view.View.OnClickListener, Runnable {

	/**
	 * Row holding the trade-server spinner; autoConnect2 shows it only when trade login is enabled
	 * and instant mode is chosen.
	 */
	private TableRow tradeServerRow;
	private TextView loginIdView;
	private TextView loginPwdView;

	private LinearLayout brokerListLayout;

	/**
	 * Built in code rather than in the layout and added to brokerListLayout; it stays hidden until
	 * loadBrokerSelector gives it an adapter.
	 */
	ClickControlledSpinner brokerSpinner = null;
	IconListAdapter brokerAdapter = null;

	private RadioButton instantRadio;// 即时行情单选按钮
	private RadioButton delayRadio;// 延时行情单选按钮

	// 即时行情登录控件
	private EditText loginIdEdit;// 登录账号输入框
	public EditText passwordEdit;// 登录密码输入框
	private Spinner tradeServerSpinner;// 交易站选择
	public int tradeServerIndex;
	AlertDialog serverDialog = null;
	AlertDialog refreshDialog = null;
	CheckBox keepCheck;// 保存账号和密码选择复选框

	public String loginAccount;// 登录用账号

	public String loginPassword;// 登录密码
	/**
	 * User name read from the preference "tradeusername"; in trade-login builds only this name is
	 * restored, never a password.
	 */
	private String savedTradeUser = null;
	private String savedUser = null;// 保存的用户名变量
	private String savedPassword = null;// 保存的密码变量

	Handler serverHandler = new LoginHandler(this);
	/**
	 * Receives empty message 0 from run() once loginResult is set, including the early exits of
	 * silent login.
	 */
	private Handler loginHandler = new LoginResultHandler(this);
	/**
	 * Passed to the reflected trade-login class built in run(), which reports through it instead
	 * of through loginHandler.
	 */
	public Handler taskHandler = new RefreshHandler(this);
	/**
	 * Also mirrored into MarketConfig.lockLevel and stored as userinfo.servertype, so onCreate
	 * restores the last mode.
	 */
	int serverType = 0;// 默认为延时行情
	public ProgressDialog progressDialog;
	/**
	 * Written by run() on the worker thread before loginHandler is messaged; a silent login that
	 * exits early leaves the previous value, which is -1 on the first run.
	 */
	int loginResult = -1;// 登录结果状态值

	/**
	 * Static, so it survives across instances; the first Back press sets it and ResetFlagTask
	 * clears it after 2000 ms.
	 */
	static Boolean exitPending = false;// 是否处于退出等待确认状态

	Resources resources = null;
	SharedPreferences prefs = null;
	/**
	 * Compared with 9 in run() to choose the quiet or plain login call for several exchange codes.
	 */
	public int loginType;// 登录类型
	public DatabaseHelperUtil dbHelper;// 数据库Helper
	/**
	 * Position in MarketConfig.pendingList; saved as userinfo.serverindex and reset to 0 whenever
	 * a rebuilt list is too short for it.
	 */
	public int marketServerIndex;// 行情站点选择索引

	/**
	 * Position in MarketConfig.sortKeys; restored from the preference "Index" only when non-zero.
	 * Under CSI the prepended auto-select entry occupies position 0.
	 */
	int serverIndex;// 选择的交易站索引
	String loginId;// 登陆ID
	public int loginMode;// 登录模式，0代表正常登录，其它为静默登录
	public String loginExtra;// 附加信息。
	/**
	 * Position in brokerKeys and in the broker adapter; it round-trips through userinfo column
	 * int1, and onClick and run() use it to prefix accounts.
	 */
	int brokerIndex;// 所选券商在表中的行索引
	/**
	 * Broker codes in the same order as the broker adapter's rows, so brokerKeys[brokerIndex] is
	 * the chosen broker's code.
	 */
	CharSequence[] brokerKeys = null;// 券商代码

	ProgressDialogHelper progressHelper;// 券商列表加载进度
	/**
	 * Obtained from HistoryDownloader.getInstance for the current market index; sendDeviceInfo
	 * reuses it when run() has already set it.
	 */
	HistoryDownloader loginClient;// 登录客户端
	ConnectionCallback loginTask;

	private CharSequence[] serverNames = null;

	/**
	 * Switches the form between instant (1) and delayed (0) mode. It relabels the fields and the
	 * keep box, rebuilds MarketConfig.pendingList for that mode, binds the list to the ServerList
	 * spinner, and enables the credential fields only when the chosen server needs them. With
	 * trade login disabled, or any other realTime value, the plain market-login labels are used.
	 */
	private void autoConnect2(int realTime) {
		if (realTime == 1&&MarketConfig.tradeLoginEnabled) {
			keepCheck.setChecked(false);
			keepCheck.setText(MarketConfig.getResourceId(resources,
					"keep_id", "string"));
			// The keep box starts unchecked and is re-checked only when a trade user name is saved
			// and the exchange code is one that remembers it.
			if (savedTradeUser != null) {
				if(isTradeTypeWithUsername())
				keepCheck.setChecked(true);
			}
			tradeServerRow.setVisibility(View.VISIBLE);
			loginIdView.setText(MarketConfig.getResourceId(resources,
					"trade_login_id_marketlogin", "string"));

			loginPwdView.setText(MarketConfig.getResourceId(resources,
					"trade_login_pwd_marketlogin", "string"));
		} else if(realTime == 0&&MarketConfig.tradeLoginEnabled){
			keepCheck.setChecked(false);
			keepCheck.setText(MarketConfig.getResourceId(resources,
					"keep_id", "string"));
			if (savedTradeUser != null) {
				if(isTradeTypeWithUsername())
				keepCheck.setChecked(true);
			}
			tradeServerRow.setVisibility(View.GONE);
			loginIdView.setText(MarketConfig.getResourceId(resources,
					"login_id", "string"));
			loginPwdView.setText(MarketConfig.getResourceId(resources,
					"login_pwd", "string"));
		}
		else{
			// Plain market login remembers both name and password, so the box is checked only when
			// both preferences exist.
			keepCheck.setText(MarketConfig.getResourceId(resources,
					"keep_pwd", "string"));
			if (savedUser != null && savedPassword != null) {
				keepCheck.setChecked(true);
			}
			tradeServerRow.setVisibility(View.GONE);
			loginIdView.setText(MarketConfig.getResourceId(resources,
					"login_id", "string"));
			loginPwdView.setText(MarketConfig.getResourceId(resources,
					"login_pwd", "string"));
		}

		// serverType is set here because saveUserInfo and run() read it later to choose their
		// branches.
		serverType = realTime;
		MarketConfig.lockLevel = serverType;// 保存当前连接的站点类型

		// Set to 1 in instant mode and 0 otherwise; default entries are kept when their realTime
		// field equals it.
		int isDelay = 0;
		if (realTime == 1) {
			isDelay = 1;
		}

		// pendingList is static and shared, so it is cleared before refilling; the spinner adapter
		// below wraps this same list object.
		MarketConfig.pendingList.clear();// 清空
		String realTimeWhere = "";
		// Without trade login, only servers whose realTime equals the mode are listed. With trade
		// login every server is listed, except that TFS in delayed mode still keeps only realTime
		// 0 servers.
		if(MarketConfig.tradeLoginEnabled){
			if("TFS".equals(MarketConfig.exchangeCode)){
				if(realTime==0){
					realTimeWhere = "where realTime=" + realTime;
				}else{
					realTimeWhere = "";
				}
			}else{
				realTimeWhere = "";
			}
		}else{
			realTimeWhere = "where realTime=" + realTime;
		}
		Cursor cursor = dbHelper.rawQuery("select servername,serverip,serverport,realTime from info_servers "
				+ realTimeWhere + " order by sid");
		// Database rows, ordered by sid, take precedence; the resource array is used only when the
		// query returns no rows.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			int rows = cursor.getCount();
			for (int i = 0; i < rows; i++) {
				Category model = new Category();
				model.name = cursor.getString(0);
				if (model.name != null) {
					// Names of the form "left|right" are split at the first bar: language index 1
					// keeps the left part and any other index keeps the right, so "A|B" shows as
					// "A" or "B".
					int lenZhCn = model.name.indexOf("|");
					if (lenZhCn >= 0) {
						if (MarketConfig.languageIndex == 1) {// 简体中文
							model.name = model.name.substring(0, lenZhCn);
						} else {
							model.name = model.name.substring(lenZhCn + 1);
						}
					}
				}
				// Category fields are reused here: code holds the IP, level the port, and count
				// the realTime flag that later decides whether credentials are needed.
				model.code = cursor.getString(1);// ip
				model.level = cursor.getInt(2);// port
				model.count = cursor.getInt(3);// realTime
				MarketConfig.pendingList.add(model);
				cursor.moveToNext();
			}

		} else {
			// 如果数据库中的值为空，则使用默认的服务器列表
			serverNames = resources.getStringArray(MarketConfig
					.getResourceId(resources, "server_values_all", "array"));
			// Each default entry is "ip|port|name|realTime", cut at successive bars, so an entry
			// with fewer than three bars throws. For "h|x|N|1", the port text "x" falls back to
			// 7709 and realTime becomes 1.
			for (int i = 0; i < serverNames.length; i++) {
				Category model = new Category();
				String serverName = serverNames[i].toString();
				int oldPos = 0;
				int myPos = serverName.indexOf("|", oldPos);
				model.code = serverName.substring(oldPos, myPos);// ip
				oldPos = myPos + 1;
				myPos = serverName.indexOf("|", oldPos);
				model.level = NumberUtils.parseIntOrDefault(serverName.substring(
						oldPos, myPos), 7709);
				oldPos = myPos + 1;
				myPos = serverName.indexOf("|", oldPos);
				model.name = serverName.substring(oldPos, myPos);

				model.count = NumberUtils.parseIntOrDefault(
						serverName.substring(myPos + 1), 0);

				// The same mode filter as the SQL where-clause above is applied to the default
				// entries.
				if (MarketConfig.tradeLoginEnabled) {
					if("TFS".equals(MarketConfig.exchangeCode)){
						if(realTime==0){
							if (model.count == isDelay) {
								MarketConfig.pendingList.add(model);
							}
						}else{
							MarketConfig.pendingList.add(model);
						}
					}else{
						MarketConfig.pendingList.add(model);
					}
				} else {
					if (model.count == isDelay) {
						MarketConfig.pendingList.add(model);
					}
				}

			}
		}
		
		if ("INDL".equals(MarketConfig.exchangeCode)
				&& MarketConfig.pendingList != null && isDelay == 0) {
			// 将深圳站点移到列表末尾
			Category w = null;
			java.util.List<Category> list = MarketConfig.pendingList;
			int len = list.size();
			int pos = 0;
			// The loop does not break, so when several names start with "深圳" only the last match
			// is moved to the end.
			for (int i = 0; i < len; i++) {
				if (((Category) (list.get(i))).name.startsWith("深圳")) {
					w = (Category) list.get(i);
					pos = i;
				}
			}
			if (w != null) {
				MarketConfig.pendingList.remove(pos);
				MarketConfig.pendingList.add(w);
			}
		}

		cursor.close();

		Spinner spinner = (Spinner) findViewById(MarketConfig.getResourceId(
				resources, "ServerList", "id"));
		ArrayAdapter<Category> adapter = new ArrayAdapter<Category>(this,
				android.R.layout.simple_spinner_item, MarketConfig.pendingList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Clamps a stale index, e.g. index 3 against a two-entry list becomes 0, before the
		// spinner selects it.
		if (marketServerIndex >= MarketConfig.pendingList.size()) {
			marketServerIndex = 0;
		}
		spinner.setSelection(marketServerIndex, true);

		// In trade instant mode the fields are always editable. Otherwise they follow the selected
		// server: realTime 1 needs an account, while realTime 0 logs in anonymously in run(), so
		// the fields are disabled. pendingList must hold at least one entry here.
		if (MarketConfig.tradeLoginEnabled && serverType==1) {
			setLoginFieldsEnabled(true);
		} else {
			Category model = (Category) MarketConfig.pendingList.get(marketServerIndex);
			if (model.count == 1) {
				setLoginFieldsEnabled(true);
			} else {
				setLoginFieldsEnabled(false);
			}
		}

		spinner.setOnItemSelectedListener(new LoginBrokerSelectListener(this));
	}

	/**
	 * Returns the value from the first CRLF-separated line that contains key=. The value is the
	 * text after the first key.length()+1 characters, which is the value when the line begins with
	 * key=, with one pair of enclosing double quotes stripped. It returns an empty string when no
	 * line matches. The first CRLF offset is taken before a trailing CRLF is appended, so input
	 * with no CRLF at all yields an empty string. Example: "key=a\r\nserverip=\"h\"" with key
	 * serverip skips the first line and returns h.
	 */
	static String findParamValue(String serverList, String key) {
		String result = "";

		String key1 = key + "=";
		String itemValue;
		int offset = serverList.indexOf("\r\n");

		if (serverList.length() > 1 && !serverList.endsWith("\r\n")) {
			serverList += "\r\n";
		}

		while (offset >= 0) {
			itemValue = serverList.substring(0, offset);
			if (itemValue.indexOf(key1) < 0) {
				serverList = serverList.substring(offset + 2);
				offset = serverList.indexOf("\r\n");
				continue;
			}
			result = itemValue.substring(key1.length());
			if (result.startsWith("\"") && result.endsWith("\"")
					&& result.length() > 1)
				result = result.substring(1, result.length() - 1);
			break;
		}
		return result;
	}

	// 转义SQL字符串中的单引号
	private static String sqlEscape(String value) {
		// Doubles each single quote so a value can sit inside a quoted SQL literal, e.g. O'Ha
		// becomes O''Ha; null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	// 将券商列表保存到数据库
	static void saveBrokerList(LoginActivity activity, BrokerInfoList brokerList) {
		// A null or empty list changes nothing, so the previous table survives a failed download.
		// Otherwise the table is dropped and recreated before writing. The update branch is
		// therefore taken only when the same code appears twice in the list, and the later entry's
		// names and icon win.
		if (brokerList != null && brokerList.getKeys().size() > 0) {
			activity.dbHelper.execSql("drop table if exists brokersinfo");
			activity.dbHelper.execSql("create table if not exists brokersinfo(sid integer primary key autoincrement,brokercode varchar(10),brokername_chs varchar(100),brokername_cht varchar(100),brokericon blob);");
			for (int i = 0; i < brokerList.getKeys().size(); i++) {
				String code = (String) brokerList.getKeys().get(i);
				byte[] icon = brokerList.getIcon(code);
				String nameChs = brokerList.getNameByLanguage(code, 1);
				String nameCht = brokerList.getNameByLanguage(code, 2);
				Cursor cursor = activity.dbHelper.rawQuery("select brokercode from brokersinfo where brokercode='"
						+ sqlEscape(code) + "' limit 1");
				if (cursor != null && cursor.getCount() > 0) {
					Object[] args = {nameChs, nameCht, icon, code};
					activity.dbHelper.execSql(
							"update brokersinfo set brokername_chs=?, brokername_cht=?, brokericon=? where brokercode=?",
							args);
				} else {
					Object[] args = {code, nameChs, nameCht, icon};
					activity.dbHelper.execSql(
							"insert into brokersinfo(brokercode, brokername_chs, brokername_cht, brokericon) values(?, ?, ?, ?)",
							args);
				}
				cursor.close();
			}
		}
	}

	// 从服务器更新交易站列表
	static void updateTradeServers(LoginActivity activity, String prefix) {
		// Fetches the trade-server config from the UAT or production URL resource named with
		// prefix. It replaces every row of trade_servers with the servers parsed from it and
		// reloads the trade spinner when at least one row was inserted. The table is emptied
		// before parsing, so a response with no valid section leaves it empty and loadTradeServers
		// falls back to resources next time.
		if (MarketConfig.configBaseUrl != null
				&& !"".equals(MarketConfig.configBaseUrl.trim())) {
			String updateUrl = MarketConfig.useUat
					? activity.resources.getString(MarketConfig.getResourceId(activity.resources,
							prefix + "trade_server_update_url_uat", "string"))
					: activity.resources.getString(MarketConfig.getResourceId(activity.resources,
							prefix + "trade_server_update_url", "string"));
			String content = HttpHelper.fetchConfig(updateUrl);
			try {
				// Re-reads the fetched text's ISO-8859-1 bytes as GBK; if that fails, the text is
				// kept as fetched.
				content = new String(content.getBytes("ISO-8859-1"), "GBK");
			} catch (Exception e) {
			}
			// Everything is lower-cased before parsing, so keys match in lower case and stored
			// names, IPs and ports are lower case too.
			String lowerContent = content.toLowerCase();
			activity.dbHelper.execSql("delete from trade_servers");
			// A section starts after each "cms_hk_server_" marker; 14 is that marker's length, so
			// start points just past it and the section runs to the next marker or to the end of
			// the text.
			int offset = lowerContent.indexOf("cms_hk_server_");
			int updated = 0;
			while (offset >= 0) {
				int start = offset + 14;
				offset = lowerContent.indexOf("cms_hk_server_", start);
				String section;
				if (offset > start) {
					section = StringUtil.removeBlanks(lowerContent.substring(start, offset));
				} else {
					section = StringUtil.removeBlanks(lowerContent.substring(start));
					offset = -1;
				}
				String serverKey = findParamValue(section, "key");
				String serverName = findParamValue(section, "servername");
				String serverIp = findParamValue(section, "serverip");
				String serverPort = findParamValue(section, "serverport");
				// A section needs a non-empty name, IP and port. An IP and port pair already
				// inserted from an earlier section is skipped, so for duplicates the first name
				// stays; a toast appears for every insert.
				if (!"".equals(serverName) && !"".equals(serverIp) && !"".equals(serverPort)) {
					Cursor cursor = activity.dbHelper.rawQuery("select servername,serverip,serverport from trade_servers where serverip='"
							+ sqlEscape(serverIp) + "' and serverport='" + sqlEscape(serverPort) + "'");
					if (cursor == null || cursor.getCount() == 0) {
						updated = 1;
						Object[] args = {serverKey, serverName, serverIp, serverPort};
						activity.dbHelper.execSql(
								"insert into trade_servers(serverkey,servername,serverip,serverport) values(?, ?, ?, ?)",
								args);
						Toast.makeText(activity, "更新交易服务器成功", Toast.LENGTH_SHORT).show();
					}
					cursor.close();
				}
			}
			// Before reloading, the spinner position saved under the preference "Index" is
			// restored when non-zero; loadTradeServers resets it to 0 if the new list is too
			// short.
			if (updated != 0) {
				int savedIndex = activity.prefs.getInt("Index", 0);
				if (savedIndex != 0) {
					activity.serverIndex = savedIndex;
				}
				activity.loadTradeServers();
			}
		}
	}

	/**
	 * Static bridge that lets helper classes holding the activity toggle the private credential
	 * fields.
	 */
	static void enableLoginFields(LoginActivity activity, boolean enabled) {
		activity.setLoginFieldsEnabled(enabled);
	}

	/**
	 * Rebuilds MarketConfig.sortKeys from trade_servers, or from the UAT or production string
	 * array named with MarketConfig.classPrefix when the table is empty. It then binds the list to
	 * TradeServerList and restores serverIndex. Default entries are "ip|port|name", with 7709 as
	 * the port when the middle field is not a number, e.g. "h|p|N" gives port 7709.
	 */
	final void loadTradeServers() {

		MarketConfig.sortKeys.clear();
		Cursor cursor = dbHelper
				.rawQuery("select servername,serverip,serverport from trade_servers order by sid");
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			int rows = cursor.getCount();
			Category model;
			for (int i = 0; i < rows; i++) {
				model = new Category();
				model.name = cursor.getString(0);
				if ("CPY".equals(MarketConfig.exchangeCode)
						&& MarketConfig.languageIndex == 2) {
					model.name = MarketConfig.toSimplifiedChinese(model.name);
				}
				model.code = cursor.getString(1);// ip
				model.level = cursor.getInt(2);// port
				MarketConfig.sortKeys.add(model);
				cursor.moveToNext();
			}

		} else {
			String[] serverNames;
			String trade_serverlist = MarketConfig.classPrefix
					+ "trade_serverlist";
			String trade_serverlist_uat = MarketConfig.classPrefix
					+ "trade_serverlist_uat";
			if (MarketConfig.useUat) {
				serverNames = resources
						.getStringArray(MarketConfig.getResourceId(resources,
								trade_serverlist_uat, "array"));
			} else {
				serverNames = resources
						.getStringArray(MarketConfig.getResourceId(resources,
								trade_serverlist, "array"));
			}

			int oldPos, myPos;
			for (int i = 0; i < serverNames.length; i++) {
				Category model = new Category();
				String serverName = serverNames[i].toString();
				oldPos = 0;
				myPos = serverName.indexOf("|", oldPos);
				model.code = serverName.substring(oldPos, myPos);// ip
				oldPos = myPos + 1;
				myPos = serverName.indexOf("|", oldPos);
				model.level = NumberUtils.parseIntOrDefault(serverName.substring(
						oldPos, myPos), 7709);
				model.name = serverName.substring(myPos + 1);
				if ("CPY".equals(MarketConfig.exchangeCode)
						&& MarketConfig.languageIndex == 2) {
					model.name = MarketConfig.toSimplifiedChinese(model.name);
				}
				MarketConfig.sortKeys.add(model);
			}
		}
		// CSI gets a first entry with code "-1" and port 0, which shifts every real server up by
		// one position, so index 0 means auto selection for that code.
		if ("CSI".equals(MarketConfig.exchangeCode)) {// 自动选站
			Category model = new Category();
			model.code = "-1";// ip
			model.level = 0;// port
			model.name = "自动选站";// name
			MarketConfig.sortKeys.add(0, model);
		}

		cursor.close();

		tradeServerSpinner = (Spinner) findViewById(MarketConfig.getResourceId(
				resources, "TradeServerList", "id"));
		ArrayAdapter<Category> adapter = new ArrayAdapter<Category>(this,
				android.R.layout.simple_spinner_item, MarketConfig.sortKeys);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		tradeServerSpinner.setAdapter(adapter);
		// An index beyond the rebuilt list, e.g. a saved 5 with three servers, falls back to the
		// first entry.
		if (serverIndex >= MarketConfig.sortKeys.size()) {
			serverIndex = 0;
		}
		tradeServerSpinner.setSelection(serverIndex, true);

		tradeServerSpinner
				.setOnItemSelectedListener(new SavedIndexSelectListener(this));
	}

	// 保存用户信息
	static void saveUserInfo(LoginActivity activity) {
		// Persists the login choices into the single userinfo row, updating it when present and
		// inserting it otherwise. isDelayServer follows the selected market server: realTime 0
		// makes it true. For GLD a delayed server also clears realTimeAllowed, and nothing here
		// sets it back.
		if (((Category) MarketConfig.pendingList.get(activity.marketServerIndex)).count == 0) {
			MarketConfig.isDelayServer = true;
		} else {
			MarketConfig.isDelayServer = false;
		}
		if ("GLD".equalsIgnoreCase(MarketConfig.exchangeCode) && MarketConfig.isDelayServer) {
			MarketConfig.realTimeAllowed = false;
		}
		// Both values are escaped because they are concatenated into quoted literals below. The
		// password is written only on the non-trade instant path with the keep box checked; trade
		// mode never stores it.
		String userId = sqlEscape(activity.loginId);
		String password = sqlEscape(activity.loginPassword);
		Cursor cursor = activity.dbHelper.rawQuery("select userid,password,autologin from userinfo limit 1");
		if (cursor != null && cursor.getCount() > 0) {
			// Update branches: trade instant mode stores at most the user id; an instant market
			// server stores the id and, when kept, the password; a delayed server clears both and
			// leaves int1 unchanged.
			if (activity.serverType == 1 && MarketConfig.tradeLoginEnabled) {
				if (activity.keepCheck.isChecked()) {
					activity.dbHelper.execSql("update userinfo set userid='" + userId + "',password='',servertype="
							+ activity.serverType + ",serverindex=" + activity.marketServerIndex + ",int1="
							+ activity.brokerIndex);
				} else {
					activity.dbHelper.execSql("update userinfo set userid='',password='',servertype="
							+ activity.serverType + ",serverindex=" + activity.marketServerIndex + ",int1="
							+ activity.brokerIndex);
				}
			} else if (!MarketConfig.isDelayServer) {
				if (activity.keepCheck.isChecked()) {
					activity.dbHelper.execSql("update userinfo set userid='" + userId + "',password='" + password
							+ "',servertype=" + activity.serverType + ",serverindex=" + activity.marketServerIndex
							+ ",int1=" + activity.brokerIndex);
				} else {
					activity.dbHelper.execSql("update userinfo set userid='" + userId + "',password='',servertype="
							+ activity.serverType + ",serverindex=" + activity.marketServerIndex + ",int1="
							+ activity.brokerIndex);
				}
			} else {
				activity.dbHelper.execSql("update userinfo set userid='',password='',servertype="
						+ activity.serverType + ",serverindex=" + activity.marketServerIndex);
			}
			cursor.close();
		} else {
			// On first run only, the language index comes from the locale: any language code found
			// inside "zh-CN", such as "zh", gives 1 and others give 2; CPY and INDL then force 2.
			// maxitems, interval and pushflag start at 30, 30 and 1.
			String language = Locale.getDefault().getLanguage();
			if (language != null) {
				if ("zh-CN".indexOf(language) >= 0) {
					MarketConfig.languageIndex = 1;
				} else {// 繁体中文及其它语言
					MarketConfig.languageIndex = 2;
				}
			}
			if ("CPY".equals(MarketConfig.exchangeCode)) {
				MarketConfig.languageIndex = 2;
			}
			if ("INDL".equals(MarketConfig.exchangeCode)) {
				MarketConfig.languageIndex = 2;
			}
			if (activity.serverType == 1 && MarketConfig.tradeLoginEnabled) {
				if (activity.keepCheck.isChecked()) {
					activity.dbHelper.execSql("insert into userinfo(userid,password,autologin,servertype,serverindex,language,maxitems,interval,pushflag,int1) values('"
							+ userId + "', '',0," + activity.serverType + "," + activity.marketServerIndex + ","
							+ MarketConfig.languageIndex + ",30,30,1," + activity.brokerIndex + ");");
				} else {
					activity.dbHelper.execSql("insert into userinfo(userid,password,autologin,servertype,serverindex,language,maxitems,interval,pushflag,int1) values('', '',0,"
							+ activity.serverType + "," + activity.marketServerIndex + ","
							+ MarketConfig.languageIndex + ",30,30,1," + activity.brokerIndex + ");");
				}
			} else if (!MarketConfig.isDelayServer) {
				if (activity.keepCheck.isChecked()) {
					activity.dbHelper.execSql("insert into userinfo(userid,password,autologin,servertype,serverindex,language,maxitems,interval,pushflag,int1) values('"
							+ userId + "', '" + password + "',0," + activity.serverType + ","
							+ activity.marketServerIndex + "," + MarketConfig.languageIndex + ",30,30,1,"
							+ activity.brokerIndex + ");");
				} else {
					activity.dbHelper.execSql("insert into userinfo(userid,password,autologin,servertype,serverindex,language,maxitems,interval,pushflag,int1) values('"
							+ userId + "', '',0," + activity.serverType + "," + activity.marketServerIndex + ","
							+ MarketConfig.languageIndex + ",30,30,1," + activity.brokerIndex + ");");
				}
			} else {
				// The delayed-server insert writes the market index into server2index, so the
				// serverindex column that onCreate reads is not set by this insert.
				activity.dbHelper.execSql("insert into userinfo(servertype,server2index,language,maxitems,interval,pushflag) values("
						+ activity.serverType + "," + activity.marketServerIndex + ","
						+ MarketConfig.languageIndex + ",30,30,1);");
			}
			cursor.close();
			// Runs only after a fresh insert, so user settings are initialised once for a new row.
			QuoteService.initUserSettings(activity);
		}
	}

	// 上报设备信息
	static void sendDeviceInfo(LoginActivity activity) {
		// Reports the device model, an OS string such as "Android9" ("Android" plus the release),
		// the software type, the version and the broker key through the login client for the
		// current market server. As a side effect it caches the version text in
		// MarketConfig.versionText.
		String model = Build.MODEL;
		String osVersion = "Android" + Build.VERSION.RELEASE;
		String softType = activity.resources.getString(MarketConfig.getResourceId(activity.resources,
				"soft_type", "string"));
		String version = MarketConfig.versionText = activity.resources.getString(MarketConfig.getResourceId(
				activity.resources, "version_text", "string"));
		// The client is fetched here only when run() has not already set one.
		if (activity.loginClient == null) {
			activity.loginClient = HistoryDownloader.getInstance(activity.marketServerIndex);
		}
		if (activity.loginClient != null) {
			activity.loginClient.sendDeviceInfo(model, osVersion, softType, version,
					activity.resources.getString(MarketConfig.getResourceId(activity.resources,
							"broker_key", "string")));
		}
	}

	// 刷新行情站点列表
	static void refreshMarketServers(LoginActivity activity) {
		// Reloads the market-server list; on success the index returns to 0 and autoConnect2
		// rebuilds the spinner for the current mode. It dismisses refreshDialog, so it relies on
		// the Refresh button having created that dialog first.
		int messageId;
		if (MarketConfig.loadServers(activity)) {
			activity.marketServerIndex = 0;
			if (activity.serverType == 1) {
				activity.autoConnect2(activity.serverType);
			} else if (activity.serverType == 0) {
				activity.autoConnect2(activity.serverType);
			}
			messageId = MarketConfig.getResourceId(activity.resources, "market_server_update_success", "string");
		} else {
			messageId = MarketConfig.getResourceId(activity.resources, "market_server_update_fail", "string");
		}
		activity.refreshDialog.dismiss();
		Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Order matters: the userinfo row is read before the layout exists, and views are looked up
	 * after setContentView. autoConnect2 runs only after keepCheck, the labels and the edit fields
	 * are found, because it writes to them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题

		// 加载资源
		resources = getResources();

		MarketConfig.loadServers(this);// 加载服务器列表
		MarketConfig.loadTradeServers(this, MarketConfig.classPrefix);
		MarketConfig.syncServerTime(MarketConfig.configBaseUrl
				+ "WebAPI/Api_est_time.aspx?");

		// Trade-login builds default to instant mode, but a stored userinfo row overrides this
		// below.
		if (MarketConfig.tradeLoginEnabled) {
			serverType = 1;// 默认即时行情
			MarketConfig.lockLevel = serverType;
		}

		// 得到数据库Helper对象
		dbHelper = new DatabaseHelperUtil(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		Cursor cursor = dbHelper
				.rawQuery("select userid,password,autologin,servertype,serverindex,server2index,language,usage,maxitems,interval,sizeindex,pushflag,int1 from userinfo limit 1");

		// Columns are used by position, not by name: usage feeds sortMode, maxitems feeds
		// refreshSecondsK, interval feeds refreshSecondsM, pushflag feeds numberMode, and int1
		// feeds the broker index.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			loginId = cursor.getString(0);
			loginPassword = cursor.getString(1);

			serverType = cursor.getInt(3);// 服务器类型
			MarketConfig.lockLevel = serverType;
			marketServerIndex = cursor.getInt(4);// 行情服务器列表索引
			// The trade-server position lives in preferences under "Index", not in userinfo; 0 is
			// treated as not saved.
			int savedIndex = prefs.getInt("Index", 0);// 交易服务器列表索引
			if (savedIndex != 0) {
				serverIndex = savedIndex;
			}
			MarketConfig.languageIndex = cursor.getInt(6);// 语言种类
			MarketConfig.sortMode = cursor.getInt(7);// 默认排序方式
			MarketConfig.refreshSecondsK = cursor.getInt(8);// 分时和K线刷新秒数
			MarketConfig.refreshSecondsM = cursor.getInt(9);// 日线刷新秒数

			MarketConfig.numberMode = cursor.getInt(11);// 数值显示模式
			brokerIndex = cursor.getInt(12);
			MarketConfig.applyLocale(this.resources);// 初始化语言相关信息
			MarketConfig.initIndexNames();// 初始化大盘表字段显示名称。
		}
		cursor.close();

		setContentView(MarketConfig.getResourceId(resources, "market_login",
				"layout"));

		brokerListLayout = (LinearLayout) findViewById(MarketConfig
				.getResourceId(resources, "BrokerListLayout", "id"));
		brokerListLayout.setVisibility(View.GONE);
		brokerSpinner = new ClickControlledSpinner(this);
		// A weight of 1.0 lets the programmatic spinner take the remaining width of the broker
		// row.
		LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		brokerSpinner.setLayoutParams(llp2);
		brokerSpinner.setVisibility(View.GONE);
		brokerListLayout.addView(brokerSpinner);

		tradeServerRow = (TableRow) findViewById(MarketConfig
				.getResourceId(resources, "tradeServerTableRow", "id"));
		loginIdView = (TextView) findViewById(MarketConfig.getResourceId(
				resources, "LoginIdView", "id"));
		loginPwdView = (TextView) findViewById(MarketConfig.getResourceId(
				resources, "LoginPwdView", "id"));
		
		setTitle(String.format(resources.getString(MarketConfig.getResourceId(resources,
				"login_label", "string")),
				resources.getString(MarketConfig.getResourceId(resources,
						"app_name", "string"))));
		LinearLayout topLinearLayout = (LinearLayout) findViewById(MarketConfig
				.getResourceId(resources, "topLinearLayout", "id"));
		ToolBar toolbar = new ToolBar(this, 0, null);
		toolbar.setSubtitle(resources.getString(MarketConfig.getResourceId(resources,
				"login_market_system", "string")));
		topLinearLayout.addView(toolbar);

		// 得到即时行情单选按钮和延时行情单选按钮
		instantRadio = (RadioButton) findViewById(MarketConfig.getResourceId(
				resources, "InstantRadio", "id"));
		delayRadio = (RadioButton) findViewById(MarketConfig.getResourceId(
				resources, "DelayRadio", "id"));

		instantRadio.setOnClickListener(this);
		delayRadio.setOnClickListener(this);

		// 得到登录Id和密码输入框
		keepCheck = (CheckBox) findViewById(MarketConfig.getResourceId(
				resources, "KeepPwd", "id"));
		loginIdEdit = (EditText) findViewById(MarketConfig.getResourceId(
				resources, "LoginIdText", "id"));
		passwordEdit = (EditText) findViewById(MarketConfig.getResourceId(
				resources, "LoginPwdText", "id"));

		// 保存的用户名和密码
		savedUser = prefs.getString("userName", null);
		savedPassword = prefs.getString("password", null);
		//保存交易服务器登录用户名
		savedTradeUser = prefs.getString("tradeusername", null);
		// Trade-login builds restore only the remembered trade user name, and only for codes
		// accepted by isTradeTypeWithUsername; plain builds restore user name and password
		// together.
		if (MarketConfig.tradeLoginEnabled) {
			if (savedTradeUser != null) {
				if(isTradeTypeWithUsername()){
					loginIdEdit.setText(savedTradeUser);
					keepCheck.setChecked(true);
				}
			}
		} else {
			if (savedUser != null && savedPassword != null) {
				keepCheck.setChecked(true);
				loginIdEdit.setText(savedUser);
				passwordEdit.setText(savedPassword);
			}
		}

		// 当券商代码为空或为通用(TSCI)时，加载券商列表
		if ("".equals(MarketConfig.exchangeCode.trim())
				|| MarketConfig.exchangeCode.toUpperCase().trim().equals("TSCI")) {
			// LoadDataCallback is attached as the spinner's click callback before
			// loadBrokerSelector fills it from stored or bundled data.
			brokerSpinner
					.setClickListener(new LoadDataCallback(LoginActivity.this));

			loadBrokerSelector();
		} else {// 否则不显示券商列表
			findViewById(
					MarketConfig.getResourceId(resources, "quanshangTextView",
							"id")).setVisibility(View.VISIBLE);
		}

		((Button) findViewById(MarketConfig.getResourceId(resources,
				"LoginOk", "id"))).setOnClickListener(this);// 设置"确定"按钮的监听
		((Button) findViewById(MarketConfig.getResourceId(resources,
				"LoginCancel", "id"))).setOnClickListener(this);// 设置"退出"按钮的监听
		findViewById(MarketConfig.getResourceId(resources,
				"RefreshServer", "id")).setOnClickListener(this);// 设置"刷新站点"按钮的监听

		// Delayed mode moves focus to the layout container and disables the broker spinner;
		// instant mode enables it. Both paths build the server list through autoConnect2.
		if (serverType == 0) {// 设置登录级别(即时行情或延时行情)
			delayRadio.setChecked(true);
			loginIdEdit.setSelected(false);
			loginIdEdit.clearFocus();

			View v = findViewById(MarketConfig.getResourceId(resources,
					"Login_LinearLayout", "id"));
			v.requestFocus();
			brokerSpinner.setEnabled(false);

			// 根据服务器类型，设置服务器列表框(本地服务器和二级服务器)的选项内容

			autoConnect2(serverType);
		} else {
			instantRadio.setChecked(true);
			autoConnect2(serverType);
			brokerSpinner.setEnabled(true);
		}
		
		if(MarketConfig.tradeLoginEnabled){
			instantRadio.setText(resources.getString(MarketConfig.getResourceId(resources,
					"marketortrade_select", "string")));
			delayRadio.setText(resources.getString(MarketConfig.getResourceId(resources,
					"market_select", "string")));
		}

		// The trade spinner is bound only in trade-login builds; tradeServerSpinner stays null
		// otherwise.
		if (MarketConfig.tradeLoginEnabled) {
			loadTradeServers();
		}
		if ("ECG".equalsIgnoreCase(MarketConfig.exchangeCode)) {
			TextView tv = ((TextView) findViewById(MarketConfig.getResourceId(
					resources, "quanshangTextView", "id")));
			tv.setCompoundDrawablesWithIntrinsicBounds(
					resources.getDrawable(MarketConfig.getResourceId(
							resources, "yinghuang", "drawable")), null, null,
					null);
		}

		TextView quanShangTitle = ((TextView) findViewById(MarketConfig
				.getResourceId(resources, "quanShangTitle", "id")));
		quanShangTitle.setVisibility(View.VISIBLE);
		quanShangTitle.setText(MarketConfig.getResourceId(resources,
				"quanshang_title", "string"));
		((TextView) findViewById(MarketConfig.getResourceId(resources,
				"quanshangTextView", "id")))
				.setText(MarketConfig.getResourceId(resources,
						"quanshang_label", "string"));

		if ("GTJ".equalsIgnoreCase(MarketConfig.exchangeCode)) {
			findViewById(
					MarketConfig.getResourceId(resources, "LoginIdViewTip",
							"id")).setVisibility(View.VISIBLE);
		}
		if ("GDS".equalsIgnoreCase(MarketConfig.exchangeCode)) {
			TextView loginTip = (TextView) findViewById(MarketConfig.getResourceId(
					resources, "login_tip", "id"));
			loginTip.setText(MarketConfig.getResourceId(
					resources, "gds_login_tips", "string"));
		}
		if ("CSC".equalsIgnoreCase(MarketConfig.exchangeCode)) {
			AlertDialog ad = new AlertDialog.Builder(LoginActivity.this)
					.setTitle("提示信息")
					.setMessage(
							"示例证券已经发布了新版交易软件，带来更多新功能，您正在使用的版本将于不久后停止使用，请立即下载最新版：示例证券交易通，地址为http://mobile.baidu.com/item?docid=10127867&source=s1001")
					.setPositiveButton("确定", new OpenStoreLinkListener(this))
					.setNegativeButton("取消", new CancelClickListener(this))
					.create();
			ad.show();

		}

		// TFS always shows a store notice that cannot be cancelled by touch or Back. Before the
		// cutoff it offers two store links and a cancel button; afterwards it offers only the two
		// store buttons.
		if ("TFS".equalsIgnoreCase(MarketConfig.exchangeCode)) {
			if (isBeforeCutoffDate()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
				builder.setTitle("提示信息")
						.setMessage(MarketConfig.getResourceId(resources,
								"tfs_remind", "string"))
						.setPositiveButton("Google Play",
								new GooglePlayLinkListener(this))
						.setNeutralButton(MarketConfig.getResourceId(resources,
								"baidu_market", "string"),
								new BaiduLinkListener(this))
						.setNegativeButton("取消", new ShowDialogListener(this));
				AlertDialog ad = builder.create();
				ad.setCanceledOnTouchOutside(false);
				ad.setCancelable(false);
				ad.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
				builder.setTitle("提示信息")
						.setMessage(MarketConfig.getResourceId(resources,
								"tfs_remind", "string"))
						.setPositiveButton("Google Play",
								new LoginUpgradeListener(this))
						.setNegativeButton(MarketConfig.getResourceId(resources,
								"baidu_market", "string"), 
						new DismissAndOpenBaiduListener(this));
				AlertDialog ad = builder.create();
				ad.setCanceledOnTouchOutside(false);
				ad.setCancelable(false);
				ad.show();
			}
		}

		// 构造进度对话框
		progressDialog = new ProgressDialog(LoginActivity.this);
		progressDialog.setMessage(resources.getString(MarketConfig
				.getResourceId(resources, "progress_msg", "string")));
		progressDialog.setIndeterminate(true);// 设置进度条是否不明确
		progressDialog.setMax(100);// 设置进度条的最大值
		progressDialog.incrementProgressBy(30);// 设置进度条的进度增加量
		progressDialog.incrementSecondaryProgressBy(70);// 设置进度条的第二进度趋增加量
		progressDialog.setCancelable(false);// 设置进度条是否可以按退回键取消
		WindowManager.LayoutParams lp = progressDialog.getWindow()
				.getAttributes();
		// A near-zero dim amount combined with FLAG_DIM_BEHIND keeps the screen behind almost
		// undimmed while the dialog is up.
		lp.dimAmount = 0.001f;
		progressDialog.getWindow().setAttributes(lp);
		progressDialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// setCancelable(false) stops Back from cancelling the dialog, so DismissOnBackKeyListener
		// receives that key instead.
		progressDialog.setOnKeyListener(new DismissOnBackKeyListener(this));

		super.setupOverlays(this);
	}

	/**
	 * Only the two text fields are toggled; the keep box and the spinners keep their state.
	 */
	private void setLoginFieldsEnabled(boolean enabled) {
		loginIdEdit.setEnabled(enabled);
		passwordEdit.setEnabled(enabled);
	}

	/**
	 * Maps each broker code to the drawable named by its lower-cased code, with a blank code using
	 * tsci, e.g. "ABC" looks up drawable abc. brokerKeys must hold at least count entries.
	 */
	private int[] loadBrokerIcons(int count) {
		int[] iconIds = new int[count];
		String icon;
		for (int i = 0; i < count; i++) {
			icon = brokerKeys[i] + "";
			if (icon.trim().equals("")) {
				icon = "TSCI";
			}
			icon = icon.toLowerCase();
			iconIds[i] = MarketConfig.getResourceId(resources, icon,
					"drawable");
		}
		return iconIds;
	}

	/**
	 * Fills the broker spinner from the brokersinfo table, or from the broker_keys and
	 * broker_names arrays when that table is missing or empty, then selects the broker saved in
	 * brokers_selection. brokerIndex is reset to 0 first, so a saved code that no longer appears
	 * leaves the first broker selected.
	 */
	private void loadBrokerSelector() {
		final String TABLE_NAME = "brokersinfo";
		String brokerCode = null;
		brokerIndex = 0;

		BrokerInfoList brokerList = null;

		if (dbHelper.tableExists(TABLE_NAME)) {
			String sql = "select brokercode, brokername_chs, brokername_cht, brokericon from "
					+ TABLE_NAME;
			Cursor cursor = dbHelper.rawQuery(sql);
			if (cursor != null && cursor.getCount() > 0) {

				brokerList = new BrokerInfoList();
				while (cursor.moveToNext()) {
					String code = cursor.getString(0);
					String nameChs = cursor.getString(1);
					String nameCht = cursor.getString(2);
					byte[] icon = cursor.getBlob(3);
					// Rows without a code or icon blob are skipped; an empty blob is kept and
					// replaced below by the bundled drawable.
					if (code != null && icon != null) {
						brokerList.addName(code, nameChs, 1);
						brokerList.addName(code, nameCht, 2);

						brokerList.addIcon(code, icon);
					}
				}
			}
			cursor.close();
		}

		String sql = "select brokercode from brokers_selection limit 1";
		Cursor cursor = dbHelper.rawQuery(sql);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToNext()) {
				brokerCode = cursor.getString(0);
			}
		}
		cursor.close();

		// brokerList is non-null whenever the table returned rows, even if every row was skipped,
		// in which case the spinner gets no entries.
		if (brokerList != null) {
			// 从数据库加载
			int len = brokerList.getKeys().size();
			CharSequence[] brokerNames = new CharSequence[len];
			brokerKeys = new CharSequence[len];
			String brokerKey = null;
			byte[] iconBytes = null;
			List<byte[]> brokerIcons = new ArrayList<byte[]>();
			for (int i = 0; i < len; i++) {
				brokerKey = (String) brokerList.getKeys().get(i);
				brokerKeys[i] = brokerKey;
				iconBytes = brokerList.getIcon(brokerKey);
				// A missing or empty icon is rendered from the drawable named after the
				// lower-cased code and compressed to PNG at quality 100; if that throws, the null
				// or empty bytes are passed on.
				if (iconBytes == null || iconBytes.length == 0) {
					try {
						int iconId = MarketConfig.getResourceId(resources,
								brokerKey.toLowerCase(), "drawable");
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						QuoteService.drawableToBitmap(
								resources.getDrawable(iconId)).compress(
								Bitmap.CompressFormat.PNG, 100, out);
						iconBytes = out.toByteArray();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				brokerIcons.add(iconBytes);
				brokerNames[i] = brokerList.getName(brokerKey);
			}
			brokerAdapter = new IconListAdapter(this,
					IconListAdapter.createItemsFromBitmaps(brokerNames,
							brokerIcons));

		} else {
			// 从资源加载
			brokerKeys = resources.getTextArray(MarketConfig.getResourceId(
					resources, "broker_keys", "array"));
			CharSequence[] brokerNames = resources
					.getTextArray(MarketConfig.getResourceId(resources,
							"broker_names", "array"));
			int[] iconIds = loadBrokerIcons(brokerNames.length);
			brokerAdapter = new IconListAdapter(this,
					IconListAdapter.createItemsFromResIds(brokerNames, iconIds));
		}

		brokerListLayout.setVisibility(View.VISIBLE);
		brokerSpinner.setVisibility(View.VISIBLE);
		brokerAdapter.setSelectedPosition(brokerIndex);
		brokerSpinner.setAdapter(brokerAdapter);

		if (brokerCode != null) {
			// Matching is by exact string; entries are turned into String with + "" because
			// resource arrays hold CharSequence values.
			for (int i = 0; i < brokerKeys.length; i++) {
				if (brokerCode.equals(brokerKeys[i] + "")) {
					brokerIndex = i;
					break;
				}
			}
		}
		brokerSpinner.setSelection(brokerIndex, true);
		brokerSpinner.setOnItemSelectedListener(new BrokerSelectListener(this));

	}

	// 保存下载的券商列表并重建券商选择框
	final void applyBrokerList(BrokerInfoList brokerList) {
		// The database write runs on the caller's thread, while the rebuild that touches views is
		// posted to the UI thread. The rebuild runs even when saveBrokerList ignored a null or
		// empty list.
		saveBrokerList(this, brokerList);
		runOnUiThread(new Runnable() {
			public void run() {
				loadBrokerSelector();
			}
		});
	}

	/**
	 * Downloads the broker XML and returns the parsed codes, names and icons. It returns null when
	 * no config base URL is set, when the download is empty, or when any later step throws. Icons
	 * are empty arrays for brokers with a bundled drawable and downloaded PNG bytes otherwise; all
	 * of this blocks on the network.
	 */
	final BrokerInfoList loadBrokerList() {
		BrokerInfoList brokerInfo = null;
		if (MarketConfig.configBaseUrl != null
				&& !"".equals(MarketConfig.configBaseUrl.trim())) {
			brokerInfo = new BrokerInfoList();

			String configUrl = "";
			String brokerXML = "";
			try {
				configUrl = resources.getString(MarketConfig.getResourceId(
						resources, "trade_brokers_update_url", "string"));
				brokerXML = HttpHelper.fetchConfig(configUrl);
			} catch (Resources.NotFoundException e1) {
				e1.printStackTrace();
			}

			try {
				if (brokerXML == null || "".equals(brokerXML)) {// 如果读取配置失败，则什么都不做
					System.out
							.println("~~~~~~~~~~~~~~brokerXML is null~~~~~~~~~~~~~~~~~~~");
					return null;
				}
				// Anything before the first '<' is dropped, then the ISO-8859-1 bytes are re-read
				// as UTF-8. A response with no '<' makes substring throw, and the catch below
				// turns that into null.
				brokerXML = brokerXML.substring(brokerXML.indexOf("<"),
						brokerXML.length());
				String xmlStr = new String(brokerXML.getBytes("ISO-8859-1"),
						"UTF-8");

				XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
				parser.setInput(new StringReader(xmlStr)); // 设置输入流
				int eventType = parser.getEventType();
				String tag;

				String key = null;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						tag = parser.getName();
						if ("brokers".equals(tag)) {
							parser.getAttributeValue(0);
						}

						// Each broker element clears key, so names attach only after that broker's
						// key element is read; chs names use language 1 and cht names use language
						// 2.
						if ("broker".equals(tag)) {
							key = null;
						} else if ("key".equals(tag)) {
							key = parser.nextText();
						} else if ("chs".equals(tag)) {
							if (key != null) {
								brokerInfo.addName(
										key,
										parser.nextText(),
										1);
							}
						} else if ("cht".equals(tag)) {
							if (key != null) {
								brokerInfo.addName(
										key,
										parser.nextText(),
										2);
							}
						}
						break;
					}
					eventType = parser.next();
				}

				String iconUrlPrefix = resources.getString(MarketConfig
						.getResourceId(resources,
								"trade_brokers_icon_url_prefix", "string"));
				for (int i = 0; i < brokerInfo.getKeys().size(); i++) {
					String brokerKey = (String) brokerInfo.getKeys().get(i);
					// Blank codes use the tsci drawable name, but the download URL still uses the
					// original code, e.g. prefix + "ABC" + ".png".
					String iconName = ("".equals(brokerKey.trim()) ? "TSCI"
							: brokerKey).toLowerCase();
					int imageId = MarketConfig.getResourceId(resources,
							iconName, "drawable");
					byte[] iconBytes;
					try {
						resources.getDrawable(imageId);
						iconBytes = new byte[0];
					} catch (Resources.NotFoundException ex) {
						ex.printStackTrace();
						iconBytes = HttpHelper.downloadBytes(iconUrlPrefix
								+ brokerKey + ".png");
					}
					brokerInfo.addIcon(brokerKey, iconBytes);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				brokerInfo = null;
			}
		}
		return brokerInfo;
	}

	@Override
	protected void onResume() {
		// Each time the screen returns, the exchange code is re-read from broker_key and the
		// trade, retry and connection flags are reset, so state from an earlier session does not
		// carry into the next login.
		MarketConfig.exchangeCode = resources.getString(MarketConfig
				.getResourceId(resources, "broker_key", "string"));
		MarketConfig.isTradeMode = false;
		MarketConfig.retryCount = 0;
		MarketConfig.isConnected = false;
		super.onResume();
	}

	/**
	 * Connection callbacks from the base activity are ignored on this screen.
	 */
	@Override
	public final void onDisconnected() {
		// Do nothing
	}

	@Override
	public final void onSendFailed() {
		// Do nothing
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first Back shows a toast and arms exitPending, and a second Back within 2000 ms
			// exits. Returning true keeps Back from finishing the activity directly.
			if (!exitPending) {
				exitPending = true;
				Toast.makeText(
						this,
						resources.getString(MarketConfig.getResourceId(
								resources, "market_confirm_exit", "string")),
						Toast.LENGTH_SHORT).show();
				new Timer().schedule(new ResetFlagTask(this), 2000);
			} else
				exitApp();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == MarketConfig.getResourceId(resources,
				"InstantRadio", "id") && instantRadio.isChecked()) {// 勾选即时行情单选钮响应函数
			// Outside trade login the market list changes with the mode, so the index restarts at
			// 0; in trade login it is kept and autoConnect2 resets it only if out of range.
			if(!MarketConfig.tradeLoginEnabled)
			marketServerIndex = 0;
			autoConnect2(1);
			brokerSpinner.setEnabled(true);
			loadTradeServers();
		} else if (v.getId() == MarketConfig.getResourceId(resources,
				"DelayRadio", "id") && delayRadio.isChecked()) {// 勾选延时行情单选钮响应函数
			if(!MarketConfig.tradeLoginEnabled)
			marketServerIndex = 0;
			autoConnect2(0);

			loginIdEdit.setSelected(false);
			loginIdEdit.clearFocus();

			View v2 = findViewById(MarketConfig.getResourceId(resources,
					"Login_LinearLayout", "id"));
			v2.requestFocus();

			brokerSpinner.setEnabled(false);
		} else if (v.getId() == MarketConfig.getResourceId(resources,
				"LoginOk", "id")) {// 点击确定按钮响应函数(登陆)

			// Without a network, only a centred toast appears and nothing is saved or started.
			if (QuoteService.isNetworkAvailable(this)) {
				loginMode = 0;// 转换为正常登录模式
				loginId = loginIdEdit.getText().toString().trim();// 登陆ID
				loginPassword = passwordEdit.getText().toString().trim();// 登陆密码
				
				// Branches are checked in order. Trade codes that remember a user name only save
				// or drop tradeusername and never reach the user name and password keys. Otherwise
				// both keys are saved only in instant mode with the box checked, and removed when
				// it is unchecked.
				if(keepCheck.isChecked()&&MarketConfig.tradeLoginEnabled&&isTradeTypeWithUsername()){
					prefs.edit().putString("tradeusername", loginId).commit();
				}
				else if(!keepCheck.isChecked()&&MarketConfig.tradeLoginEnabled&&isTradeTypeWithUsername()){
					prefs.edit().remove("tradeusername").commit();
				}
				else if (keepCheck.isChecked() && instantRadio.isChecked()) {// 选择保存用户名密码
					prefs.edit().putString("userName", loginId).commit();
					prefs.edit().putString("password", loginPassword)
							.commit();
				} else if (!keepCheck.isChecked()) {
					prefs.edit().remove("userName").commit();
					prefs.edit().remove("password").commit();
				}

				Category model = (Category) MarketConfig.pendingList
						.get(marketServerIndex);
				boolean flag2 = false;
				// A blank id or password blocks login when the chosen server needs an account:
				// always in trade instant mode, and otherwise when the selected server's realTime
				// is 1. A realTime 0 server with blank fields goes on to an anonymous login.
				if ("".equals(loginId) || "".equals(loginPassword)) {
					if(MarketConfig.tradeLoginEnabled){
						if(serverType != 0){
							flag2 = true;
						}else if (model.count == 1) {
							// 如果为延时行情并且选择的server为即时行情
							flag2 = true;
						}
					}else{
						// 如果选择的server为即时行情
						if (model.count == 1) {
							flag2 = true;
						}
					}
				}
					
				if (flag2) {
					Toast toast = Toast
							.makeText(
									this,
									MarketConfig.getResourceId(
											resources,
											"login_warning", "string"),
									Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();// 显示提示信息
					return;
				}

				// ".123" becomes "123", and "ABC.123", with a dot at index 3, is kept. Blank or
				// TSCI exchange codes prefix the chosen broker code unless that code is blank or
				// TSCI, and INDL uses "IND.". Any other code prefixes itself, e.g. GTJ and id 123
				// give "GTJ.123".
				if (loginId.startsWith(".")) {
					loginAccount = loginId.substring(1);
				} else if (loginId.length() > 3 && loginId.charAt(3) == '.') {
					loginAccount = loginId;
				} else if ("".equals(MarketConfig.exchangeCode)
						|| "TSCI".equals(MarketConfig.exchangeCode)) {
					if (!"".equals(brokerKeys[brokerIndex])
							&& !"TSCI".equals(brokerKeys[brokerIndex])) {
						// 部分券商登录主/交易站时，需要账号格式为"券商代码.账号"
						loginAccount = brokerKeys[brokerIndex] + "."
								+ loginId;
					} else {
						loginAccount = loginId;
					}
				} else if("INDL".equals(MarketConfig.exchangeCode)){
					loginAccount = "IND."+loginId;
				}
				else {
					loginAccount = MarketConfig.exchangeCode + "."
							+ loginId;
				}

				// 创建进度对话框
				progressDialog.show();
				// The progress dialog is already showing; run() reads loginAccount, loginPassword
				// and the indexes set above on this new thread.
				Thread thread = new Thread(this);// 创建线程
				thread.start();// 启动线程
			} else {
				Toast toast = Toast.makeText(
						this,
						MarketConfig.getResourceId(resources, "net_disconnect",
								"string"), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();// 显示提示信息
			}
		} else if (v.getId() == MarketConfig.getResourceId(resources,
				"RefreshServer", "id")) {// 点击刷新行情站点响应函数
			
			// Trade builds ask whether to refresh market or trade servers, while plain builds ask
			// to confirm a market refresh. Either way refreshDialog is kept so
			// refreshMarketServers can dismiss it.
			if(MarketConfig.tradeLoginEnabled){
				refreshDialog = (new AlertDialog.Builder(LoginActivity.this))
						.setTitle(
								MarketConfig.getResourceId(resources,
										"server_update_choice_title", "string"))
						.setItems(
								new String[] {
										resources.getString(MarketConfig
												.getResourceId(resources,
														"server_update_market",
														"string")),
										resources.getString(MarketConfig
												.getResourceId(resources,
														"server_update_trade",
														"string")) },
								new ConfirmChoiceListener(this))
						.setNeutralButton(
								MarketConfig.getResourceId(resources,
										"dialog_cancel", "string"),
								new NoOpClickListener(this)).create();
			}else{
				refreshDialog = new AlertDialog.Builder(LoginActivity.this)
				.setTitle(
						MarketConfig.getResourceId(resources, "alert_info",
								"string"))// 设置弹出框的标题
				.setMessage(
						MarketConfig.getResourceId(resources,
								"refresh_new_server", "string"))
				.setPositiveButton(
						MarketConfig.getResourceId(resources, "dialog_ok",
								"string"),
						new ConfirmClickListener(this))
				.setNeutralButton(
						MarketConfig.getResourceId(resources, "dialog_cancel",
								"string"),
						new DismissClickListener(this))
				.create();
			}

			refreshDialog.show();
		} else if (v.getId() == MarketConfig.getResourceId(resources,
				"LoginCancel", "id")) {// 点击"退出"按钮响应函数(退出)
			this.exitApp();
		}
	}

	// 进入行情、交易界面的时候都需要用到
	@Override
	public void run() {
		// Runs off the UI thread; results go back through loginHandler or, for trade login,
		// through taskHandler. marketServerIndex must still be valid for pendingList here.
		Category myServer = (Category) MarketConfig.pendingList.get(marketServerIndex);
		if (this.loginMode == 0)// 正常登录
		{
			// Market login: a realTime 0 server logs in with empty credentials; otherwise
			// lockLevel takes the server's realTime value and the prefixed loginAccount is used.
			if (serverType == 0 || !MarketConfig.tradeLoginEnabled) {
				loginClient = HistoryDownloader
						.getInstance(marketServerIndex);// 得到登录实例
				if (myServer.count == 0) {
					loginResult = loginClient.login("", "", "");
				} else {
					MarketConfig.lockLevel = myServer.count;// 根据行情站点设置账号锁定级别。
					loginResult = loginClient.login(loginAccount, loginPassword,
							"");
				}
				loginHandler.sendEmptyMessage(0);
			} else {// 交易
				// Trade login instantiates the class whose name is stored in the string resource
				// named by MarketConfig.tradeLoginImplName. Its constructor must take exactly
				// (runtime class of this activity, int, Handler) and receives serverIndex and
				// taskHandler. onMessage then gets the raw loginId rather than loginAccount.
				try {
					Class<?> obj = (Class<?>) Class
							.forName(resources.getString(MarketConfig
									.getResourceId(resources,
											MarketConfig.tradeLoginImplName,
											"string")));
					Constructor<?> constructor = obj
							.getConstructor(getClass(), Integer.TYPE,
									Handler.class);
					loginTask = (ConnectionCallback) constructor.newInstance(
							this, serverIndex, taskHandler);
					loginTask.onMessage(loginId, loginPassword);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {// 静默登录

			// Silent login (loginMode non-zero) picks the call by exchange code. In the loginType
			// 9 branches and the later code list, a blank account posts the result at once without
			// a new attempt.
			loginClient = HistoryDownloader
					.getInstance(marketServerIndex);// 得到登录实例
			if (myServer.count == 0) {
				loginResult = loginClient.login("", "", "");
			} else {
				// ECG passes the exchange code in the second argument and loginExtra as the third;
				// GDS is matched here before the later list, so it always uses unifiedLogin.
				if ("ECG".equalsIgnoreCase(MarketConfig.exchangeCode)) {
					loginResult = loginClient
							.login(loginAccount,
									MarketConfig.exchangeCode, loginExtra, "");
				} else if ("GDS".equalsIgnoreCase(MarketConfig.exchangeCode)) {
					loginResult = loginClient
							.unifiedLogin(loginAccount, loginPassword,
									loginExtra);
				} else if ("CPY".equalsIgnoreCase(MarketConfig.exchangeCode)
						&& 9 == loginType) {
					if (loginAccount == null || loginAccount.equals("")) {
						// 静默登录一直登录不成功
						loginHandler.sendEmptyMessage(0);
						return;
					}
					loginResult = loginClient.loginQuiet(loginAccount,
							loginPassword, "");
				} else if ("CIS".equalsIgnoreCase(MarketConfig.exchangeCode)
						&& 9 == loginType) {
					if (loginAccount == null || loginAccount.equals("")) {
						// 静默登录一直登录不成功
						loginHandler.sendEmptyMessage(0);
						return;
					}
					loginResult = loginClient.loginQuiet(loginAccount,
							loginPassword, "");
				} else if ("QLI".equalsIgnoreCase(MarketConfig.exchangeCode)
						&& 9 == loginType) {
					if (loginAccount == null || loginAccount.equals("")) {
						// 静默登录一直登录不成功
						loginHandler.sendEmptyMessage(0);
						return;
					}
					loginResult = loginClient.loginQuiet(loginAccount,
							loginPassword, "");
				} else if ("OFH".equalsIgnoreCase(MarketConfig.exchangeCode)
						&& 9 == loginType) {
					if (loginAccount == null || loginAccount.equals("")) {
						// 静默登录一直登录不成功
						loginHandler.sendEmptyMessage(0);
						return;
					}
					loginResult = loginClient.loginQuiet(loginAccount,
							loginPassword, "");
				} else if ("CSI".equalsIgnoreCase(MarketConfig.exchangeCode)
						&& 9 == loginType) {
					if (loginAccount == null || loginAccount.equals("")) {
						// 静默登录一直登录不成功
						loginHandler.sendEmptyMessage(0);
						return;
					}
					loginResult = loginClient.login(loginAccount, loginPassword,
							"");
				} else if ("CSS".equalsIgnoreCase(MarketConfig.exchangeCode)
						|| MarketConfig.exchangeCode.equals("CTS")
						|| "GDS".equalsIgnoreCase(MarketConfig.exchangeCode) 
						|| "GTC".equalsIgnoreCase(MarketConfig.exchangeCode)
						|| "FFG".equalsIgnoreCase(MarketConfig.exchangeCode) 
						|| MarketConfig.exchangeCode.equals("YXS")
						|| MarketConfig.exchangeCode.equals("BCI")) {
					if (loginAccount == null || loginAccount.equals("")) {
						// 静默登录一直登录不成功
						loginHandler.sendEmptyMessage(0);
						return;
					}

					// Applies the prefix rules from onClick to the stored account before
					// authenticate is called.
					if (loginAccount.startsWith(".")) {
						loginAccount = loginAccount.substring(1);
					} else if (loginAccount.length() > 3
							&& loginAccount.charAt(3) == '.') {
						// 已包含券商前缀
					} else if ("".equals(MarketConfig.exchangeCode)
							|| "TSCI".equals(MarketConfig.exchangeCode)) {
						if (!"".equals(brokerKeys[brokerIndex])
								&& !"TSCI".equals(brokerKeys[brokerIndex])) {
							// 部分券商登录主/交易站时，需要账号格式为"券商代码.账号"
							loginAccount = brokerKeys[brokerIndex] + "."
									+ loginAccount;
						}
					} else {
						loginAccount = MarketConfig.exchangeCode + "."
								+ loginAccount;
					}

					loginResult = loginClient.authenticate(loginAccount,
							loginPassword, "");
				} else {
					loginResult = loginClient.login(loginAccount, loginPassword,
							"");
				}
			}
			loginHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Returns true when the current time is earlier than the fixed cutoff below. The current time
	 * is formatted and parsed back, so both values pass through the same pattern at second
	 * precision.
	 */
	private static boolean isBeforeCutoffDate() {// 判断当前时间是否早于截止日期
		Date cutoff;
		Date currDate = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String currDateStr = format.format(new Date(System.currentTimeMillis()));
		try {
			currDate = format.parse(currDateStr);
			cutoff = format.parse("2016-12-31 00:00:00");
		} catch (ParseException e1) {
			cutoff = null;
			e1.printStackTrace();
		}

		return cutoff.getTime() - currDate.getTime() > 0 ? true : false;
	}

	/**
	 * Exact-case list of codes whose trade login remembers only the user name. It gates the keep
	 * box, the tradeusername preference and the restore in onCreate.
	 */
	private static boolean isTradeTypeWithUsername() {// 判断当前券商是否保存交易登录用户名
		return MarketConfig.exchangeCode.equals("QLI") 
				|| MarketConfig.exchangeCode.equals("CIS")
				|| MarketConfig.exchangeCode.equals("CSS") 
				|| MarketConfig.exchangeCode.equals("GDS")
				|| MarketConfig.exchangeCode.equals("TFS")
				|| MarketConfig.exchangeCode.equals("CTS")
				|| MarketConfig.exchangeCode.equals("CPY")
				|| MarketConfig.exchangeCode.equals("GTC")
				|| MarketConfig.exchangeCode.equals("FFG")
				|| MarketConfig.exchangeCode.equals("YXS")
				|| MarketConfig.exchangeCode.equals("BCI")
				|| MarketConfig.exchangeCode.equals("OFH")
				|| MarketConfig.exchangeCode.equals("ECG")
				|| MarketConfig.exchangeCode.equals("CSI")
				|| MarketConfig.exchangeCode.equals("GLD")
				;
	}
}
