/*
 * Shows the tick list for one trade code inside a DetailChartView and lets the user step through a
 * list of codes. onResume does all the setup. It reads the trade, title, code list and accuracy
 * from the intent, sizes the three layout panes, builds the loading dialog, the title bar and the
 * bottom toolbar, measures text to derive rowHeight, and recreates the chart view. addItem appends
 * incoming ticks to trade.points and recomputes the scroll offsets. showPreviousTrade and
 * showNextTrade swap trade.name and start a background task, but only while
 * marketService.pendingRequest and loadHandler are both null; startHistoryLoad sets loadHandler
 * and clearLoadHandler resets it.
 */
package com.fennoto.common.market;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMenuDialog;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.data.BoardList;
import com.fennoto.common.market.data.ChartSeries;
import com.fennoto.common.market.data.ExtendedResult;
import com.fennoto.common.market.data.DetailQuote;
import com.fennoto.common.market.data.TickData;
import com.fennoto.common.market.feed.DatabaseHelperUtil;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.common.market.util.QueryTimeoutException;

import java.util.ArrayList;
import java.util.Vector;

public class DetailList extends BaseActivity{
	
	/**
	 * Recreated on every onResume; addItem redraws it with postInvalidate, which Android allows
	 * from a non-UI thread.
	 */
	DetailChartView chartView;
	
	LinearLayout detailContainer;
	
	private DatabaseHelperUtil dbHelper = null;
	int screenWidth = 0;
	int viewHeight = 0;
	
	HistoryDownloader marketService;
	
	String displayTitle;
	
	Resources res;
	
	ChartSeries trade;
	
	String title;
	String[] ids;
	/**
	 * Value of the "accuracy" extra, or 0 when the default trade is used; onResume stores it in
	 * MarketConfig.classNameMap before the '|'.
	 */
	int accuracy = 3;
	/**
	 * Position of trade.name in ids, found by initTitleBar; it stays -1 if ids is null or does not
	 * hold the name.
	 */
	int currentIndex = -1;

	/**
	 * Pixel offsets recomputed by addItem; scrollY changes there only while scrollLocked is true.
	 */
	int scrollY, scrollX;
	boolean scrollLocked;	
	int lineHeight = 0;
	/**
	 * Height of one row, set in onResume to lineHeight plus horizontalPadding; addItem divides by
	 * it, so it must be nonzero before any tick arrives.
	 */
	int rowHeight;
	int digitWidth;
	int horizontalPadding;
	boolean resumed;
	Handler loadHandler; 
	Handler handler = new TradeListHandler(this);
	Paint textPaint;	
	float textSize = 0;
	
	Dialog menuDialog;
	ProgressDialog loadingDialog;
	
	int listOffset;
	
	BoardList tradeQuery;
	
	// Requests the history of the current trade and loads it on a background thread.
	static void startHistoryLoad(DetailList list) {
		// Setting loadHandler first makes showPreviousTrade and showNextTrade ignore presses until
		// clearLoadHandler runs.
		list.loadHandler = new DetailMessageHandler(list);
		list.tradeQuery = new BoardList();
		list.tradeQuery.name = list.trade.name;
		list.tradeQuery.count = 3;
		list.tradeQuery.offset = 1;
		list.tradeQuery.pageSize = 200;
		// The request is sent on the calling thread; only the DetailKLineRunnable work runs on the
		// new thread.
		list.marketService.sendReport(list.tradeQuery);
		new Thread(new DetailKLineRunnable(list)).start();
	}
	
	/**
	 * Re-enables switching between codes, because both step methods require loadHandler to be
	 * null.
	 */
	static void clearLoadHandler(DetailList list) {
		list.loadHandler = null;
	}
	
