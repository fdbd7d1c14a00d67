/*
 * Shows the trading login screen and hands a successful login on to the next screen. onCreate
 * restores the first saved row of trade_userinfo (user id, password, server index, list size and
 * refresh interval). It fills a broker spinner when the layout has one, fills the server spinner,
 * and wires the OK, Cancel and RefreshServer buttons to onClick. OK with a non-empty user id and
 * password shows a non-cancelable progress dialog and runs this object on a new thread, whose run
 * calls TradeApi.login and then sends message 0 to LoginHandler. goToNextActivity saves the user
 * id and server index, then opens nextActivity with the launch extras.
 */
package com.fennoto.cis.trade;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.fennoto.cis.trade.model.FundsInfo;
import com.fennoto.cis.trade.service.TradeApi;
import com.fennoto.cis.trade.service.TradeConfig;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.data.DetailQuote;
import com.fennoto.common.market.feed.DatabaseHelperUtil;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.common.market.IconListAdapter;
import com.fennoto.pub.InitInfo;

import java.util.List;

public class LoginActivity extends BaseActivity
	implements OnClickListener, Runnable {

	private EditText userIdText;
	private EditText passwordText;
	/**
	 * Trimmed user id taken in onClick; onCreate seeds it from the saved row and saveUserInfo
	 * writes it back.
	 */
	private String userId;
	/**
	 * Trimmed password passed to login in run; onCreate also reads the saved column, but
	 * saveUserInfo always stores an empty string there.
	 */
	String password;

	/**
	 * Selected server position: loaded from the database, capped in initServerList, and passed to
	 * TradeApi.getInstance and saveUserInfo.
	 */
	int serverIndex;
	private Spinner serverSpinner;
	private ArrayAdapter serverAdapter;

	/**
	 * Created in onClick after the login thread starts; run posts message 0 to it.
	 */
	Handler handler;
	ProgressDialog progressDialog;
	/**
	 * Singleton rebuilt in onCreate for the loaded serverIndex; run logs in through it.
	 */
	TradeApi tradeApi;
	InitInfo initInfo;
	/**
	 * Its pending request may be forwarded as "stockinfo" by goToNextActivity.
	 */
	HistoryDownloader historyDownloader;

	/**
	 * Result of the last login; its status is also copied to TradeConfig.exchangeCode.
	 */
	public FundsInfo fundsInfo;
	DetailQuote stockInfo;

	Resources resources;

	/**
	 * Broker codes from the brokers array; stays null when the layout has no broker spinner.
	 */
	CharSequence[] brokers = null;
	IconListAdapter brokerAdapter;
	int brokerIndex;
	private Spinner brokerSpinner;
	/**
	 * Screen opened after login, read from the "nextactivity" extra in onResume; goToNextActivity
	 * falls back to FundsActivity when it is null.
	 */
	Class nextActivity;
	String code;
	/**
	 * Launch extras captured in onResume and reused as the bundle for the next screen.
	 */
	Bundle extras;

	DatabaseHelperUtil dbHelper;

	/**
	 * 填充服务器列表
	 */
	final void initServerList(Resources res, Context context) {
		InitInfo.loadServerList(res);
		// Caps the saved index at the last list position: with 5 keys a saved 7 becomes 4. An
		// empty list gives -1 for any non-negative index.
		serverIndex = (serverIndex>MarketConfig.sortKeys.size()-1)?MarketConfig.sortKeys.size()-1:serverIndex;
		serverAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, MarketConfig.sortKeys);
		serverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		serverSpinner.setAdapter(serverAdapter);
		serverSpinner.setSelection(serverIndex,true);
		serverSpinner.setOnItemSelectedListener(new LoginServerSelectListener(this));
		serverSpinner.setOnTouchListener(new LoginTouchListener(this));
		serverSpinner.setOnFocusChangeListener(new LoginFocusListener(this));
	}

	/**
	 * 启动该券商对应的界面并关闭当前界面
	 */
	static void switchBroker(LoginActivity activity, String brokerCode, Context context, Resources res) {
		// Looks up the login class name for the broker code, starts that screen, finishes this one
		// and drops the top entry of the shared activity stack. A failed class lookup is only
		// printed, and then nothing is started or finished.
		try {
			Intent intent = new Intent();
			intent.setClass(context, Class.forName(InitInfo.loadLoginClassName(brokerCode, res)));
			activity.startActivity(intent);
			activity.finish();
			List list = BaseActivity.getActivityStack();
			list.remove(list.size() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * OK goes to LoginServerUpdateListener; the neutral button, labelled with dialog_cancel, goes
	 * to LoginDialogCancelListener.
	 */
	final void showRefreshServerDialog() {
		new AlertDialog.Builder(this).setTitle(MarketConfig.getResourceId(resources, "alert_info", "string"))
		.setMessage(MarketConfig.getResourceId(resources, "net_disconnect_new_server", "string"))
		.setPositiveButton(MarketConfig.getResourceId(resources, "dialog_ok", "string"), new LoginServerUpdateListener(this))
		.setNeutralButton(
			MarketConfig.getResourceId(resources, "dialog_cancel", "string"), 
			new LoginDialogCancelListener(this)).create().show();

	}

	/**
	 * 登录后保存用户信息并转入下一个界面（默认为资金界面）
	 */
	static void goToNextActivity(LoginActivity activity) {
		// Drops the top activity-stack entry before saving, as switchBroker does after finishing.
		List list = BaseActivity.getActivityStack();
		list.remove(list.size() - 1);
		activity.saveUserInfo();
		if (activity.nextActivity == null) {
			activity.nextActivity = FundsActivity.class;
		}
		Bundle bundle;
		// Reusing the launch extras carries values such as nextactivity and code through to the
		// next screen; without them an empty bundle is used.
		if (activity.extras != null) {
			bundle = activity.extras;
		} else {
			bundle = new Bundle();
		}
		// Retargets this activity's own intent rather than building a new one; REORDER_TO_FRONT
		// brings an existing instance of the target forward instead of stacking another.
		Intent intent = activity.getIntent();
		intent.setClass(activity, activity.nextActivity);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Only a pending request of state 1 that is a DetailQuote is handed on as "stockinfo".
		if (activity.historyDownloader != null && activity.historyDownloader.pendingRequest != null
				&& activity.historyDownloader.pendingRequest.state == 1
				&& activity.historyDownloader.pendingRequest instanceof DetailQuote) {
			// quoteLocked is raised only around the read of pendingRequest.
			MarketConfig.quoteLocked = true;
			activity.stockInfo = (DetailQuote) activity.historyDownloader.pendingRequest;
			MarketConfig.quoteLocked = false;
			bundle.putSerializable("stockinfo", activity.stockInfo);
		}
		intent.putExtras(bundle);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * false:清空用户名和密码
	 **/
	@Override
	public final void goBackAndFinish(boolean flag){
		// Only a false flag clears both fields before the base class handles the rest.
		if(!flag){
			userIdText.setText("");
			passwordText.setText("");
		}
		super.goBackAndFinish(flag);
	}

	/**
	 * 按钮的事件集中在这里
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == MarketConfig.getResourceId(resources, "LoginOk", "id")) {
			// The empty catch absorbs the exception raised when getCurrentFocus returns null
			// because no view has focus.
			try {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {

			}

			userId = userIdText.getText().toString().trim();//用户名
			password = passwordText.getText().toString().trim();//密码
			TradeConfig.version = getMacAddress();			
			// Checks the trimmed values, so an id of only spaces counts as blank: a centered toast
			// is shown and no thread starts.
			if ("".equals(userId) || "".equals(password)) {
				Toast toast = Toast.makeText(this, MarketConfig.getResourceId(resources, "login_warning", "string"),
					Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				progressDialog= new ProgressDialog(this);
				progressDialog.setMessage(resources.getString(MarketConfig.getResourceId(resources, "progress_msg", "string")));
				progressDialog.setIndeterminate(true);
				progressDialog.setMax(100);
				progressDialog.incrementProgressBy(30);
				progressDialog.incrementSecondaryProgressBy(70);
				// Back cannot dismiss the dialog; key events go to LoginKeyListener instead.
				progressDialog.setCancelable(false);
				progressDialog.show();

				//dim background
				WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
				// A dim amount of 0.001 with FLAG_DIM_BEHIND keeps the dim flag on while leaving
				// the screen behind practically undimmed.
				lp.dimAmount = 0.001f;
				progressDialog.getWindow().setAttributes(lp);
				progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

				progressDialog.setOnKeyListener(new LoginKeyListener(this));

				// Login runs in run on this new thread, off the UI thread.
				new Thread(this).start();

				handler = new LoginHandler(this);
			}

		} else if (v.getId() == MarketConfig.getResourceId(resources, "RefreshServer", "id")) {
			MarketConfig.getResourceId(resources, "refresh_new_server", "string");
			showRefreshServerDialog();
		} else if (v.getId() == MarketConfig.getResourceId(resources, "LoginCancel", "id")) {
			userIdText.setText("");
			passwordText.setText("");
			finish();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dbHelper = new DatabaseHelperUtil(this);
		// Creates the settings table if absent; every read here takes only its first row.
		DatabaseHelperUtil.execSql("create table if not exists trade_userinfo(uid integer primary key autoincrement,userid varchar(30),password varchar(30),autologin integer,serverindex integer,language integer,maxitems integer,interval integer,str1 varchar(30),str2 varchar(30),int1 integer,int2 integer);");

		// Column indexes below follow this select list: 0 userid, 1 password, 3 serverindex, 5
		// maxitems, 6 interval. Autologin and language are selected but not read.
		Cursor c = DatabaseHelperUtil.rawQuery("select userid,password,autologin,serverindex,language,maxitems,interval from trade_userinfo limit 1");
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			userId = c.getString(0);
			password = c.getString(1);
			serverIndex = c.getInt(3);
			MarketConfig.maxItems = c.getInt(5);
			MarketConfig.refreshInterval = c.getInt(6);
		}
		c.close();

		resources = getResources();
		// Runs before setContentView, so anything it changes in resources affects the inflated
		// layout.
		MarketConfig.applyLocale(resources);
		setContentView(MarketConfig.getResourceId(resources, "cis_trade_login", "layout"));

		ToolBar mToolBar = (ToolBar) findViewById(MarketConfig.getResourceId(resources, "topToolBar", "id"));
		mToolBar.setTitleResId(MarketConfig.getResourceId(resources, "trade_login_label", "string"));
		mToolBar.setListener(new LoginMenuListener(this));

		brokerSpinner = (Spinner)findViewById(MarketConfig.getResourceId(resources, "brokerList", "id"));
		serverSpinner = (Spinner) findViewById(MarketConfig.getResourceId(resources, "ServerList", "id"));
		initInfo = new InitInfo(); 

		// With a brokerList spinner the screen gets an icon broker chooser and a server list
		// refreshed through initInfo; without one the exchange code is fixed to "CIS" and only the
		// server list is filled.
		if (brokerSpinner != null) {
			MarketConfig.classPrefix = "cis_";
			Resources res = resources;
			brokers = res.getTextArray(MarketConfig.getResourceId(res, "brokers", "array"));
			CharSequence[] names = res.getTextArray(MarketConfig.getResourceId(res, "names", "array"));

			List items = IconListAdapter.createItemsFromResIds(names, InitInfo.getDrawableIds(names.length, brokers, res));
			brokerAdapter =  new IconListAdapter(this, items);

			brokerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			brokerIndex = InitInfo.getSelectedBrokerIndex(brokers);
			brokerAdapter.setSelectedPosition(brokerIndex);
			brokerSpinner.setVisibility(View.VISIBLE);
			brokerSpinner.setAdapter(brokerAdapter);
			brokerSpinner.setSelection(brokerIndex, true);
			// Picking another broker is handled by LoginBrokerSelectedListener, which gets the
			// database helper and resources as well.
			brokerSpinner.setOnItemSelectedListener(new LoginBrokerSelectedListener(this,dbHelper,this,res));

			initInfo.updateServerList(resources);
			initServerList(resources,this);
		} else {
			MarketConfig.exchangeCode = "CIS";
			initServerList(resources,this);
		}

		userIdText = (EditText) findViewById(MarketConfig.getResourceId(resources, "LoginIdText", "id"));
		passwordText = (EditText) findViewById(MarketConfig.getResourceId(resources, "LoginPwdText", "id"));

		// Pre-fills the saved id only while the flag is set and then clears it, so later creations
		// start with an empty field unless the flag is set again.
		if (MarketConfig.showLastUserId) {
			userIdText.setText(userId);
			MarketConfig.showLastUserId = false;
		}

		View btn = findViewById(MarketConfig.getResourceId(resources, "LoginOk", "id"));
		btn.setOnClickListener(this);

		btn = findViewById(MarketConfig.getResourceId(resources, "LoginCancel", "id"));
		btn.setOnClickListener(this);

		btn = findViewById(MarketConfig.getResourceId(resources, "RefreshServer", "id"));
		btn.setOnClickListener(this);

		// 重置单例，按所选服务器重新创建
		TradeApi.instance = null;
		tradeApi = TradeApi.getInstance(serverIndex);
		historyDownloader = HistoryDownloader.getInstance(0);
	}

	/**
	 * 按"Back"退至主界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnBoolean = false;
		// Back brings MainActivity to the front without finishing this screen and reports the key
		// as handled; other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			returnBoolean = true;
		}else
			returnBoolean = super.onKeyDown(keyCode, event);
		return returnBoolean;
	}

	/**
	 * 保存用户信息
	 */
	final void saveUserInfo() {
		// 转义单引号，防止用户名破坏SQL语句
		String safeUserId = userId == null ? null : userId.replace("'", "''");
		// With a row present the update sets userid, an empty password and serverindex on every
		// row, as it has no where clause. Otherwise one row is inserted with autologin 0, the
		// current language index, 30 items and interval 3. An id ab'c is written as 'ab''c'.
		Cursor c = DatabaseHelperUtil.rawQuery("select userid,password,autologin from trade_userinfo limit 1");
		if (c != null && c.getCount() > 0) {
			DatabaseHelperUtil.execSql("update trade_userinfo set userid='"+safeUserId+"',password='',serverindex="+serverIndex);
		} else {
			DatabaseHelperUtil.execSql("insert into trade_userinfo(userid,password,autologin,serverindex,language,maxitems,interval) values('"
				+safeUserId+"', '',0,"+serverIndex+","+MarketConfig.languageIndex+",30,3);");
		}
		c.close();
	}

	@Override
	public void onResume() {
		// Reads the launching intent on every resume, so nextActivity and code follow its latest
		// extras; without extras the earlier values stay.
		Intent intent = this.getIntent();
		extras = intent.getExtras();
		if (extras != null) {
			nextActivity = (Class) extras.getSerializable("nextactivity");
			code = extras.getString("code");
		}

		// Marks the trade link as connected and resets the retry count each time the screen
		// returns.
		TradeConfig.connected = true;
		TradeConfig.retryCount = 0;

		super.onResume();
		super.setCurrentActivity(this);
	}

	@Override
	protected void onPause(){
		super.onPause();
	}

	/**
	 * 线程运行函数
	 */
	@Override
	public void run() {

		// Runs on the thread from onClick; message 0 is sent only after login returns and
		// exchangeCode has been set from its status.
		fundsInfo = tradeApi.login(userId, password, "");//登入验证，获取资金信息
		TradeConfig.exchangeCode = fundsInfo.status;

		handler.sendEmptyMessage(0);
	}

}
