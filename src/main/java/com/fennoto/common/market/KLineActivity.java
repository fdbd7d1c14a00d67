/*
 * Shows a candlestick history for one code at a time, starting from bars passed in by the
 * launching intent. onCreate hands those bars to stockHandler as if they had just been downloaded.
 * Later loads (the other period, the previous or next code, a snapshot refresh) each set a request
 * on the shared HistoryDownloader and start a background task for it. updateChart turns the
 * current BoardList into price arrays, moving averages and the visible window, all kept in this
 * activity's fields. A new load is refused while the downloader has a pendingRequest or
 * reloadHandler is set, so only one fetch runs at a time.
 */
package com.fennoto.common.market;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMenuDialog;
import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.market.data.BoardList;
import com.fennoto.common.market.data.DetailQuote;
import com.fennoto.common.market.data.ExtendedResult;
import com.fennoto.common.market.data.PendingRequest;
import com.fennoto.common.market.data.PriceRange;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;

import java.util.ArrayList;
import java.util.Timer;

/**
 * K-line (day/week candlestick) screen. The chart view keeps all its state in the fields below.
 */
public class KLineActivity extends BaseActivity {
	BoardList request;
	BoardList stockData;
	String[] stockIds;
	String titleText;
	String stockName;
	int decimals;
	/**
	 * Digits used when formatting prices; onCreate overwrites it from the accuracy extra.
	 */
	int decimalDigits = 3;
	/**
	 * Bar period sent as request.count, 3 for day and 4 for week; onCreate takes 4 only when the
	 * incoming request already says 4.
	 */
	int periodType = 3;
	/**
	 * Index of the shown code in stockIds, or -1 when the code is absent or there is no list;
	 * movePrev and moveNext step it.
	 */
	int currentStock = -1;
	Resources context;
	Resources resources;
	HistoryDownloader quoteClient;
	HistoryDownloader controller;
	ProgressDialog progressDialog;
	ToolBar bottomToolBar;
	Dialog moreDialog;
	KLineChartView chartView;
	LinearLayout container;
	TextView titleView;
	TextView priceView;
	ExtendedResult snapshotRequest;
	Handler reloadHandler;
	Handler stockHandler;
	Handler snapshotHandler;
	Handler timerHandler;
	Handler refreshHandler;
	Runnable fetchTask;
	private Timer refreshTimer;

	Paint infoPaint;
	int lineHeight;
	int textPadding;
	int chartLeft;
	int chartTop;
	int viewWidth;
	int viewHeight;
	int rightMargin;
	int marginLeft;
	int bottomLimit;
	int priceHeight;
	float chartWidth;
	/**
	 * Horizontal pixels per bar; the visible bar counts, the right margin of 5 bars and the candle
	 * body width are all derived from it.
	 */
	float barWidth = 8f;
	float bodyWidth;
	float bodyGap;
	int barCount;
	int offset;
	int currentIndex;
	int scrollOffset;
	int totalCount;
	int startIndex;
	int endIndex;
	int maxStartIndex;
	int visibleCount;
	int visibleCountWithMargin;
	int selectedIndex;
	int requestKey;
	boolean hasSelection;
	boolean isLocked;
	boolean dragging;
	boolean pinching;
	boolean moved;
	boolean loaded;
	boolean recomputing;
	/**
	 * Set to true on resume and cleared on pause.
	 */
	boolean autoRefresh = true;
	int[] touchXs = new int[2];
	int[] touchYs = new int[2];
	int downX;
	int downY;
	int pinchX;
	int pinchY;
	int upColor;
	int downColor;
	int upTriangleColor;
	int downTriangleColor;
	double maxPrice;
	double minPrice;
	double axisMax;
	double axisMin;
	double volumeMax;
	double volumeMin;
	/**
	 * These start as empty arrays, never null; updateChart replaces them with arrays sized to the
	 * bar count.
	 */
	double[] opens = new double[0];
	double[] lows = new double[0];
	double[] closes = new double[0];
	double[] highs = new double[0];
	double[] changes = new double[0];
	/**
	 * Simple moving averages from average(); each is null when there are fewer bars than its
	 * window, e.g. ma20 with 15 bars.
	 */
	double[] ma5;
	double[] ma10;
	double[] ma20;
	double[] ma5Volume;
	double[] ma10Volume;
	double[] ma20Volume;
	float[] xPositions = new float[0];

