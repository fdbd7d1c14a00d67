/*
 * Shows the item list for one stock code, taken from the intent extras, as table rows with the
 * selected row in gray. A click or the center key requests trade-info detail for the selected
 * item. onCreate adds the top toolbar. onResume configures that toolbar, creates the progress
 * dialog, fetches the first batch and starts a refresh thread. renderList builds the bottom pager
 * bar on first use. run sleeps MarketConfig.refreshSecondsM seconds, then resends the series
 * request while in list mode, until onPause stops it.
 */
package com.fennoto.common.market;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.market.data.StockInfo;
import com.fennoto.common.market.data.TimeSeries;
import com.fennoto.common.market.data.TradeInfo;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;

public class NewsMinesActivity extends BaseActivity implements View.OnClickListener, Runnable {
	/**
	 * Also the request object: fetchPage replaces it with a fresh request and the refresh loop
	 * resends it.
	 */
	TimeSeries minesList;	// 时间序列数据
	TradeInfo detailRequest;
	int selectedIndex = 0;
	private int itemCount = 0;
	int selectedNewsId = -1;
	private String stockCode;
	
	Resources res;
	private TableRow.LayoutParams rowParams;
	private TableRow.LayoutParams lineParams;
	private int rowWidth;
	private String title;
	Handler uiHandler;
	HistoryDownloader dataClient;
	ProgressDialog progressDialog;
	
	private long lastClickTime;
	private ToolBar bottomBar;
	
	private boolean running = true;
	/**
	 * Volatile so the loop sees the null that onPause stores.
	 */
	private volatile Thread refreshThread = null;
	
	final void renderList() {
		// The pager bar, with previous, back and next items handled by MinesPagerListener, is
		// added only on the first render.
		LinearLayout bottomLayout = (LinearLayout) findViewById(MarketConfig.getResourceId(res, "bottomLinearLayout", "id"));
		if (bottomLayout.getChildCount() == 0) {
			ToolBar bottomBar = new ToolBar(this, 1, null);
			bottomLayout.addView(bottomBar);
			bottomBar.addItem(new MenuItemData(MarketConfig.getResourceId(res, "prev_page", "string"), 
					MarketConfig.getResourceId(res, "menu_shangyi1", "drawable"), MarketConfig.getResourceId(res, "menu_shangyi2", "drawable")));
			bottomBar.addItem(new MenuItemData(MarketConfig.getResourceId(res, "prev_back", "string"), 
					MarketConfig.getResourceId(res, "menu_fanhui1", "drawable"), MarketConfig.getResourceId(res, "menu_fanhui2", "drawable")));
			bottomBar.addItem(new MenuItemData(MarketConfig.getResourceId(res, "next_page", "string"), 
					MarketConfig.getResourceId(res, "menu_xiayi1", "drawable"), MarketConfig.getResourceId(res, "menu_xiayi2", "drawable")));
			bottomBar.setListener(new MinesPagerListener(this));
		}
		
		if (minesList != null && minesList.points.size() > 0) {
			itemCount = minesList.points.size();
			TableLayout table = (TableLayout) findViewById(MarketConfig.getResourceId(res, "News_TableLayout", "id"));
			table.removeAllViews();
			TextView temp = new TextView(this);
			Paint.FontMetrics fontMetrics = temp.getPaint().getFontMetrics();
	        int lineHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.top);
	        // Rows are three text lines tall, e.g. a line height of 20 gives 60 pixels.
	        int rowHeight = lineHeight * 3;
	        rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, rowHeight);

