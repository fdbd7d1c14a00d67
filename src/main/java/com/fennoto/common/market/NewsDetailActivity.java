/*
 * Shows one news item, either by loading it into a WebView when its remark starts with "http:" or
 * as plain text, with its position in the list it came from. onResume reads the item, the list and
 * the index from the intent extras and takes the entries from the list when it is a RankList2 or
 * TimeSeries. It then prepares the progress dialog, builds the matching layout and adds both
 * toolbars when their containers are empty. loadSelectedNews turns the entry at currentIndex into
 * a new TradeInfo request, hands it to the shared HistoryDownloader and starts NewsDetailFetchTask
 * on its own thread.
 */
package com.fennoto.common.market;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.common.market.data.PendingRequest;
import com.fennoto.common.market.data.RankList2;
import com.fennoto.common.market.data.StockInfo;
import com.fennoto.common.market.data.TimeSeries;
import com.fennoto.common.market.data.TradeInfo;

import java.util.Vector;

public class NewsDetailActivity extends BaseActivity  implements OnClickListener {

	/**
	 * Zero-based position taken from the "selectedindex" extra; the title shows it one-based.
	 */
	int selectedIndex;
	/**
	 * Entries of the incoming list; loadSelectedNews reads them as StockInfo.
	 */
	Vector newsEntries;

	/**
	 * Index of the entry that loadSelectedNews requests.
	 */
	int currentIndex;
	Resources res;

	HistoryDownloader manager;
	TradeInfo newsItem;
	PendingRequest newsList;

	ProgressDialog progressDialog;
	Handler handler;
	private Handler updateHandler = new NewsDetailHandler( this);

	
	final void configureProgressDialog() {
		WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
		// A near-zero dim amount with FLAG_DIM_BEHIND barely darkens the window behind the dialog.
		lp.dimAmount = 0.001f;
		progressDialog.getWindow().setAttributes(lp);
		progressDialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	/**
	 * Shows the progress dialog and requests the details of the entry at currentIndex.
	 */
	final void loadSelectedNews() {
		progressDialog.show();
		handler = new NewsDetailLoadHandler(this);
		// If the index is out of range, the dialog is shown but no request is made.
		if (currentIndex >= 0 && currentIndex < newsEntries.size()) {
			StockInfo entry = (StockInfo) newsEntries.get(currentIndex);
			newsItem = new TradeInfo();
			// The entry's fields are copied into the request under other names: lotSize to count,
			// market to date, code to time, and type to type. state starts at 0.
			newsItem.count = entry.lotSize;
			newsItem.date = entry.market;
			newsItem.time = entry.code;
			newsItem.type = entry.type;
			newsItem.state = 0;
			manager = HistoryDownloader.getInstance(0);
			manager.requestTradeInfo(newsItem);
			new Thread(new NewsDetailFetchTask(this)).start();
		}
	}
	
	

	@Override
	public void onClick(View v) {

	}

		
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		res = getResources();
		MarketConfig.applyLocale( res);
	}

	
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Without extras, the item and list are null and the index is 0.
		if (getIntent().getExtras() != null) {
			newsItem = (TradeInfo) getIntent().getExtras().getSerializable("newsdetail");
			newsList = (PendingRequest) getIntent().getExtras().getSerializable("newslist");
			selectedIndex = getIntent().getExtras().getInt("selectedindex");
		} else {
			newsItem = null;
			newsList = null;
			selectedIndex = 0;
		}

		// If the list is of neither type, newsEntries keeps its earlier value.
		if (newsList instanceof RankList2) {
			RankList2 il = (RankList2) newsList;
			newsEntries = il.entries;
		} else if (newsList instanceof TimeSeries) {
			TimeSeries il = (TimeSeries) newsList;
			newsEntries = il.points;
		}
		Resources resources = getResources();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(resources.getString(MarketConfig.getResourceId(resources, "progress_msg", "string")));
		progressDialog.setIndeterminate(true);
		progressDialog.setMax(100);
		progressDialog.incrementProgressBy(30);
		progressDialog.incrementSecondaryProgressBy(70);
		
		progressDialog.setCancelable(false);
		
		configureProgressDialog();
		progressDialog.setOnKeyListener(new  NewsDetailKeyListener(this));

		// Only a remark beginning with "http:" is loaded as a page; any other remark is shown as
		// text.
		if (newsItem.remark != null && newsItem.remark.startsWith("http:")){
			setContentView(MarketConfig.getResourceId(res, "market_newsdetail_web", "layout"));
			progressDialog.show();
			
			TextView tv = (TextView) findViewById(MarketConfig.getResourceId(res, "News_Title", "id"));
			tv.setText(newsItem.time);
			tv.setTextSize(18);
			tv.setTextColor(Color.parseColor("#B35900"));
			
			WebView webview = (WebView) findViewById(MarketConfig.getResourceId(res, "webview", "id"));
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			webview.loadUrl(newsItem.remark);
			webview.setWebChromeClient(new NewsDetailWebChromeClient( this));
		} else {
			setContentView(MarketConfig.getResourceId(res, "market_newsdetail", "layout"));
			
			TextView tv = (TextView) findViewById(MarketConfig.getResourceId(res, "News_Title", "id"));
			tv.setText(newsItem.time);
			tv.setTextSize(18);
			tv.setTextColor(Color.parseColor("#B35900"));
			
			TextView text = (TextView) findViewById(MarketConfig.getResourceId(res, "News_Text", "id"));
			text.setText(newsItem.remark);
		}
		
		// top toolbar
		LinearLayout ly = (LinearLayout) findViewById(MarketConfig.getResourceId(res, "topLinearLayout", "id"));
		if (ly.getChildCount()==0) {
			ToolBar rb = new ToolBar(this, 0, null);
			// For example, date "D" with selectedIndex 2 and 10 entries gives the title "D[3/10]".
			rb.setTitle(newsItem.date + "[" + (selectedIndex + 1) + "/" + newsEntries.size() + "]");
			rb.setActionResId(MarketConfig.getResourceId(res, "inquiry_text", "string"));
			rb.setListener(new  NewsDetailInquiryListener(this));
			ly.addView(rb);
		}

		ly = (LinearLayout) findViewById(MarketConfig.getResourceId(res, "bottomLinearLayout", "id"));
		if (ly.getChildCount()==0) {
			ToolBar bb = new ToolBar(this, 1, null);
			ly.addView(bb);

			// The bottom bar offers previous, back and next, in that order.
			MenuItemData data = new MenuItemData(
					MarketConfig.getResourceId(res, "prev_news", "string"),
					MarketConfig.getResourceId(res, "menu_shangyi1",  "drawable"),
					MarketConfig.getResourceId(res, "menu_xiayi2",  "drawable"));
			bb.addItem(data);

			data = new MenuItemData(
					MarketConfig.getResourceId(res, "prev_back", "string"),
					MarketConfig.getResourceId(res, "menu_fanhui1", "drawable"),
					MarketConfig.getResourceId(res, "menu_fanhui2", "drawable"));
			bb.addItem(data);

			data = new MenuItemData(
					MarketConfig.getResourceId(res, "next_news", "string"),
					MarketConfig.getResourceId(res, "menu_xiayi1", "drawable"),
					MarketConfig.getResourceId(res, "menu_xiayi2", "drawable"));
			bb.addItem(data);
			bb.setListener(new  NewsDetailNavListener(this));
		}


		// Takes the shared downloader instance for index 0, the same one loadSelectedNews uses.
		manager = HistoryDownloader.getInstance(0);
		ActivityStats.record(this);
		ActivityLifecycleHelper.register(this);
	
 		super.setupOverlays(this);
	}
}
