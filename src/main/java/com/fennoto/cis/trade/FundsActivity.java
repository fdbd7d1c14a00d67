/*
 * Funds and positions screen: onCreate measures text widths and the line height with a TextView's
 * paint, builds a six-item bottom toolbar and adds a FundsSummaryView. onResume may first open
 * PassActivity, then sets up the top toolbar and the positions table, shows the progress dialog
 * and starts a FundsLoadThread. The currency spinner is created lazily by one of two static
 * helpers and added to Funds_View_Layout. reload clears the account and the selected record before
 * loading again. autoConnect2 opens StockDetailActivity for selectedRecord.
 */
package com.fennoto.cis.trade;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennoto.cis.trade.model.Account;
import com.fennoto.cis.trade.model.StockRecord;
import com.fennoto.cis.trade.service.TradeApi;
import com.fennoto.cis.trade.service.TradeConfig;
import com.fennoto.common.common.component.DataTable;
import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.ProgressDialogHelper;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.market.feed.MarketConfig;

import java.util.ArrayList;
import java.util.List;

public class FundsActivity extends TradeBaseActivity {
	public static final String TAG = FundsActivity.class.getSimpleName();
	/**
	 * 价格的固定显示宽度:单位为象素
	 */
	int priceWidth;
	/**
	 * 股票名称的字宽
	 */
	int stockWidth;
	/**
	 * 持仓数量的字宽
	 */
	int quantityWidth;
	/**
	 * 股票名称的显示宽度
	 */
	int nameWidth;
	private ToolBar topToolBar;
	private ToolBar bottomToolBar;
	/**
	 * 画笔
	 */
	Paint paint;
	/**
	 * 文字的行高
	 */
	int lineHeight;
	/**
	 * 屏幕的宽度
	 */
	int screenWidth;
	/**
	 * 数字的字宽
	 */
	int digitWidth;

	/**
	 * 保存资金用户信息
	 */
	Account account;
	private LinearLayout container;
	ProgressDialogHelper progressDialog;
	TradeApi tradeService;
	/**
	 * 资金画图
	 */
	FundsSummaryView chartView;

	/**
	 * 当前选中项目对应的股票记录
	 */
	StockRecord selectedRecord;

	/**
	 * 显示持有仓位列表
	 */
	DataTable dataTable;

	/**
	 * 币种选择下拉列表
	 */
	Spinner currencySpinner;

	Spinner placeholderSpinner;
	/**
	 * 表格的表头
	 */
	CharSequence[] titles = null;

	/**
	 * 表格的表头颜色
	 */
	int titleColor = Color.YELLOW;

	/**
	 * 标签颜色
	 */
	int labelColor = Color.WHITE;

	String currency = "HKD";

	/**
	 * 用于判断是否正在加载数据
	 */
	int loading = 0;

	Handler handler = new FundsLoadHandler(this);

	/**
	 * 状态消息处理器
	 */
	private Handler messageHandler = new PushMessageHandler(this);

	/**
	 * 截取文字，使其显示宽度不超过给定宽度
	 */
	static String truncateToWidth(FundsActivity activity, float maxWidth, String text) {
		// Grows a prefix one character at a time and returns the longest prefix that fits. For
		// example, if "ABC" is wider than maxWidth, "ABCDE" gives "AB". Null and empty text both
		// give "". It uses activity.paint, so onCreate must have run first.
		if (text != null) {
			String part = "";
			for (int i = 0; i < text.length(); i++) {
				part = text.substring(0, i + 1);
				if (activity.paint.measureText(part) > maxWidth) {
					return text.substring(0, i);
				}
			}
			return part;
		}
		return "";
	}

	/**
	 * Creates the spinner only once. After this call it is set to its first entry and disabled.
	 */
	static void initDisabledSpinner(FundsActivity activity) {
		if (activity.currencySpinner == null) {
			activity.currencySpinner = new Spinner(activity);
			activity.currencySpinner.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Half a line plus two lines, less 5 px: with lineHeight 20 this is 10 + 40 - 5 = 45.
			params.topMargin = (activity.lineHeight >> 1) + activity.lineHeight * 2 - 5;
			params.leftMargin = 0;
			((LinearLayout) activity.findViewById(MarketConfig.getResourceId(activity.resources,
					"Funds_View_Layout", "id"))).addView(activity.currencySpinner, params);
			ViewGroup.LayoutParams layoutParams = activity.currencySpinner.getLayoutParams();
			// The height is set after addView, because the spinner has layout params only once it
			// is added.
			layoutParams.height = activity.lineHeight * 2;
			activity.currencySpinner.setLayoutParams(layoutParams);
		}
		activity.currencySpinner.setSelection(0);
		activity.currencySpinner.setEnabled(false);
	}