	static Rect getStringRect(String text, float size) {
		return PriceDetail.measureTextBounds(text, size);
	}

	/**
	 * Loads the other period (request.count 3 day, 4 week) for the same code; KLineDataHandler shows it.
	 */
	static void reloadPeriod(KLineActivity activity) {
		// Refused while any download is outstanding or a reload is already in flight;
		// reloadHandler doubles as the busy flag, and resetChartState clears it.
		if (activity.quoteClient.pendingRequest != null || activity.reloadHandler != null) {
			return;
		}
		activity.reloadHandler = new KLineDataHandler(activity);
		activity.progressDialog.show();
		// The request object is reused, so count, offset and state are reset on it before
		// sendReport, and the fetch then runs off the UI thread.
		activity.request.count = activity.periodType;
		activity.request.offset = 1;
		activity.request.state = 0;
		activity.quoteClient.sendReport(activity.request);
		new Thread(new KLineFetchTask(activity)).start();
	}

	static void resetChartState(KLineActivity activity) {
		// Clearing reloadHandler is what lets reloadPeriod and loadStock start again.
		activity.reloadHandler = null;
	}

	static void resetScroll(KLineActivity activity) {
		activity.hasSelection = false;
		activity.selectedIndex = 0;
		activity.downX = -1;
	}

	static void movePrev(KLineActivity activity) {
		// Does nothing on the first code, or when the code was not found and currentStock is -1.
		if (activity.currentStock > 0) {
			activity.loadStock(activity.stockIds[activity.currentStock - 1], -1);
		}
	}

	static void moveNext(KLineActivity activity) {
		// Does nothing when there is no id list or the last code is already shown.
		if (activity.stockIds != null && activity.currentStock < activity.stockIds.length - 1) {
			activity.loadStock(activity.stockIds[activity.currentStock + 1], 1);
		}
	}

	private void loadStock(String code, int step) {
		// With fewer than two ids there is nowhere to move, and a pending download or a period
		// reload also blocks the switch.
		if (this.stockIds.length < 2 || this.quoteClient.pendingRequest != null || this.reloadHandler != null) {
			return;
		}
		String previousCode = this.request.name;
		// currentStock and request.name change before the data arrives; previousCode is passed to
		// the task together with the new DetailQuote.
		this.currentStock += step;
		this.request.name = code;
		this.request.count = this.periodType;
		this.request.offset = 1;
		this.request.state = 0;
		DetailQuote stock = new DetailQuote();
		stock.code = code;
		this.progressDialog.show();
		this.quoteClient.requestDetailQuote(stock);
		// A negative step runs KLineStockReloadTask, and any other step runs KLineStockLoadTask.
		new Thread(step < 0 ? new KLineStockReloadTask(this, stock, previousCode) : new KLineStockLoadTask(this, stock, previousCode)).start();
	}

	public final BoardList getBoardList() {
		return this.stockData;
	}

	public final void setBoardList(BoardList boardList) {
		// Stores the new bars as the request, recomputes all chart arrays, and then asks the view
		// to redraw through postInvalidate, which may be called from any thread.
		this.request = boardList;
		updateChart();
		this.chartView.postInvalidate();
	}

	public final ExtendedResult getStockPrice() {
		return this.snapshotRequest;
	}

	public final void setStockPrice(ExtendedResult result) {
		// A null result is ignored; otherwise snapshotHandler is told to show the new snapshot on
		// its own thread.
		if (result != null) {
			this.snapshotRequest = result;
			this.snapshotHandler.sendEmptyMessage(0);
		}
	}

	final String buildTitle() {
		String text = this.titleText;
		// Appends the close of the last loaded bar, formatted to decimalDigits places, after two
		// spaces; with no bars the title is shown alone.
		if (this.totalCount > 0) {
			PriceRange last = (PriceRange) this.stockData.entries.get(this.totalCount - 1);
			text = text + "  " + NumberUtils.formatDecimal(last.close, this.decimalDigits);
		}
		return text;
	}

	final void refreshData() {
		this.hasSelection = false;
		this.selectedIndex = 0;
	}

	final void performPageJump() {
		updateChart();
	}