	/**
	 * Sets up the top toolbar for the current trade and, for some codes, fetches a subtitle
	 * synchronously; trade must already be set, as onResume ensures.
	 */
	final void initTitleBar() {
		if (title == null || "".equals(title.trim())) {
			title = trade.name;
		}
		// Linear search: with duplicate codes the first match wins, and a name not in ids leaves
		// currentIndex unchanged.
		if (ids != null) {
			for(int i=0 ;i<ids.length;i++) {
				if(ids[i].equals(trade.name)) {
					currentIndex = i;
					break;
				}
			}
		}
		LinearLayout topLinearLayout = (LinearLayout) findViewById(MarketConfig.getResourceId(res, "topLinearLayout", "id"));
		
		ToolBar toolBar = null;
		// Reusing an existing toolbar keeps repeated onResume calls from stacking toolbars in the
		// same layout.
		if(topLinearLayout.getChildCount() == 0) {
			toolBar = new ToolBar(this, 0, null);
			topLinearLayout.addView(toolBar);
		} else {
			toolBar = (ToolBar) topLinearLayout.getChildAt(0);
		}
		


		toolBar.setShowArrows(true);
		toolBar.setTitle(title + "-" + res.getString(MarketConfig.getResourceId(res, "tradedetail_title", "string")));
		
		toolBar.setActionResId(MarketConfig.getResourceId(res, "inquiry_text", "string"));
		toolBar.setListener(new DetailInquiryMenuListener(this));
		
		marketService = HistoryDownloader.getInstance(0);
		
		boolean isIndex = false;
		boolean isHK = false;
	
		// Example: for "E00001" the second character is '0', so isIndex is false, and the leading
		// 'E' makes isHK true, so the extra request is sent. A code whose second character is not
		// a digit sets isIndex and skips it.
		if (trade != null) {
			isIndex = !(trade.name != null && '0' <= trade.name.charAt(1)
					&& '9' >= trade.name.charAt(1));
			isHK = 'E' == trade.name.charAt(0)
					|| 'e' == trade.name.charAt(0);
		}
		if (!isIndex && isHK) {
			final ExtendedResult info = new ExtendedResult();
			info.name = trade.name;
			marketService.sendStackRequest(info);
			// Blocks the calling thread, which is the UI thread when reached from onResume, for up
			// to 2000 ms; a timeout is only printed and execution falls through.
			try {
				QuoteService.waitFor(info, 2000L);
			} catch (QueryTimeoutException e) {
				e.printStackTrace();
			}
			// Cleared whether or not the wait succeeded, because a non-null pendingRequest blocks
			// showPreviousTrade and showNextTrade.
			marketService.pendingRequest = null;
			// Only state 1 sets the subtitle to info.code; any other outcome, including a timeout,
			// reaches the null subtitle below.
			if (info.state == 1) {
				toolBar.setSubtitle(info.code);
				return;
			}
		}
		toolBar.setSubtitle((String)null);

	}
	
	/**
	 * An almost-zero dim amount combined with FLAG_DIM_BEHIND leaves the screen nearly undimmed
	 * behind the progress dialog; both step methods call this right after show.
	 */
	final void dimWindow() {
		WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
		lp.dimAmount=0.001f;
		loadingDialog.getWindow().setAttributes(lp);
		loadingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
	}
	
	// Switches to the previous code in ids while no request is pending.
	static void showPreviousTrade(DetailList list) {
		// Example: with five ids and currentIndex 0 nothing happens; with currentIndex 3 the
		// pre-decrement sets it to 2 before ids[2] is read.
		if (list.ids != null && list.ids.length > 1 && list.currentIndex > 0 && list.marketService.pendingRequest == null && list.loadHandler == null) {
			String previousName = list.trade.name;
			list.trade.name = list.ids[--list.currentIndex];
			list.loadingDialog.show();
			list.dimWindow();
			list.trade.type = MarketConfig.tradeType;
			list.trade.state = 0;
			DetailQuote request = new DetailQuote();
			request.code = list.trade.name;
			list.marketService.requestDetailQuote(request);
			// The task receives the old name together with the request for the new one.
			new Thread(new DetailRefreshTask(list, request, previousName)).start();
		}
	}
	
	// Switches to the next code in ids while no request is pending.
	static void showNextTrade(DetailList list) {
		// Mirrors showPreviousTrade but stops at the last index; with currentIndex -1 the
		// pre-increment moves to ids[0].
		if (list.ids != null && list.ids.length > 1 && list.currentIndex < list.ids.length - 1 && list.marketService.pendingRequest == null && list.loadHandler == null) {
			String previousName = list.trade.name;
			list.trade.state = 0;
			list.trade.name = list.ids[++list.currentIndex];
			list.loadingDialog.show();
			list.dimWindow();
			list.trade.type = MarketConfig.tradeType;
			DetailQuote request = new DetailQuote();
			request.code = list.trade.name;
			list.marketService.requestDetailQuote(request);
			new Thread(new DetailReloadTask(list, request, previousName)).start();
		}
	}
	
