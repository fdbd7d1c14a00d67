/*
 * Startup screen that loads app-wide settings from resources into the static MarketConfig fields,
 * creates the local SQLite tables, picks a display language and shows a splash image with a
 * progress bar. onCreate starts a background thread on this activity, and run() fills the bar and
 * then sends message 0 to the StartHandler held in the handler field. The show*Dialog methods
 * build the first-run setup dialogs, and the listener classes each receives act on the user's
 * choice. finishStartup writes the initInfo marker, and optionally a userinfo row, then opens
 * LoginActivity and closes this screen. onResume parses the cached HGT text and passes the result
 * to LocalDataLoadTask.
 */
package com.fennoto.common.market;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.common.util.ConfigPrefs;
import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.market.data.Response;
import com.fennoto.common.market.feed.DatabaseHelperUtil;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.common.market.feed.NetworkMonitor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Timer;

public class StartActivity extends Activity implements Runnable
{

	/**
	 * run() posts message 0 to this handler, and showExitDialog casts it back to StartHandler for
	 * ExitAppListener, so the field must keep holding a StartHandler.
	 */
	private Handler handler = new StartHandler(this);

	/**
	 * onCreate assigns both this field and resources from getResources(), so the code uses the two
	 * interchangeably, and neither is set before onCreate runs.
	 */
	Resources appResources;
	Resources resources;

	// 进度条宽度
	private int barWidth;
	// 屏幕显示宽度
	private int screenWidth;

	/**
	 * run() advances this bar from the background thread, and finishStartup hides it once startup
	 * is done.
	 */
	ProgressBar progressBar;
	TextView progressLabel;

	/**
	 * This instance serves the tableExists check and the parameterised inserts, while the other
	 * statements go through the static DatabaseHelperUtil methods.
	 */
	DatabaseHelperUtil database;

	// 是否初次启动标志位
	boolean firstRun;

	// 是否保存用户登录参数
	public boolean hasUserInfo;

	// 是否已按过一次返回键
	static Boolean exitPressed = false;

	// 本次启动的Activity类名
	public String className;

	// 服务器索引
	public int serverIndex;
	// 服务器类型标志（true为0，false为1）
	public boolean serverTypeFlag;

	// 退出标志
	public boolean exitPending;

	/**
	 * Performs a blocking GET and returns the whole body as text, or null on any failure, so it
	 * must not run on the UI thread and callers must handle null. Concatenating with "" turns a
	 * null url into the text "null", which makes the URL constructor throw, and the method then
	 * returns null.
	 */
	public static String fetchUrl(String url)
	{
		HttpURLConnection conn = null;
		InputStream stream = null;
		String result = null;
		String urlString = "" + url;
		try
		{
			URL localURL = new URL(urlString); // 取得资源对象
			conn = (HttpURLConnection) localURL.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoOutput(false);
			conn.setDoInput(true);
			// Only the read timeout is set to 3000 ms, so connecting still uses the platform
			// default.
			conn.setReadTimeout(3000);

			stream = conn.getInputStream();

			byte[] data = readStream(stream);
			// The body is decoded as UTF-8 whatever charset the response declares.
			result = new String(data, "utf-8");

		}
		catch (Exception e)
		{
			// Errors are only printed, so result stays null and the finally block still releases
			// the stream and connection.
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (stream != null)
					stream.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if (conn != null)
				conn.disconnect();
		}
		return result;
	}

	/**
	 * 显示退出确认对话框
	 */
	void showExitDialog(boolean... flags)
	{
		// Any argument sets exitPending, whatever its value, so showExitDialog(false) sets it too,
		// and only a call with no arguments leaves it unchanged.
		if (flags.length > 0)
		{
			exitPending = true;
		}
		// OK hands the activity's StartHandler to ExitAppListener, and Cancel goes to
		// StartConfirmClickListener.
		new AlertDialog.Builder(this).setTitle(MarketConfig.getResourceId(resources, "exit_alert", "string"))
						.setPositiveButton(MarketConfig.getResourceId(resources, "dialog_ok", "string"), new ExitAppListener((StartHandler) handler))
						.setNegativeButton(MarketConfig.getResourceId(resources, "dialog_cancel", "string"), new StartConfirmClickListener(this)).create().show();
	}