	final void updateInfo() {
		this.titleView.setText(buildTitle());
	}

	/**
	 * Takes the loaded bars (at most 200) into the chart arrays and computes the 5/10/20 SMAs of close
	 * and volume; ma5[i - 4] belongs to bar i.
	 */
	final void updateChart() {
		this.stockData = this.request;
		// At most the first 200 entries are used, so a 250-entry list charts entries 0 to 199.
		int count = Math.min(this.request.entries.size(), 200);
		this.totalCount = count;
		this.opens = new double[count];
		this.lows = new double[count];
		this.closes = new double[count];
		this.highs = new double[count];
		this.changes = new double[count];
		double[] close = new double[count];
		double[] volume = new double[count];
		for (int i = 0; i < count; i++) {
			PriceRange bar = (PriceRange) this.request.entries.get(i);
			close[i] = bar.close;
			volume[i] = bar.volume;
		}
		this.ma5 = average(close, 5);
		this.ma10 = average(close, 10);
		this.ma20 = average(close, 20);
		this.ma5Volume = average(volume, 5);
		this.ma10Volume = average(volume, 10);
		this.ma20Volume = average(volume, 20);
		// Worked example: with chartWidth 475, barWidth 8 and rightMargin 40, visibleCount is
		// 470/8 = 58 and visibleCountWithMargin is 430/8 = 53; 200 bars give maxStartIndex
		// min(147, 199) = 147, while 30 bars give max(0, -23) = 0.
		this.visibleCount = (int) ((this.chartWidth - 5) / this.barWidth);
		this.visibleCountWithMargin = (int) ((this.chartWidth - 5 - this.rightMargin) / this.barWidth);
		this.maxStartIndex = Math.max(0, Math.min(count - this.visibleCountWithMargin, count - 1));
		// offset is clamped so the window never starts past maxStartIndex, and endIndex stops at
		// count when fewer than visibleCount bars remain.
		this.startIndex = Math.min(this.offset, this.maxStartIndex);
		this.endIndex = Math.min(this.startIndex + this.visibleCount, count);
	}

	private static double[] average(double[] values, int n) {
		// Too few values gives null rather than an empty array, so callers must test for null.
		if (values.length < n) {
			return null;
		}
		// Sliding sum: each value is added once and dropped n steps later, so result[k] is the
		// mean of values[k] to values[k + n - 1]; values 1 to 6 with n = 5 give [3, 4].
		double[] result = new double[values.length - n + 1];
		double sum = 0;
		for (int i = 0; i < values.length; i++) {
			sum += values[i];
			if (i >= n) {
				sum -= values[i - n];
			}
			if (i >= n - 1) {
				result[i - n + 1] = sum / n;
			}
		}
		return result;
	}

	/**
	 * Buy/sell marks per bar: "B" where the 5SMA crosses above the 10SMA, "S" where it crosses below.
	 */
	final String[] getSignals() {
		// Sized to cover both the loaded bars and the window end; bars 0 to 9, and bars with no
		// cross, stay null.
		String[] signals = new String[Math.max(this.totalCount, this.endIndex)];
		// The loop starts at 10 because the previous bar's 10SMA, ma10[i - 10], needs an index of
		// 0 or more; a null ma10 (under 10 bars) yields no signals at all.
		for (int i = 10; i < this.totalCount && this.ma10 != null; i++) {
			// before compares the averages ending at bar i - 1 and now those ending at bar i;
			// before -0.2 and now 0.1 marks bar i with B.
			double before = this.ma5[i - 5] - this.ma10[i - 10];
			double now = this.ma5[i - 4] - this.ma10[i - 9];
			signals[i] = before <= 0 && now > 0 ? "B" : before >= 0 && now < 0 ? "S" : null;
		}
		return signals;
	}