	public final ChartSeries getTrade() {
		return trade;
	}

	/**
	 * Appends one tick and does nothing while trade is null; rowHeight must already be set by
	 * onResume because it is used as a divisor below.
	 */
	public final void addItem(TickData td) {
		if (trade != null) {
			
			// For E codes only the latest four ticks are kept.
			if(MarketConfig.isLoaded && this.trade.name.charAt(0)=='E') {
				// Example with 10 points: the new vector takes indices 7, 8 and 9 plus td, giving
				// four entries. nextIndex is then 7, so the old vector loses its first seven
				// elements in place before trade.points is pointed at the new vector.
				if(trade.points.size() >= 4) {
	                Vector newTade = new Vector();
	                for(int i=trade.points.size() - 4+1; i<trade.points.size() ; i++) {
	                	newTade.add(trade.points.get(i));
	                }
	                newTade.add(td);
	                
	                
	                int nextIndex = trade.points.size() - 4 + 1;
	                
	                Vector newTade1 = trade.points;
	                for (int i = 0; i < nextIndex; i++) {
	                	newTade1.remove(0);
					}
	                trade.points = newTade;
				} else {
					this.trade.points.add(td);
				}
				
			} else {
				this.trade.points.add(td);
			}
			
			// (viewHeight/rowHeight)*rowHeight rounds the view height down to whole rows. Example:
			// viewHeight 500 and rowHeight 30 give 480, and with 20 points the offset is 480 - 600
			// = -120.
			scrollX = (viewHeight/rowHeight)*rowHeight-rowHeight*(trade.points.size());
			
			// Only while locked does scrollY follow the newest tick. A positive value is clamped
			// to 0; for example, 10 points give 480 - 300 = 180, which becomes 0.
			if (scrollLocked) {
				scrollY = (viewHeight/rowHeight)*rowHeight-rowHeight*(trade.points.size());
				if (scrollY > 0) {
					scrollY = 0;
				}				
			}
			chartView.postInvalidate();
		}
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		res = getResources();
		
		MarketConfig.applyLocale(res);
		
		setContentView(MarketConfig.getResourceId(res, "market_detaillist", "layout"));
	}
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single placeholder item keeps the options menu non-empty, so the menu key reaches
		// onMenuOpened.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}
	
    @Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Shows the custom ToolBarMenuDialog instead of the system menu, and returning false keeps
		// the system panel closed; the dialog exists only after onResume has built the bottom
		// toolbar.
		if (menuDialog != null) {
			menuDialog.show();
		}
		return false;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