	/**
	 * Copies the stream in 1 KB chunks until read returns -1 and returns every byte read. It
	 * leaves inStream open for the caller to close, as fetchUrl does in its finally block.
	 */
	private static byte[] readStream(InputStream inStream) throws IOException
	{
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1)
		{
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		return outStream.toByteArray();
	}

	/**
	 * 启动后台线程
	 */
	void startStartupThread()
	{
		// The thread gets a reference to this activity, so it can reach the activity's fields and
		// methods.
		new AnonymousLoginThread(this).start();
	}

	/**
	 * 显示免责声明对话框
	 */
	public final void showDutyDialog()
	{
		// 显示免责声明
		new AlertDialog.Builder(this).setTitle(MarketConfig.getResourceId(resources, "system_duty", "string"))
						.setMessage(MarketConfig.getResourceId(resources, "duty_text", "string"))
						.setOnKeyListener(new BackKeyDialogListener(this))
						// 我已阅读并确认
						.setPositiveButton(MarketConfig.getResourceId(resources, "duty_agree", "string"), new DismissThenActionListener(this)).show();
	}

	/**
	 * 显示选择地区的对话框
	 * 
	 * @param isInitSetBefore
	 */
	public final void showAreaDialog(boolean isInitSetBefore)
	{
		// Item 0 is the mainland entry and item 1 the Hong Kong entry. TelDefaultsImporter
		// receives the clicked index together with isInitSetBefore.
		CharSequence[] items = { appResources.getString(MarketConfig.getResourceId(resources, "start_initset_selectarea_item_ml", "string")),
						appResources.getString(MarketConfig.getResourceId(resources, "start_initset_selectarea_item_hk", "string")) };
		// StartBackKeyListenerTwo handles key presses while this list is shown.
		new AlertDialog.Builder(this).setTitle(MarketConfig.getResourceId(resources, "start_initset_selectarea_title", "string"))
						.setItems(items, new TelDefaultsImporter(this, isInitSetBefore)).setOnKeyListener(new StartBackKeyListenerTwo(this)).show();
	}

	/**
	 * 显示初始设置的对话框
	 */
	public final void showInitDialog()
	{
		// Items are listed as start setup, use defaults and exit, in that order, and
		// ChoiceDialogListener acts on the clicked index.
		CharSequence[] items = { appResources.getString(MarketConfig.getResourceId(resources, "start_initset_goinit_item_start", "string")),
						appResources.getString(MarketConfig.getResourceId(resources, "start_initset_goinit_item_default", "string")),
						appResources.getString(MarketConfig.getResourceId(resources, "start_initset_goinit_item_exit", "string")) };
		new AlertDialog.Builder(this).setTitle(MarketConfig.getResourceId(resources, "start_initset_goinit_title", "string"))
						.setItems(items, new ChoiceDialogListener(this)).setOnKeyListener(new ExitDialogKeyListener(this)).show();
	}

	/**
	 * 初始化电话表数据
	 */
	public final void initLocalityData()
	{
		// Records a 'LocalityArea' row in initInfo, then loads the default phone list, then calls
		// finishStartup to leave this screen.
		DatabaseHelperUtil.execSql("insert into  initInfo(startcount,classname) values ('1',"
						+ "'LocalityArea');");
		// 加入默认电话
		String[] telDefaults = appResources.getStringArray(MarketConfig.getResourceId(resources, "trade_tel_default_hk", "array"));
		// Each array entry is expected to read "name:tel".
		if (telDefaults != null)
		{
			for (String def : telDefaults)
			{
				// The entry is split at its first colon, so "Desk:123" gives name "Desk" and tel
				// "123", and any later colons stay in tel. An entry with no colon makes indexOf
				// return -1, and substring(0, -1) then throws StringIndexOutOfBoundsException.
				String name = def.substring(0, def.indexOf(":"));
				String tel = def.substring(def.indexOf(":") + 1, def.length());
				DatabaseHelperUtil.execSql("insert into  tradetelinfo(name,tel) values('" + name + "','" + tel + "');");
			}
		}
		finishStartup();
	}