	final void initScreenSize() {
		this.infoPaint = new Paint(1);
		this.infoPaint.setTextSize(this.resources.getDimension(MarketConfig.getResourceId(this.resources, "sp12", "dimen")));
		Paint.FontMetrics fontMetrics = this.infoPaint.getFontMetrics();
		// Line height runs from the font's top to its descent, rounded up.
		this.lineHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.top);
		this.textPadding = 3;
		this.viewWidth = getWindowManager().getDefaultDisplay().getWidth();
		// The left axis is as wide as the text 0000.000 plus padding, and chartWidth is what
		// remains of the display width, less 2 pixels.
		this.chartLeft = (int) this.infoPaint.measureText("0000.000") + this.textPadding;
		this.marginLeft = this.chartLeft;
		this.chartWidth = this.viewWidth - this.chartLeft - 2;
		// With the default barWidth of 8 this gives rightMargin 40, bodyGap 1.6 and bodyWidth 6.4
		// pixels.
		this.rightMargin = (int) (this.barWidth * 5);
		this.bodyGap = this.barWidth / 5;
		this.bodyWidth = this.barWidth - this.bodyGap;
		// Up and down colours come from MarketConfig for the current sortMode, type 0 for up and 1
		// for down, and the triangle marks reuse them.
		this.upColor = MarketConfig.getColorByType(this.resources, MarketConfig.sortMode, 0);
		this.downColor = MarketConfig.getColorByType(this.resources, MarketConfig.sortMode, 1);
		this.upTriangleColor = this.upColor;
		this.downTriangleColor = this.downColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.resources = getResources();
		this.context = this.resources;
		MarketConfig.applyLocale(this.resources);
		Bundle bundle = getIntent().getExtras();
		// The kline extra must be present, because its count and name are read without a null
		// check; ids may be absent.
		this.stockIds = bundle.getStringArray("ids");
		this.titleText = bundle.getString("title");
		this.request = (BoardList) bundle.getSerializable("kline");
		this.decimals = bundle.getInt("accuracy");
		this.decimalDigits = this.decimals;
		this.periodType = this.request.count == 4 ? 4 : 3;
		this.stockName = this.titleText;
		// Finds the shown code in the list: if it appears twice the last position wins, and
		// currentStock stays -1 when the code is absent.
		for (int i = 0; this.stockIds != null && i < this.stockIds.length; i++) {
			if (this.stockIds[i].equals(this.request.name)) {
				this.currentStock = i;
			}
		}
		// This is the same getInstance(0) call that KlineLauncher makes, and pendingRequest on it
		// serves as the busy check in both places.
		this.quoteClient = HistoryDownloader.getInstance(0);
		this.controller = this.quoteClient;
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setMessage(this.resources.getString(MarketConfig.getResourceId(this.resources, "progress_msg", "string")));
		this.progressDialog.setIndeterminate(true);
		// The dialog cannot be cancelled by touch; KLineDialogKeyListener handles keys while it is
		// up.
		this.progressDialog.setCancelable(false);
		this.progressDialog.setOnKeyListener(new KLineDialogKeyListener(this));
		this.stockHandler = new KLineDataHandler(this);
		this.snapshotHandler = new KLinePriceHandler(this);
		// The timer task posts to this handler; it skips the refresh when a download is pending or
		// there is no snapshot request, so a tick that comes during a download is dropped.
		this.timerHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (quoteClient.pendingRequest == null && snapshotRequest != null) {
					snapshotRequest.state = 0;
					quoteClient.requestExtendedResult(snapshotRequest);
					new Thread(new KLineRefreshTask(KLineActivity.this)).start();
				}
			}
		};

		setContentView(MarketConfig.getResourceId(this.resources, "market_kline", "layout"));
		ToolBar topBar = new ToolBar(this, 0, null);
		((LinearLayout) findViewById(MarketConfig.getResourceId(this.resources, "topLinearLayout", "id"))).addView(topBar);
		topBar.setShowArrows(true);
		topBar.setActionResId(MarketConfig.getResourceId(this.resources, "inquiry_text", "string"));
		topBar.setListener(new KLineMenuListener(this));

		this.bottomToolBar = new ToolBar(this, 1, null);
		((LinearLayout) findViewById(MarketConfig.getResourceId(this.resources, "bottomLinearLayout", "id"))).addView(this.bottomToolBar);
		addItem(this.bottomToolBar, "bottom_trend", "menu_fenshi");
		// The second item offers the other period: the week screen shows a day button, and the day
		// screen shows a week button.
		addItem(this.bottomToolBar, this.periodType == 4 ? "bottom_day" : "bottom_week", this.periodType == 4 ? "menu_rixian" : "menu_zhouxian");
		addItem(this.bottomToolBar, "bottom_price", "menu_baojia");
		addItem(this.bottomToolBar, "bottom_refresh", "menu_shuanxin");
		addItem(this.bottomToolBar, "bottom_more", "menu_caidan");
		addItem(this.bottomToolBar, "bottom_back", "menu_fanhui");
		this.bottomToolBar.setListener(new KLineBottomMenuListener(this));

		ArrayList<MenuItemData> menuItems = new ArrayList<MenuItemData>();
		// Buy and sell appear only when MarketConfig.lockScreenEnabled is set, and items appear in
		// the order they are added.
		if (MarketConfig.lockScreenEnabled) {
			menuItems.add(menuItem("menu_buy", "menu_mairu"));
			menuItems.add(menuItem("menu_sell", "menu_maichu"));
		}
		menuItems.add(menuItem("menu_detail", "menu_mingxi1"));
		menuItems.add(menuItem("menu_add", "menu_tianjia"));
		menuItems.add(menuItem("stock_news", "menu_xinxidilei"));
		menuItems.add(menuItem("system_label", "menu_shezhi"));
		menuItems.add(menuItem("menu_stock", "menu_geguziliao"));
		if (MarketConfig.isLoaded) {
			menuItems.add(menuItem("menu_qq_price", "menu_qq_price"));
		}
		// onMenuOpened shows this same dialog object again.
		this.moreDialog = new ToolBarMenuDialog(this, menuItems, new KLineMainMenuListener(this)).show();

		this.titleView = (TextView) findViewById(MarketConfig.getResourceId(this.resources, "KLine_Title", "id"));
		this.priceView = (TextView) findViewById(MarketConfig.getResourceId(this.resources, "KLine_Price", "id"));
		this.container = (LinearLayout) findViewById(MarketConfig.getResourceId(this.resources, "KLine_LinearLayout", "id"));
		this.snapshotRequest = new ExtendedResult();
		this.snapshotRequest.name = this.request.name;
		this.stockData = this.request;
		this.chartView = new KLineChartView(this, this);
		this.container.addView(this.chartView);
		// The bars came with the intent: KLineDataHandler shows them at once, as it shows reloaded ones.
		PendingRequest pending = this.quoteClient.pendingRequest;
		// Saving and restoring pendingRequest lets the synchronous dispatchMessage see this
		// request as the current one without leaving the downloader marked busy.
		this.quoteClient.pendingRequest = this.request;
		this.request.state = 1;
		this.stockHandler.dispatchMessage(Message.obtain());
		this.quoteClient.pendingRequest = pending;
	}

	private void addItem(ToolBar toolBar, String text, String icon) {
		// Tool-bar icons come in pairs named with the suffixes 1 and 2, e.g. menu_fenshi1 and
		// menu_fenshi2.
		toolBar.addItem(new MenuItemData(MarketConfig.getResourceId(this.resources, text, "string"),
				MarketConfig.getResourceId(this.resources, icon + "1", "drawable"),
				MarketConfig.getResourceId(this.resources, icon + "2", "drawable")));
	}

	private MenuItemData menuItem(String text, String icon) {
		// Menu dialog items use the icon name as it is, without the 1 and 2 suffixes of tool-bar
		// items.
		return new MenuItemData(MarketConfig.getResourceId(this.resources, text, "string"), MarketConfig.getResourceId(this.resources, icon, "drawable"), -1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A placeholder item lets the menu key open a menu at all, and onMenuOpened replaces that
		// menu with moreDialog.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		this.moreDialog.show();
		// Returning false keeps the system menu from showing.
		return false;
	}

	@Override
	public void onResume() {
		setCurrentActivity(this);
		super.onResume();
		this.autoRefresh = true;
		// A cancelled Timer cannot be reused, so each resume makes a new daemon timer and onPause
		// cancels it.
		this.refreshTimer = new Timer(true);
		// US codes refresh their market state every 30 s.
		if ('N' == this.request.name.charAt(0)) {
			// The first tick comes 30 s after resume and then every 30 s; codes that do not start
			// with N get no timer task.
			this.refreshTimer.schedule(new KLineTimerTask(this), 30000, 30000);
		}
	}

	@Override
	protected void onPause() {
		this.refreshTimer.cancel();
		this.autoRefresh = false;
		super.onPause();
	}
}