			for (int i = 0; i < itemCount; i++) {
				StockInfo sentence = (StockInfo) minesList.points.get(i);
				if (i > 0) {
					View line = new View(this);
					line.setBackgroundColor(res.getColor(MarketConfig.getResourceId(res, "line_color", "color")));
					
					table.addView(line, lineParams);
				}

				TableRow row = new TableRow(this);
				row.setId(i);
				// Only the selected row is colored; every row's secondary text is yellow.
				if (i == selectedIndex) {
					row.setBackgroundColor(Color.GRAY);
				}
				StringBuffer sb = new StringBuffer();
				sb.append(sentence.code);
				sb.append("<br/><small><font color='yellow'>");
				sb.append(sentence.market).append(" ").append(sentence.name).append(" ").append(sentence.pinyin);
				sb.append("</font></small>");
				
				TextView text = new TextView(this);
				text.setText(Html.fromHtml(sb.toString()));
				text.setSingleLine(false);
				text.setWidth(rowWidth);
				text.setHeight(rowHeight);
				text.setGravity(Gravity.CENTER_VERTICAL);
				row.setLayoutParams(rowParams);
				
				row.addView(text);
				row.setOnClickListener(this);
				table.addView(row, rowParams);
			}
		}

		super.setupOverlays(this);
	}
	
	final void dimProgressDialog() {
		WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
		lp.dimAmount = 0.001F;
		progressDialog.getWindow().setAttributes(lp);
		progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	final void fetchPage() {
		// A new handler is created on every fetch.
		uiHandler = new MinesRefreshHandler(this);
		if (selectedNewsId < 0) {
			// List mode builds a new series request for stockCode with count 1, open 0 and close
			// 20.
			minesList = new TimeSeries();
			minesList.name = stockCode;
			minesList.count = 1;
			minesList.open = 0;
			minesList.close = 20;
			minesList.flag = 0;
			
			dataClient = HistoryDownloader.getInstance(0);
			dataClient.requestTimeSeries(minesList);
			new Thread(new FetchMinesRunnable(this)).start();
		} else {
			// Detail mode copies market, code and lotSize of the item at selectedIndex into the
			// request.
			StockInfo item = (StockInfo) minesList.points.get(selectedIndex);
			detailRequest = new TradeInfo();
			detailRequest.type = selectedNewsId;
			detailRequest.date = item.market;
			detailRequest.time = item.code;
			detailRequest.count = item.lotSize;
			detailRequest.flag = 0;
			
			dataClient = HistoryDownloader.getInstance(0);
			dataClient.requestTradeInfo(detailRequest);
			new Thread(new FetchMinesDetailRunnable(this)).start();
		}
	}

	@Override
	public void onClick(View view) {
		// Ignores ids outside the list and clicks within 2000 ms of the last accepted one.
		if (view.getId() < minesList.points.size() && (System.currentTimeMillis() - lastClickTime) > 2000) {
			selectedIndex = view.getId();
			selectedNewsId = ((StockInfo) minesList.points.get(selectedIndex)).type;
			renderList();
			lastClickTime = System.currentTimeMillis();
			progressDialog.show();
			fetchPage();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		res = getResources();
		MarketConfig.applyLocale(res);
		setContentView(MarketConfig.getResourceId(res, "market_newslist", "layout"));

		bottomBar = new ToolBar(this, 0, null);
		LinearLayout topLayout = (LinearLayout) findViewById(MarketConfig.getResourceId(res, "topLinearLayout", "id"));
		topLayout.addView(bottomBar);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// Skips the detail fetch when no list is loaded or the index lies beyond it.
			if (minesList == null || selectedIndex >= minesList.points.size()) {
				break;
			}
			progressDialog.show();
			dimProgressDialog();
			selectedNewsId = ((StockInfo) minesList.points.get(selectedIndex)).type;
			fetchPage();
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			if (itemCount == 0) {
				break;
			}
			// Wraps upward, e.g. index 0 of 5 gives 4.
			selectedIndex = (selectedIndex - 1 + itemCount) % itemCount;
			renderList();
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (itemCount == 0) {
				break;
			}
			// Wraps downward, e.g. index 4 of 5 gives 0.
			selectedIndex = (selectedIndex + 1) % itemCount;
			renderList();
			break;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		// Stops the refresh loop at its next check.
		this.running = false;
		this.refreshThread = null;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		TableLayout table = (TableLayout) findViewById(MarketConfig.getResourceId(res, "News_TableLayout", "id"));
		table.removeAllViews();
		// Without extras, both title and stock code are null.
		if (this.getIntent().getExtras() != null) {
			title = this.getIntent().getExtras().getString("title");
			stockCode = this.getIntent().getExtras().getString("code");
		} else {
			title = null;
			stockCode = null;
		}
		
		bottomBar.setTitle(res.getString(MarketConfig.getResourceId(res, "stock_news", "string")) + "-" + title);
		bottomBar.setActionResId(MarketConfig.getResourceId(res, "inquiry_text", "string"));
        bottomBar.setListener(new MinesInquiryListener(this));
        
		Display display = getWindowManager().getDefaultDisplay();
		rowWidth = display.getWidth();
		lineParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, 1);
        lineParams.setMargins(0, 5, 0, 5);
        
		selectedNewsId = -1;
		// Re-enables refreshing after onPause cleared the flag.
		running = true;
		dataClient = HistoryDownloader.getInstance(0);
		Resources resources = this.getResources();
		// A new progress dialog is created on every resume and shown before the fetch.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(resources.getString(MarketConfig.getResourceId(resources, "progress_msg", "string")));
		progressDialog.setIndeterminate(true);
		progressDialog.setMax(100);
		progressDialog.incrementProgressBy(30);
		progressDialog.incrementSecondaryProgressBy(70);
		progressDialog.setCancelable(false);
		progressDialog.show();
		dimProgressDialog();
		progressDialog.setOnKeyListener(new MinesKeyListener(this));
		fetchPage();
		// onPause nulls refreshThread, so each resume with a positive interval starts one new
		// thread.
		if (MarketConfig.refreshSecondsM > 0 && refreshThread == null) {
			refreshThread = new Thread(this);
			refreshThread.start();
		 }
		ActivityStats.record(this);
		ActivityLifecycleHelper.register(this);
	}

	@Override
	public void run() {
		try {
			// The interval is read once, so later changes do not affect a running thread.
			int millis = MarketConfig.refreshSecondsM * 1000;
			while (running && refreshThread == Thread.currentThread()) {
				Thread.sleep(millis);
				// Rechecked after the sleep because onPause may have run during it.
				if (running && refreshThread == Thread.currentThread()) {
					if (dataClient.pendingRequest == null && selectedNewsId < 0) {
						minesList.flag = 0;
						dataClient.requestTimeSeries(minesList);
						new Thread(new RefreshMinesRunnable(this)).start();
					}
				}
			}
			// On exit, the client's pending request is cleared when MarketConfig.isRunning is
			// false and that request's state is 1.
			if (!MarketConfig.isRunning && dataClient.pendingRequest!=null && dataClient.pendingRequest.state==1) {
				dataClient.pendingRequest = null;
			}
			// Clears only its own reference, leaving a newer thread from a later resume intact.
			if (refreshThread == Thread.currentThread()) {
				this.refreshThread = null;
			}
		} catch (Exception e) {
			Log.e("NewsListActivity", "e:" + e);
		}
	}

}