	/**
	 * 显示选择语言的对话框
	 */
	public final void showLanguageDialog()
	{
		// Item 0 is simplified Chinese and item 1 traditional Chinese, and StartChoiceListener
		// receives the clicked index.
		CharSequence[] items = { appResources.getString(MarketConfig.getResourceId(resources, "start_initset_selectlanguage_item_zhcn", "string")),
						appResources.getString(MarketConfig.getResourceId(resources, "start_initset_selectlanguage_item_zhtw", "string")) };
		new AlertDialog.Builder(this).setTitle(MarketConfig.getResourceId(resources, "start_initset_selectlanguage_title", "string"))
						.setItems(items, new StartChoiceListener(this)).setOnKeyListener(new StartBackKeyListenerOne(this)).show();
	}

	/**
	 * 显示选择行情样式的对话框
	 */
	public final void showStyleDialog()
	{
		// Exchange code "CPY" switches to the "_two" labels. Both lists keep the same order, with
		// the land style first and the Hong Kong style second.
		CharSequence[] items = "CPY".equals(MarketConfig.exchangeCode) ? new CharSequence[] {
						appResources.getString(MarketConfig.getResourceId(resources, "start_initset_selectstyle_item_land_two", "string")),
						appResources.getString(MarketConfig.getResourceId(resources, "start_initset_selectstyle_item_hongkong_two", "string")) } : new CharSequence[] {
						appResources.getString(MarketConfig.getResourceId(resources, "start_initset_selectstyle_item_land", "string")),
						appResources.getString(MarketConfig.getResourceId(resources, "start_initset_selectstyle_item_hongkong", "string")) };

		new AlertDialog.Builder(this).setTitle(MarketConfig.getResourceId(resources, "start_initset_selectstyle_title", "string"))
						.setItems(items, new StartModeChoiceListener(this)).setOnKeyListener(new StartBackKeyListenerThree(this)).show();
	}

	/**
	 * 显示选择实时行情的对话框
	 */
	public final void showRealtimeMarketDialog()
	{
		// Item 0 is the non-realtime account and item 1 the realtime account, as read by
		// StartLoginChoiceListener.
		CharSequence[] items = {
						appResources.getString(MarketConfig.getResourceId(resources, "start_initset_selectrealtimemarket_item_notrealtimeaccount", "string")),
						appResources.getString(MarketConfig.getResourceId(resources, "start_initset_selectrealtimemarket_item_realtimeaccount", "string")) };
		new AlertDialog.Builder(this).setTitle(MarketConfig.getResourceId(resources, "start_initset_selectrealtimemarket_title", "string"))
						.setItems(items, new StartLoginChoiceListener(this)).setOnKeyListener(new StartBackKeyListenerFour(this)).show();
	}

	/**
	 * 显示选择实时推送的对话框
	 */
	public final void showRealtimePushDialog()
	{
		// Item 0 turns realtime push on and item 1 turns it off, as read by
		// StartOptionChoiceListener.
		CharSequence[] items = {
						appResources.getString(MarketConfig.getResourceId(resources, "start_initset_selectrealtimepush_item_start", "string")),
						appResources.getString(MarketConfig.getResourceId(resources, "start_initset_selectrealtimepush_item_close", "string")) };
		new AlertDialog.Builder(this).setTitle(MarketConfig.getResourceId(resources, "start_initset_selectrealtimepush_title", "string"))
						.setItems(items, new StartOptionChoiceListener(this)).setOnKeyListener(new StartBackKeyListenerFive(this)).show();
	}

	/**
	 * 显示完成设置的对话框
	 */
	public final void showSetSuccessDialog()
	{
		// Confirming this dialog goes on to StartRetryListener, and StartBackKeyListenerSix
		// handles key presses while it is shown.
		new AlertDialog.Builder(this).setTitle(MarketConfig.getResourceId(resources, "start_initset_selectsetsuccess_title", "string"))
						.setMessage(MarketConfig.getResourceId(resources, "start_initset_selectsetsuccess_message", "string"))
						.setOnKeyListener(new StartBackKeyListenerSix(this))
						// 确定
						.setPositiveButton(MarketConfig.getResourceId(resources, "start_initset_selectsetsuccess_ok", "string"), new StartRetryListener(this)).show();
	}