    @Override
	protected void onPause() {
		resumed = false;
		// With numberMode 1 the service loses its activity reference and gets a requestStock call
		// for the current code; trade must be non-null here.
		if(MarketConfig.numberMode==1) {
			marketService.activity = null;
			marketService.requestStock(trade.name, 0, 1);
		}
		
		super.onPause();
	}
	
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}
	
    @Override
	public void onResume() {
		
		
		super.onResume();
		
		
		LinearLayout toplayout = (LinearLayout) findViewById(MarketConfig.getResourceId(res, "topLinearLayout", "id"));
		LinearLayout detailListLayout = (LinearLayout) findViewById(MarketConfig.getResourceId(res, "Detail_LinearLayout", "id"));
		LinearLayout bottomLayout = (LinearLayout) findViewById(MarketConfig.getResourceId(res, "bottomLinearLayout", "id"));
		
		Configuration cfg = this.getResources().getConfiguration();
		// The heights are fill_parent, so a larger weight gives a smaller share: the detail list gets
		// 1 - 2 * 1.6 / 10.2, about 69%, in landscape against 1 - 2 * 1.0 / 10 = 80% in portrait.
		if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			((LinearLayout.LayoutParams)toplayout.getLayoutParams()).weight = (float) 4.3;
			((LinearLayout.LayoutParams)detailListLayout.getLayoutParams()).weight = (float) 1.6;
			((LinearLayout.LayoutParams)bottomLayout.getLayoutParams()).weight = (float) 4.3;
		} else {
			((LinearLayout.LayoutParams)toplayout.getLayoutParams()).weight = (float) 4.5;
			((LinearLayout.LayoutParams)detailListLayout.getLayoutParams()).weight = (float) 1.0;
			((LinearLayout.LayoutParams)bottomLayout.getLayoutParams()).weight = (float) 4.5;
		}
		
		// Without extras a default trade is used. Bundle.getInt returns 0 when "accuracy" is
		// missing.
		if (this.getIntent().getExtras()!=null) {
			
			
			this.ids = getIntent().getExtras().getStringArray("ids");
			this.title     = getIntent().getExtras().getString("title");
			this.trade     = (ChartSeries)getIntent().getExtras().getSerializable("trade");
			this.accuracy  = getIntent().getExtras().getInt("accuracy");
			
		} else {
			ids = null;
			title = null;
			trade = new ChartSeries();
			trade.name="E00001";
			this.accuracy = 0;
		}
		
				
	    screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		QuoteService.setCurrentCode(trade.name);
		
		
		
		this.displayTitle = title;
		// Cuts the title at its last '['. Example: "Name[X]" becomes "Name" and "A[1][2]" becomes
		// "A[1]"; a title without '[' is kept as is, and a null title stays null.
		if (title != null && title.indexOf("[") >= 0) {
			displayTitle = title.substring(0, title.lastIndexOf("["));
		}
		// Example: accuracy 3 and title "Name[X]" store "3|Name" under the code, and a null title
		// stores "3|null"; codes in MarketConfig.indexCodes are skipped.
		if (!MarketConfig.indexCodes.contains(trade.name)) {
			MarketConfig.classNameMap.put(trade.name, this.accuracy + "|" + this.displayTitle);
		} 
		
		Resources resources = getResources();
		
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(resources.getString(MarketConfig.getResourceId(resources, "progress_msg","string")));
		loadingDialog.setIndeterminate(true);
		loadingDialog.setMax(100);
		
		loadingDialog.incrementProgressBy(30);
		loadingDialog.incrementSecondaryProgressBy(70);
		
		// Key presses cannot close the dialog on their own; DetailDialogKeyListener decides what a
		// key does while the dialog shows.
		loadingDialog.setCancelable(false);
		loadingDialog.setOnKeyListener(new DetailDialogKeyListener(this));
			
		// Must run after trade has been resolved above, since initTitleBar reads trade.name right
		// away.
		initTitleBar();
		
		textPaint = new TextView(this).getPaint();
		if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			textSize = res.getDimension(MarketConfig.getResourceId(res, "sp12", "dimen"));
		} else {
			textSize = res.getDimension(MarketConfig.getResourceId(res, "sp15", "dimen"));
		}


		textPaint.setTextSize(textSize);
		// Rows are sized from the paint of a throwaway TextView at sp12 in landscape or sp15 in
		// portrait. Example: digitWidth 18 gives horizontalPadding 9, and descent 4 with top -16
		// gives lineHeight 20, so rowHeight is 29.
		digitWidth = (int)textPaint.measureText("2");
		Paint.FontMetrics metrics = textPaint. getFontMetrics();
		lineHeight = (int)Math.ceil(metrics.descent - metrics.top);

		horizontalPadding = digitWidth>>1;
		rowHeight = lineHeight + horizontalPadding;
		
		LinearLayout bottomToolLayout = (LinearLayout) findViewById(MarketConfig.getResourceId(res, "bottomLinearLayout", "id"));
		// The bottom toolbar and the menu dialog are built only when the layout is empty; later
		// resumes find the toolbar present and keep the existing menuDialog.
		if(bottomToolLayout.getChildCount() == 0) {
			ToolBar toolBar = new ToolBar(this, 1, null);
			bottomToolLayout.addView(toolBar);
			
			toolBar.addItem(new MenuItemData(MarketConfig.getResourceId(res, "bottom_choice", "string"), MarketConfig.getResourceId(res, "menu_zixuan1", "drawable"), MarketConfig.getResourceId(res, "menu_zixuan2", "drawable")));
			toolBar.addItem(new MenuItemData(MarketConfig.getResourceId(res, "bottom_trend", "string"), MarketConfig.getResourceId(res, "menu_fenshi1", "drawable"), MarketConfig.getResourceId(res, "menu_fenshi2", "drawable")));
			toolBar.addItem(new MenuItemData(MarketConfig.getResourceId(res, "bottom_price", "string"), MarketConfig.getResourceId(res, "menu_baojia1", "drawable"), MarketConfig.getResourceId(res, "menu_baojia2", "drawable")));
			toolBar.addItem(new MenuItemData(MarketConfig.getResourceId(res, "bottom_refresh", "string"), MarketConfig.getResourceId(res, "menu_shuanxin1", "drawable"), MarketConfig.getResourceId(res, "menu_shuanxin2", "drawable")));
			toolBar.addItem(new MenuItemData(MarketConfig.getResourceId(res, "bottom_more", "string"), MarketConfig.getResourceId(res, "menu_caidan1", "drawable"), MarketConfig.getResourceId(res, "menu_caidan2", "drawable")));
			toolBar.addItem(new MenuItemData(MarketConfig.getResourceId(res, "bottom_back", "string"), MarketConfig.getResourceId(res, "menu_fanhui1", "drawable"), MarketConfig.getResourceId(res, "menu_fanhui2", "drawable")));
			
			toolBar.setListener(new DetailBottomMenuListener(this));
			
			ArrayList<MenuItemData> list = new ArrayList<MenuItemData>();
			// Buy and sell entries are added only when lockScreenEnabled, and the last entry only
			// when isLoaded, so the dialog holds five to eight items.
			if(MarketConfig.lockScreenEnabled) {
				list.add(new MenuItemData(MarketConfig.getResourceId(res, "menu_buy", "string"), MarketConfig.getResourceId(res, "menu_mairu", "drawable"), -1));
				list.add(new MenuItemData(MarketConfig.getResourceId(res, "menu_sell", "string"), MarketConfig.getResourceId(res, "menu_maichu", "drawable"), -1));
			}
			
			list.add(new MenuItemData(MarketConfig.getResourceId(res, "menu_kline", "string"), MarketConfig.getResourceId(res, "menu_kxian", "drawable"), -1));
			list.add(new MenuItemData(MarketConfig.getResourceId(res, "menu_add", "string"), MarketConfig.getResourceId(res, "menu_tianjia", "drawable"), -1));
			list.add(new MenuItemData(MarketConfig.getResourceId(res, "stock_news", "string"), MarketConfig.getResourceId(res, "menu_xinxidilei", "drawable"), -1));
			list.add(new MenuItemData(MarketConfig.getResourceId(res, "system_label", "string"), MarketConfig.getResourceId(res, "menu_shezhi", "drawable"), -1));
			list.add(new MenuItemData(MarketConfig.getResourceId(res, "menu_stock", "string"), MarketConfig.getResourceId(res, "menu_geguziliao", "drawable"), -1));
			
			if(MarketConfig.isLoaded) {
				list.add(new MenuItemData(MarketConfig.getResourceId(res, "menu_qq_price", "string"), MarketConfig.getResourceId(res, "menu_qq_price", "drawable"), -1));
			}
			// menuDialog keeps the value show() returns, and onMenuOpened shows it again later.
			menuDialog = new ToolBarMenuDialog(this, list, new DetailMenuListener(this)).show();
		}
		
		marketService = HistoryDownloader.getInstance(0);
		
		detailContainer = (LinearLayout) findViewById(MarketConfig.getResourceId(res, "Detail_LinearLayout", "id"));
		
		// Clearing first keeps exactly one chart view in the container however often onResume
		// runs.
		detailContainer.removeAllViews();
		chartView = new DetailChartView(this, this);
		detailContainer.addView(chartView);
		
		ActivityStats.record(this);
		ActivityLifecycleHelper.register(this);
		super.setupOverlays(this);
		// updateAdVisibility receives the current code; without a trade the ad image is hidden
		// instead.
		if (trade != null) {
			this.updateAdVisibility(trade.name);
		} else {
			ImageView adView = this.getAdImageView();
			if (adView != null) {
				adView.setVisibility(android.view.View.GONE);
			}
		}
	}
}