	/**
	 * Enables the spinner and lists HKD first, then adds a CNY entry for each pending account
	 * whose currencyCode is "CNY". Two CNY accounts therefore give two CNY entries.
	 */
	static void initCurrencyChoiceSpinner(FundsActivity activity) {
		if (activity.currencySpinner == null) {
			activity.currencySpinner = new Spinner(activity);
			activity.currencySpinner.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.topMargin = (activity.lineHeight >> 1) + activity.lineHeight * 2 - 5;
			params.leftMargin = 0;
			((LinearLayout) activity.findViewById(MarketConfig.getResourceId(activity.resources,
					"Funds_View_Layout", "id"))).addView(activity.currencySpinner, params);
			ViewGroup.LayoutParams layoutParams = activity.currencySpinner.getLayoutParams();
			layoutParams.height = activity.lineHeight * 2;
			activity.currencySpinner.setLayoutParams(layoutParams);
		}
		activity.currencySpinner.setEnabled(true);
		List<String> list = new ArrayList<>();
		list.add(activity.resources.getString(MarketConfig.getResourceId(activity.resources,
				"hkd_money_codename", "string")));
		// Unchecked cast; TradeConfig.pendingList must hold Account objects.
		for (Account item : (List<Account>) TradeConfig.pendingList) {
			if ("CNY".equals(item.currencyCode)) {
				list.add(activity.resources.getString(MarketConfig.getResourceId(activity.resources,
						"cny_money_codename", "string")));
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		activity.currencySpinner.setAdapter(adapter);
		// The listener is attached after the adapter, on each call.
		activity.currencySpinner.setOnItemSelectedListener(new CurrencySelectListener(activity));
	}

	/**
	 * 初始化表格
	 */
	private void initTable() {
		// Runs on every resume, so the row click listener and headers are set again each time.
		dataTable = (DataTable) findViewById(MarketConfig.getResourceId(resources, "data_table", "id"));
		dataTable.setRowClickListener(new FundsIndexListener(this));
		CharSequence[] titles = resources.getTextArray(MarketConfig.getResourceId(resources,
				"cis_trade_stock_titles", "array"));

		dataTable.setHeaderTitles(titles);
		// Every column gets the same stockWidth, which onCreate must already have measured.
		int[] widths = new int[titles.length];
		for (int i = 0; i < widths.length; i++) {
			widths[i] = stockWidth;
		}
		dataTable.setBaseColIndexes(null);

		dataTable.setColWidths(widths);
	}

	private void loadData() {
		// Each call starts a new thread, even if a previous load is still running.
		new FundsLoadThread(this).start();
	}

	protected final void showExitDialog() {
		// OK goes to LogoutConfirmListener and Cancel to NoopClickListener.
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(
						MarketConfig.getResourceId(resources, "trade_exit", "string"))
				.setMessage(
						MarketConfig.getResourceId(resources, "trade_exit_info", "string"))
				.setPositiveButton(
						MarketConfig.getResourceId(resources, "dialog_ok", "string"),
						new LogoutConfirmListener(this))
				.setNegativeButton(
						MarketConfig.getResourceId(resources, "dialog_cancel", "string"),
						new NoopClickListener(this)).create();
		dialog.show();
	}

	/**
	 * Sends selectedRecord under "model" and whichOption under "index", the same keys
	 * DetailTemplateActivity.onResume reads. selectedRecord is null after reload until a row is
	 * chosen.
	 */
	public final void autoConnect2(final int whichOption) {
		Intent intent = new Intent();
		intent.setClass(this, StockDetailActivity.class);
		Bundle bd = new Bundle();
		bd.putSerializable("model", selectedRecord);
		bd.putInt("index", whichOption);
		intent.putExtras(bd);
		// Brings an existing instance of the activity to the front instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	@Override
	public final void onStatus(final String message) {
		// The status text is not shown directly; it is wrapped with what 0 and passed to
		// messageHandler.
		Message msg = new Message();
		msg.what = 0;
		msg.obj = message;
		messageHandler.sendMessage(msg);
	}

	public final void reload() {
		// Clears the account and selected record before the dialog and the new load, so no
		// previous data is kept while loading.
		loading = 1;
		account = null;
		selectedRecord = null;
		progressDialog.show();
		loadData();

	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		setContentView(MarketConfig.getResourceId(resources, "cis_trade_funds", "layout"));
		bottomToolBar = (ToolBar) findViewById(MarketConfig.getResourceId(resources, "bottomToolBar", "id"));
		bottomToolBar
				.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_menu_position", "string"),
						MarketConfig.getResourceId(resources, "menu_chicang2", "drawable"),
						MarketConfig.getResourceId(resources, "menu_chicang2", "drawable")));
		bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_menu_order", "string"),
				MarketConfig.getResourceId(resources, "menu_xiadan1", "drawable"),
				MarketConfig.getResourceId(resources, "menu_xiadan2", "drawable")));
		bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_menu_query", "string"),
				MarketConfig.getResourceId(resources, "menu_chaxun1", "drawable"),
				MarketConfig.getResourceId(resources, "menu_chaxun2", "drawable")));
		bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_menu_setting", "string"),
				MarketConfig.getResourceId(resources, "menu_shezhi1", "drawable"),
				MarketConfig.getResourceId(resources, "menu_shezhi2", "drawable")));
		bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_menu_refresh", "string"),
				MarketConfig.getResourceId(resources, "menu_shuanxin1", "drawable"),
				MarketConfig.getResourceId(resources, "menu_shuanxin2", "drawable")));
		bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_menu_back", "string"),
				MarketConfig.getResourceId(resources, "menu_fanhui1", "drawable"),
				MarketConfig.getResourceId(resources, "menu_fanhui2", "drawable")));
		bottomToolBar.setListener(new BottomMenuListener(this));

		container = (LinearLayout) findViewById(MarketConfig.getResourceId(resources, "Funds_RelativeLayout", "id"));

		final TextView tv = new TextView(this);
		paint = tv.getPaint();

		// Each width is the measured pixel width of a sample string, rounded up, plus a 2 px
		// margin. nameWidth gets no margin.
		priceWidth = (int) Math.ceil(paint.measureText("+999.99%")) + 2;
		stockWidth = (int) Math.ceil(paint.measureText("TTTTTTTTTT")) + 2;
		quantityWidth = (int) Math.ceil(paint.measureText("TTTTTTTTTTTT")) + 2;
		nameWidth = (int) Math.ceil(paint.measureText("股票股票股票股票"));

		FontMetrics fm = paint.getFontMetrics();
		// top is negative, so descent - top is the full line height: top -20.5 and descent 5.2
		// give 25.7, rounded up to 26.
		lineHeight = (int) Math.ceil(fm.descent - fm.top);

		// The width of a single digit.
		digitWidth = (int) paint.measureText("2");

		paint.setColor(resources.getColor(MarketConfig.getResourceId(resources, "white", "color")));

		titles = resources.getTextArray(MarketConfig.getResourceId(resources, "cis_trade_stock_titles",
				"array"));

		titleColor = resources.getColor(MarketConfig.getResourceId(resources, "yellow", "color"));

		labelColor = resources.getColor(MarketConfig.getResourceId(resources, "label_color", "color"));

		chartView = new FundsSummaryView(this, this);

		LinearLayout chartLayout = (LinearLayout) findViewById(MarketConfig.getResourceId(
				resources, "Funds_View_Layout", "id"));
		chartLayout.addView(chartView);

		progressDialog = new ProgressDialogHelper(this,
				resources.getString(MarketConfig.getResourceId(resources, "progress_msg", "string")));
		setCurrentActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// 满足条件时跳转到密码界面
		if (MarketConfig.currentPage== 0
				&& "0".equals(TradeConfig.exchangeCode)) {
			Intent intent = new Intent();
			intent.setClass(this, PassActivity.class);
			Bundle bd = new Bundle();
			bd.putInt("type", 0);
			bd.putBoolean("forceToQuit", true);
			intent.putExtras(bd);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
		// Resets the flag on each resume before the new load starts.
		loading = 0;
		topToolBar = (ToolBar) findViewById(MarketConfig.getResourceId(resources, "topToolBar", "id"));
		topToolBar.setShowArrows(false);
		topToolBar.setTitle(resources.getString(MarketConfig.getResourceId(resources,
				"trade_money_stock", "string"))
				+ "[" + TradeConfig.stockCode + "]");
		topToolBar.setActionResId(MarketConfig.getResourceId(resources, "trade_exit", "string"));
		topToolBar.setListener(new FundsMenuListener(this));
		// The table must be set up before loadData so that headers and widths exist when the data
		// arrives.
		initTable();

		progressDialog.setMessage(resources.getString(MarketConfig.getResourceId(resources,
				"progress_msg", "string")));
		// The dialog is shown before the load thread starts.
		progressDialog.show();
		loadData();
		topToolBar.setDelayTipEnabled(true);
		topToolBar.postInvalidate();
		super.onResume();
	}
}