	/***
	 * 执行登录
	 */
	public final void finishStartup()
	{
		// 记录本页面已初始化,保证以后程序不再访问初始化页面
		DatabaseHelperUtil.execSql("insert into initInfo" + "(startcount,classname) values" + "(1,'" + className + "');");

		// 用户最后一次选择的登录参数记录
		if (hasUserInfo)
		{
			// Server type is stored as 0 when serverTypeFlag is true and 1 otherwise; tradeLoginEnabled forces
			// 1 whichever way the flag is set.
			int servertypeindex = serverTypeFlag ? 0 : 1;
			servertypeindex = MarketConfig.tradeLoginEnabled ? 1 : servertypeindex;
			// Each call adds a new userinfo row rather than updating one. pushflag stores
			// numberMode, usage stores sortMode, and maxitems, interval and int1 are fixed at 30,
			// 30 and 0.
			DatabaseHelperUtil.execSql("insert into userinfo(servertype,serverindex,language,pushflag,usage,maxitems,interval,int1) values("
							+ (servertypeindex) + "," + serverIndex + "," + MarketConfig.languageIndex + "," + MarketConfig.numberMode + ","
							+ MarketConfig.sortMode + ",30,30,0);");
		}
		// FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing LoginActivity instance in
		// the task, and finish() then removes this screen.
		Intent intent = new Intent();
		intent.setClass(StartActivity.this, LoginActivity.class);

		// 清理所有activity
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		// These updates run after finish(), while the activity has not yet been destroyed, so the
		// label changes to the loaded text and the bar is hidden.
		progressLabel.setText(MarketConfig.getResourceId(resources, "progress_loaded", "string"));
		progressLabel.setPadding(0, 0, 0, 30);
		progressBar.setVisibility(View.GONE);
	}

	/***
	 * 取得HGT互联互通区
	 */
	public final String loadHgtTable()
	{
		// The query parameters are sent with empty values.
		String url = "http://quotes.example/app/other/hgttable?ver=&uid=";

		// strResult is null if the request failed, and it is logged and parsed as it stands.
		String strResult = fetchUrl(url);

		Log.i("StartActivity", "HGT:" + strResult);

		try
		{
			// The parse result is not kept; the method returns the raw fetched text whether or not
			// parsing succeeds.
			com.a.a.j jsondata = new com.a.a.j();
			Type h = new StartActivityHolder(this).b();
			jsondata.a(strResult, h);
		}
		catch (Exception e)
		{
			Response response = new Response();
			response.markFailed();
			response.setMessage("数据解析失败");
		}

		return strResult;
	}

	/** Called when the activity is first created. */
	@SuppressLint("DefaultLocale")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		// 本地化存储
		MarketConfig.marketData = new ConfigPrefs(this);
		// The network monitor's timer starts before any other setup.
		NetworkMonitor.getInstance().startCheckTimer2();

		resources = this.getResources();

		MarketConfig.resPackageName = getApplication().getPackageName();

		appResources = this.getResources();
		// This flag later decides in finishStartup whether the stored server type is forced to 1.
		MarketConfig.tradeLoginEnabled = appResources.getBoolean(MarketConfig.getResourceId(appResources, "marketortradelogin", "bool"));

		// 是否使用Uat服务器
		try
		{
			// Wrapped in try so that a failed lookup leaves useUat at its previous value instead
			// of aborting startup.
			MarketConfig.useUat = appResources.getBoolean(MarketConfig.getResourceId(appResources, "is_uat", "bool"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		String strExchangeCode = appResources.getString(MarketConfig.getResourceId(resources, "broker_key", "string"));
		MarketConfig.flagS = appResources.getBoolean(MarketConfig.getResourceId(resources, "isshowadv", "bool"));
		MarketConfig.webQuoteEnabled = appResources.getBoolean(MarketConfig.getResourceId(resources, "isshowqqprice", "bool"));

		MarketConfig.lockScreenEnabled = appResources.getBoolean(MarketConfig.getResourceId(resources, "istrade", "bool"));
		MarketConfig.flagF = appResources.getBoolean(MarketConfig.getResourceId(resources, "is_more_broker", "bool"));
		// An id of 0 is treated as absent, so each optional bool is applied only when its resource
		// exists; otherwise the static field keeps whatever it held before.
		int isShowUS = MarketConfig.getResourceId(resources, "isshowusstockmarket", "bool");
		if (isShowUS > 0)
		{
			MarketConfig.marketSwitchEnabled = appResources.getBoolean(isShowUS);
		}
		int isShowOther = MarketConfig.getResourceId(resources, "isshowothermarket", "bool");
		if (isShowOther > 0)
		{
			MarketConfig.showIndexes = appResources.getBoolean(isShowOther);
		}

		// Started before exchangeCode is assigned just below, so the thread may see the value from
		// an earlier run or the field's default.
		new CountryCheckThread(this).start();

		// exchangeCode keeps the raw broker_key, which may be blank. Only defaultKey falls back,
		// so " " gives exchangeCode " " and defaultKey "TSCI".
		MarketConfig.exchangeCode = strExchangeCode;
		MarketConfig.defaultKey = strExchangeCode;
		if ("".equals(MarketConfig.defaultKey.trim()))
		{
			MarketConfig.defaultKey = "TSCI";
		}

		// A non-numeric database_version string becomes 0.
		MarketConfig.pageLimitL = NumberUtils.parseIntOrDefault(appResources.getString(MarketConfig.getResourceId(resources, "database_version", "string")),
						0);
		// Prefix rules: if lockScreenEnabled is false the prefix is ""; if it is true with an
		// empty code the prefix is "tsci_"; otherwise it is the lower-cased code plus "_", so
		// "CPY" gives "cpy_". This runs before the class-name lookups below.
		if (!MarketConfig.lockScreenEnabled)
		{
			MarketConfig.setClassPrefix("");
		}
		else
		{
			if ("".equals(MarketConfig.exchangeCode))
			{
				MarketConfig.setClassPrefix("tsci_");
			}
			else
			{
				MarketConfig.setClassPrefix(MarketConfig.exchangeCode.toLowerCase() + "_");
			}
		}
		// Each class-name field holds a resource name on entry and is replaced by that resource's
		// string value, so running these lines again would look the value up as a name.
		MarketConfig.buyClassName = resources.getString(MarketConfig.getResourceId(appResources, MarketConfig.buyClassName, "string"));
		MarketConfig.saleClassName = resources.getString(MarketConfig.getResourceId(appResources, MarketConfig.saleClassName, "string"));
		MarketConfig.changeOrderClassName = resources.getString(MarketConfig.getResourceId(appResources, MarketConfig.changeOrderClassName, "string"));
		MarketConfig.loginClassName = resources.getString(MarketConfig.getResourceId(appResources, MarketConfig.loginClassName, "string"));
		MarketConfig.mainClassName = resources.getString(MarketConfig.getResourceId(appResources, MarketConfig.mainClassName, "string"));
		try
		{
			// A failed lookup is ignored here, so protocolClassName keeps its previous content.
			MarketConfig.protocolClassName = resources.getString(MarketConfig.getResourceId(appResources, MarketConfig.protocolClassName, "string"));
		}
		catch (Exception e)
		{
		}
		MarketConfig.fieldNames = resources.getStringArray(MarketConfig.getResourceId(appResources, "market_adr_stocks", "array"));
		// Everything above only sets static configuration. The window feature request that follows
		// must come before setContentView, which runs further down.
		super.onCreate(savedInstanceState);

		// 去掉程序标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 创建表
		database = new DatabaseHelperUtil(this);

		// 用户基本信息
		DatabaseHelperUtil.execSql("create table if not exists "
						+ "userinfo(uid integer primary key autoincrement,"
						+ "userid varchar(30),password varchar(30),autologin integer,servertype integer,"
						+ "serverindex integer,server2index integer,language integer," + "usage integer,maxitems integer,interval integer,"
						+ "sizeindex integer,pushflag integer,"
						+ "str1 varchar(30),str2 varchar(30),int1 integer,int2 integer" + ");");

		// 用户选择码选择数据
		DatabaseHelperUtil.execSql("create table if not exists "
						+ "userchoice(cid integer primary key autoincrement,code varchar(30)" + ");");

		// 初始化StartActivity(特定界面)
		DatabaseHelperUtil.execSql("create table if not exists " + "initInfo(id integer primary key autoincrement,"
						+ "startcount integer,classname varchar(50)" + ");");

		// 添加电话表
		if (!database.tableExists("tradetelinfo"))
		{
			// The default rows for "PRU" are added only when tradetelinfo did not exist yet, so a
			// later launch never inserts them a second time.
			database.execSql("create table if not exists "
							+ "tradetelinfo(tradetelid integer primary key autoincrement,creator varchar(50),name varchar(50),tel varchar(50)" + ");");
			// 该券商需要默认客服电话
			if ("PRU".equals(MarketConfig.exchangeCode))
			{
				database.execSql("insert into tradetelinfo(name, tel) values(?, ?)", new Object[] { "客戶服務(HK)", "21000000" });
				database.execSql("insert into tradetelinfo(name, tel) values(?, ?)", new Object[] { "客戶服務(國內)", "4000000000" });
			}
		}

		// Every table uses "if not exists", so running these statements on each launch leaves
		// existing data in place.
		DatabaseHelperUtil.execSql("create table if not exists "
						+ "clientservices(id integer primary key autoincrement,code varchar(30),image varchar(1024),titleen varchar(50),"
						+ "titlechs varchar(50),titlecht varchar(50),jsonstr varchar(1024));");

		/*****************************************************/
		/****************** 行情默认数据库 *******************/
		/*****************************************************/
		// 用户基本信息
		DatabaseHelperUtil.execSql("create table if not exists "
						+ "userinfo(uid integer primary key autoincrement,"
						+ "userid varchar(30),password varchar(30),autologin integer,servertype integer," + "serverindex integer,server2index integer,language integer,"
						+ "usage integer,maxitems integer,interval integer," + "sizeindex integer,pushflag integer,"
						+ "str1 varchar(30),str2 varchar(30),int1 integer,int2 integer" + ");");

		// 行情服务器基本信息
		DatabaseHelperUtil.execSql("create table if not exists "
						+ "info_servers(sid integer primary key autoincrement,serverkey varchar(15),servername varchar(100),serverip varchar(20),serverport int,realTime int,operator varchar(20)"
						+ ");");

		/*****************************************************/
		/****************** 交易模块数据库 ********************/
		/*****************************************************/
		// 用户基本信息
		DatabaseHelperUtil.execSql("create table if not exists "
						+ "trade_userinfo(uid integer primary key autoincrement," + "userid varchar(30),password varchar(30),"
						+ "autologin integer," + "serverindex integer," + "language integer," + "maxitems integer,interval integer," + "str1 varchar(30),str2 varchar(30),"
						+ "int1 integer,int2 integer" + ");");
		// 交易服务器基本信息
		DatabaseHelperUtil.execSql("create table if not exists "
						+ "trade_servers(sid integer primary key autoincrement,serverkey varchar(15),servername varchar(100),serverip varchar(20),serverport int"
						+ ");");
		// The broker selection tables are created only for an empty exchange code or "TSCI".
		if ("".equals(MarketConfig.exchangeCode) || "TSCI".equals(MarketConfig.exchangeCode))
		{
			DatabaseHelperUtil.execSql("create table if not exists " + "brokers_selection(sid integer primary key autoincrement,"
							+ "brokercode varchar(10), " + "borkerindex int" + ");");
			DatabaseHelperUtil.execSql("create table if not exists " + "trade_brokers_selection(sid integer primary key autoincrement,"
							+ "brokercode varchar(10), " + "borkerindex int" + ");");
		}
		// 使用默认语言
		Cursor cur = DatabaseHelperUtil.rawQuery("select language from userinfo limit 1");
		// A saved userinfo row wins, and its language value is used as stored. Only without one is
		// the index derived from the device locale.
		if (cur != null && cur.getCount() > 0)
		{
			cur.moveToFirst();
			MarketConfig.languageIndex = cur.getInt(0);
		}
		else
		{
			Locale defaultLocale = Locale.getDefault();
			String language = defaultLocale.getLanguage();
			String country;
			if (language != null)
			{
				// Locale mapping: only zh with country CN gives 1, and every other locale gives 2.
				// For example en-US gives 2, and zh-HK gives 2.
				if ("zh".equalsIgnoreCase(language))
				{
					country = defaultLocale.getCountry();

					if ("cn".equalsIgnoreCase(country))
					{
						MarketConfig.languageIndex = 1;
					}
					else if ("tw".equalsIgnoreCase(country))
					{
						MarketConfig.languageIndex = 2;
					}
					else
					{
						// 其他地区视为繁体
						MarketConfig.languageIndex = 2;
					}
				}
				else
				{
					// 非中文地区，默认繁体
					MarketConfig.languageIndex = 2;
				}
				// "INDL" and "CPY" override the locale result with 2, but only in the no-saved-row
				// branch; onResume forces the same value on every resume.
				if ("INDL".equals(MarketConfig.exchangeCode))
				{
					MarketConfig.languageIndex = 2;
				}
				if ("CPY".equals(MarketConfig.exchangeCode))
				{
					// 默认使用繁体中文
					MarketConfig.languageIndex = 2;
				}
			}
		}
		cur.close();
		cur = null;

		// 当前类名
		className = getClass().getName();
		// firstRun is true exactly when initInfo has no row for this class name, and finishStartup
		// inserts that row.
		cur = DatabaseHelperUtil.rawQuery("select startcount from initInfo where classname='" + className + "'");
		if (cur.moveToNext())
		{
			firstRun = false;
		}
		else
		{
			firstRun = true;
		}
		cur.close();
		cur = null;
		// The pseudo class name 'clickPriceServicesSelectIndex' reuses startcount to store
		// selectedPosition. The row is created with 0 on the first launch and read back on later
		// ones.
		cur = DatabaseHelperUtil.rawQuery("select startcount from initInfo where classname='" + "clickPriceServicesSelectIndex" + "'");
		boolean isInsert = false;
		if (cur.moveToNext())
		{
			isInsert = false;
			MarketConfig.selectedPosition = cur.getInt(0);
		}
		else
		{
			isInsert = true;
		}
		cur.close();
		cur = null;
		if (isInsert)
		{
			DatabaseHelperUtil.execSql("insert into  initInfo(startcount,classname) values ('0','clickPriceServicesSelectIndex')");
		}

		// Saved parameters, the locale and the index names are applied before setContentView
		// inflates the layout.
		ParameterActivity.applySaved(resources);
		MarketConfig.applyLocale(this.getResources());
		MarketConfig.initIndexNames();
		setContentView(MarketConfig.getResourceId(resources, "market_start", "layout"));
		RelativeLayout ivVersionSplashImageRes = (RelativeLayout) this.findViewById(MarketConfig.getResourceId(appResources, "startRelativeLayout", "id"));
		// A present cnloading or twloading image is used for index 1 or 2 respectively, otherwise
		// the plain loading image. With a non-blank broker key any other index also gets loading;
		// with a blank key, other indexes leave the background unchanged.
		if (!strExchangeCode.trim().equals(""))
		{
			if (MarketConfig.languageIndex == 1)
			{

				if (MarketConfig.getResourceId(appResources, "cnloading", "drawable") != 0)
				{
					ivVersionSplashImageRes.setBackgroundResource(MarketConfig.getResourceId(appResources, "cnloading", "drawable"));
				}
				else
				{
					ivVersionSplashImageRes.setBackgroundResource(MarketConfig.getResourceId(appResources, "loading", "drawable"));
				}
			}
			else if (MarketConfig.languageIndex == 2)
			{

				if (MarketConfig.getResourceId(appResources, "twloading", "drawable") != 0)
				{
					ivVersionSplashImageRes.setBackgroundResource(MarketConfig.getResourceId(appResources, "twloading", "drawable"));
				}
				else
				{
					ivVersionSplashImageRes.setBackgroundResource(MarketConfig.getResourceId(appResources, "loading", "drawable"));
				}
			}
			else
			{
				ivVersionSplashImageRes.setBackgroundResource(MarketConfig.getResourceId(appResources, "loading", "drawable"));
			}

		}
		else
		{
			if (MarketConfig.languageIndex == 1)
			{
				if (MarketConfig.getResourceId(appResources, "cnloading", "drawable") != 0)
				{
					ivVersionSplashImageRes.setBackgroundResource(MarketConfig.getResourceId(appResources, "cnloading", "drawable"));
				}
				else
				{
					ivVersionSplashImageRes.setBackgroundResource(MarketConfig.getResourceId(appResources, "loading", "drawable"));
				}
			}
			else if (MarketConfig.languageIndex == 2)
			{

				if (MarketConfig.getResourceId(appResources, "twloading", "drawable") != 0)
				{
					ivVersionSplashImageRes.setBackgroundResource(MarketConfig.getResourceId(appResources, "twloading", "drawable"));
				}
				else
				{
					ivVersionSplashImageRes.setBackgroundResource(MarketConfig.getResourceId(appResources, "loading", "drawable"));
				}
			}
		}

		setTitle(MarketConfig.getResourceId(resources, "app_name", "string"));
		// 得到当前手机的屏幕宽度
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		// 进度条宽度为屏幕宽度的3/4
		MarketConfig.pageLimitM = screenWidth;
		// The shift takes a quarter of the width, so 1080 gives 1080 - 270 = 810. pageLimitM keeps
		// the full screen width.
		barWidth = screenWidth - (screenWidth >> 2);

		progressLabel = (TextView) findViewById(MarketConfig.getResourceId(resources, "ProgressBarLabel", "id"));
		progressBar = (ProgressBar) findViewById(MarketConfig.getResourceId(resources, "ProgressBar", "id"));
		progressBar.setIndeterminate(false);
		progressLayoutParams = new TableRow.LayoutParams(barWidth, TableRow.LayoutParams.WRAP_CONTENT);
		progressLayoutParams.gravity = Gravity.CENTER;
		progressBar.setProgress(0);
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setLayoutParams(progressLayoutParams);
		// The maximum is 100, but run() stops at 99, so the bar never shows completely full before
		// the handler takes over.
		progressBar.setMax(100);
		// HideOnBackKeyListener receives key events sent to the progress bar.
		progressBar.setOnKeyListener(new HideOnBackKeyListener(this));

		// 开启线程
		new Thread(this).start();
	}

	/**
	 * 进度条布局参数
	 */
	private TableRow.LayoutParams progressLayoutParams;

	/**
	 * 连按两次返回键退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The first press sets the static exitPressed flag, shows a toast and schedules
		// SplashTimeoutTask after 2000 ms. A press while the flag is still true finishes the
		// activity and ends the process. The flag is static, so it is shared by every instance of
		// this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (!exitPressed)
			{
				exitPressed = true;
				Toast.makeText(this, this.resources.getString(MarketConfig.getResourceId(resources, "market_confirm_exit", "string")), Toast.LENGTH_SHORT).show();
				new Timer().schedule(new SplashTimeoutTask(this), 2000);
			}
			else
			{
				finish();
				System.exit(0);// 退出程序
			}
			// Returning true consumes Back, so the default behaviour of finishing the activity
			// never runs on the first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 恢复页面 部分券商强制为繁体
	 */
	@Override
	protected void onResume()
	{
		// For "CPY" and "INDL" every resume forces traditional Chinese and sortMode 1, overriding
		// any saved choice.
		if ("CPY".equals(MarketConfig.exchangeCode) || "INDL".equals(MarketConfig.exchangeCode))
		{
			MarketConfig.languageIndex = 2;
			MarketConfig.sortMode = 1;
		}
		try
		{
			// 取得沪港通数据
			String hgt = MarketConfig.marketData.getHgt();
			Response hgtResponse = null;
			try
			{
				// Any parse failure, including bad or missing cached text, leaves hgtResponse
				// null, and the task is still started with that null value.
				com.a.a.j jsondata1 = new com.a.a.j();
				Type h = new StartActivityAdapter(this).b();
				hgtResponse = (Response) jsondata1.a(hgt, h);
			}
			catch (Exception e1)
			{
				hgtResponse = null;
			}
			new LocalDataLoadTask(this).execute(hgtResponse);
		}
		catch (Exception ex)
		{
			// This outer catch covers failures in reading the cache and in starting the task, so
			// onResume still reaches super.onResume.
			ex.printStackTrace();
		}
		super.onResume();
	}

	/**
	 * 推进进度条，完成后通知handler
	 */
	@Override
	public void run()
	{

		// Steps the bar from 0 to 99 with a 30 ms pause each time, about 3 seconds in all, on the
		// thread started at the end of onCreate.
		for (int i = 0; i < 100; i++)
		{
			try
			{
				progressBar.setProgress(i);
				Thread.sleep(30);// 睡眠
			}
			catch (Exception ex)
			{
				// An interrupt or any other exception ends the loop early, but message 0 is still
				// sent afterwards, so startup continues anyway.
				break;
			}
		}
		// 启动完成
		handler.sendEmptyMessage(0);
	}
}
