/*
 * An Android screen that shows one instrument's quote detail: a price and depth table, an intraday
 * trend series and a title bar built from the quote payload. It can also step through a list of
 * codes passed in by the launching intent. onCreate builds only the progress dialog; each onResume
 * reads the intent extras, inflates the layout, measures the table font, builds the toolbars and
 * menu, adds the chart views and starts a 30-second refresh timer, which onPause cancels. The
 * static helpers take the activity as a parameter and fill its fields (series arrays, depth
 * levels, limits, texts), which the views created with this activity then draw from. Switching
 * codes sends a request on the caller's thread and finishes the load on a new thread, guarded by
 * dataManager.pendingRequest and requestHandler.
 */
package com.fennoto.common.market;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMenuDialog;
import com.fennoto.common.common.util.ChangeFormatter;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.data.BoardList;
import com.fennoto.common.market.data.ExtendedResult;
import com.fennoto.common.market.data.IndexQuote;
import com.fennoto.common.market.data.QuoteSnapshot;
import com.fennoto.common.market.data.SearchPage;
import com.fennoto.common.market.data.PriceBand;
import com.fennoto.common.market.feed.DatabaseHelperUtil;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.common.market.util.QueryTimeoutException;

import java.util.ArrayList;
import java.util.Timer;

public class PriceDetail extends BaseActivity {
	/**
	 * Taken from a throwaway TextView in onResume and sized to textSize, so digitWidth and
	 * lineHeight match the table font.
	 */
	Paint textPaint;
	TrendView priceView;
	PriceChartView switchView;
	LinearLayout priceLayout;

	/**
	 * Fetched with HistoryDownloader.getInstance(0) both in refreshTitleBar and onResume; its
	 * pendingRequest being non-null blocks stock switching.
	 */
	HistoryDownloader dataManager;
	
	CharSequence[] buyDetailLabels;
	CharSequence[] saleDetailLabels;
	
	/**
	 * Created in onCreate and made non-cancelable; shown with a near-invisible dim while a code
	 * switch is loading.
	 */
	ProgressDialog progressDialog;
	/**
	 * A new BoardList is built on every requestKline call rather than reusing the previous request
	 * object.
	 */
	BoardList klineRequest;

	LinearLayout switchMenuLayout;
	Resources resources;

	/**
	 * A new daemon timer is created in every onResume and cancelled in onPause, so onPause relies
	 * on onResume having run first.
	 */
	private Timer refreshTimer;

	/**
	 * One request/result object reused across switches: name holds the current code, payload the
	 * parsed quote, and state is reset to 0 before each send.
	 */
	ExtendedResult stockPrice;

	/**
	 * Read from the "timergraphics" extra; its entries feed parseTrendData.
	 */
	SearchPage timerGraphics;

	//数字宽度
	int digitWidth;
	/**
	 * Half of digitWidth by shift, e.g. 9 px gives 4; cellWidth is lineHeight plus this value.
	 */
	int halfDigitWidth;
	int cellWidth;

	boolean active;

	//传递的数据
	String[] stockIds;	

	int stockKind;
	//表格标题上面的文字
	String title;
	String stockName;
	int marketFlag;
	int stockFlag;
	int stockSubKind;
	Dialog menuDialog;
	/**
	 * Non-null from the start of requestKline until clearUpdateHandler, and while non-null both
	 * switch methods do nothing.
	 */
	Handler requestHandler;
	int pendingIndex;
	Handler updateHandler;
	int pendingOffset;
	int pendingCount;
	/**
	 * Stays -1 when stockPrice.name is not in stockIds; from -1 showPreviousStock is blocked,
	 * while showNextStock moves to index 0.
	 */
	int currentIndex = -1;

	private DatabaseHelperUtil dataListener = null;

	/**
	 * Default precision until parseStockQuote or parseIndexQuote copies decimalDigits from the
	 * payload.
	 */
	int decimalDigits = 3;
	
	/**
	 * The six series arrays below stay null until parseTrendData allocates them, all with the same
	 * length as the entry list.
	 */
	double[] prices = null;
	
	double[] volumes = null;

	int[] lots = null;
	
	double[] averagePrices = null;
	
	double[] amounts = null;
	
	String[] timeLabels = null;
	
	/**
	 * parseTrendData widens this by 10% to bound the average line; parseStockQuote and
	 * parseIndexQuote overwrite it from the quote.
	 */
	double upperLimit = 0;
	
	double lowerLimit = Double.MAX_VALUE;
	
	//最高点
	double highPrice = 0;
	
	double lastPrice = 0;
	
	double maxVolume = 0;
	
	double minVolume = Double.MAX_VALUE;
	
	double totalVolume = 0;
	
	double totalAmount = 0;
	
	int screenWidth = 0;
	
	int sortMode = 0;
	
	double basePrice = 0;
	
	double peRatio = 0;
	
	/**
	 * Ten depth levels per side; parseStockQuote swaps in fresh zeroed arrays each time, so
	 * unfilled levels read 0.
	 */
	double[] buyPrices = new double[10];
	
	double[] buyVolumes = new double[10];
	
	double[] buyOrders = new double[10];
	
	double[] sellPrices = new double[10];
	
	double[] sellVolumes = new double[10];
	
	double[] sellOrders = new double[10];
	
	double maxPrice = 0;
	
	double minPrice = 0;
	
	double openPrice;
	
	double preClose;
	
	/**
	 * parseStockQuote and parseIndexQuote store the formatChangePercent result here, while
	 * volumeText receives the formatChange result.
	 */
	String priceText = "";
	
	String volumeText = "";
	
	/**
	 * ceil(descent - top) of the table font, computed in onResume.
	 */
	int lineHeight = 0;
	
	float textSize = 0.0F;
	
	boolean loaded = false;

	/**
	 * Bound to this activity at construction.
	 */
	Handler handler = new PriceHandler(this);

	/**
	 * Uses a new paint with the anti-alias flag at the given size; width is measureText truncated
	 * to int and height is ceil(descent - ascent), e.g. a width of 23.6 gives a 23-pixel-wide
	 * rect.
	 */
	static Rect measureTextBounds(String text, float size) {
		Paint paint = new Paint(1);
		paint.setTextSize(size);
		paint.measureText(text, 0, text.length());
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		double height = Math.ceil(fontMetrics.descent - fontMetrics.ascent);
		double width = paint.measureText(text, 0, text.length());
		Rect rect = new Rect();
		rect.set(0, 0, (int) width, (int) height);
		return rect;
	}

	static void showPreviousStock(PriceDetail detail) {
		// Switching is allowed only when there is more than one code and the index can still move.
		// It is also blocked while a price request is pending or a kline load is running
		// (requestHandler is set).
		if (detail.stockIds != null && detail.stockIds.length > 1 && detail.currentIndex > 0
				&& detail.dataManager.pendingRequest == null && detail.requestHandler == null) {
			// The code being left is handed to QuoteLoadTask, which runs on a new thread once the
			// request is sent.
			String previousCode = detail.stockPrice.name;
			// Pre-decrement moves the index before the read, e.g. index 2 reads stockIds[1].
			detail.stockPrice.name = detail.stockIds[--detail.currentIndex];
			detail.progressDialog.show();
			detail.dimWindow();
			// Request type, position and state are reset so the reused object starts as a fresh
			// price request.
			detail.stockPrice.requestType = MarketConfig.priceRequestType;
			detail.stockPrice.position = 0;
			detail.stockPrice.state = 0;
			detail.dataManager.requestExtendedResult(detail.stockPrice);
			new Thread(new QuoteLoadTask(detail, previousCode)).start();
		}
	}

	/**
	 * Mirror of showPreviousStock with the upper bound length - 1 and a pre-increment; the
	 * follow-up work goes to QuoteReloadTask.
	 */
	static void showNextStock(PriceDetail detail) {
		if (detail.stockIds != null && detail.stockIds.length > 1 && detail.currentIndex < detail.stockIds.length - 1
				&& detail.dataManager.pendingRequest == null && detail.requestHandler == null) {
			String previousCode = detail.stockPrice.name;
			detail.stockPrice.name = detail.stockIds[++detail.currentIndex];
			detail.progressDialog.show();
			detail.dimWindow();
			detail.stockPrice.requestType = MarketConfig.priceRequestType;
			detail.stockPrice.position = 0;
			detail.stockPrice.state = 0;
			detail.dataManager.requestExtendedResult(detail.stockPrice);
			new Thread(new QuoteReloadTask(detail, previousCode)).start();
		}
	}

	static void requestKline(PriceDetail detail) {
		// requestHandler is set before anything else, so the stock-switch guards stay blocked until
		// clearUpdateHandler runs.
		detail.requestHandler = new QuoteUpdateHandler(detail);
		detail.klineRequest = new BoardList();
		detail.klineRequest.name = detail.stockPrice.name;
		detail.klineRequest.count = 3;
		detail.klineRequest.offset = 1;
		detail.klineRequest.pageSize = 200;
		detail.klineRequest.state = 0;
		detail.dataManager.sendReport(detail.klineRequest);
		// The send above happens on the caller's thread; the load itself continues on a new
		// thread.
		new Thread(new KlineLoadTask(detail)).start();
	}

	/**
	 * Releasing requestHandler re-enables showPreviousStock and showNextStock.
	 */
	static void clearUpdateHandler(PriceDetail detail) {
		detail.requestHandler = null;
	}
	
	final String getStockLabel() {
		return QuoteService.formatCode(this.stockPrice.name);
	}


	/**
	 * Builds the title as "name[label]", e.g. name ABC and label X1 give "ABC[X1]". The payload is
	 * cast to QuoteSnapshot or IndexQuote depending on stockPrice.offset. For codes outside
	 * MarketConfig.indexCodes, it records "digits|name" in classNameMap, e.g. "2|ABC".
	 */
	final void refreshTitleBar() {
		String stockLabel = this.getStockLabel();
		if ((this.stockPrice.offset == 15064) || (this.stockPrice.offset == 15007)){
			this.stockName = ((QuoteSnapshot)this.stockPrice.payload).name;
			title = (new StringBuilder(String.valueOf(this.stockName))).append("[").append(stockLabel).append("]").toString();
			if(!(MarketConfig.indexCodes.contains(this.stockPrice.name))){
				MarketConfig.classNameMap.put(this.stockPrice.name, (new StringBuilder(String.valueOf(((QuoteSnapshot)this.stockPrice.payload).decimalDigits))).append("|").append(this.stockName).toString());
			}
		}else if(this.stockPrice.offset == 15008){
			this.stockName = ((IndexQuote)this.stockPrice.payload).name;
			title = (new StringBuilder(String.valueOf(this.stockName))).append("[").append(stockLabel).append("]").toString();
			if(!(MarketConfig.indexCodes.contains(this.stockPrice.name))){
				MarketConfig.classNameMap.put(this.stockPrice.name, new StringBuilder(String.valueOf(((IndexQuote)this.stockPrice.payload).decimalDigits)).append("|").append(this.stockName).toString());
			}
		}
		// When no name is available the title falls back to the bare "[label]" and stockName is
		// cleared.
		if ((title == null)||("".equals(title.trim()))){
			this.stockName = "";
			title = (new StringBuilder("[")).append(stockLabel).append("]").toString();
		}
		LinearLayout topLayout = ((LinearLayout)findViewById(MarketConfig.getResourceId(this.resources, "topLinearLayout", "id")));
		ToolBar topBarLayout;
		// Reuses the toolbar already in the top layout, so repeated calls do not stack toolbars.
		if (topLayout.getChildCount() == 0) {
			topBarLayout = new ToolBar(this, 0, null);
			topLayout.addView(topBarLayout);
		}else{
			topBarLayout = ((ToolBar)topLayout.getChildAt(0));
		}
		topBarLayout.setShowArrows(true);
		// Shown title is the built title, a dash, then the pricedetail_title string.
		topBarLayout.setTitle((new StringBuilder(String.valueOf(title))).append("-").append(this.resources.getString(MarketConfig.getResourceId(this.resources, "pricedetail_title", "string"))).toString());
		topBarLayout.setActionResId(MarketConfig.getResourceId(this.resources, "inquiry_text", "string"));
		topBarLayout.setListener(new InquiryClickListener(this));
		
		this.dataManager = HistoryDownloader.getInstance(0);
		
        //是否指数标志
        boolean isIndex = false;
        boolean isYahoo = false;
        boolean isUSStock = false;
		if(null != this.stockPrice){
			if(null != this.stockPrice.payload){
				if((this.stockPrice.payload) instanceof IndexQuote) {
					isIndex = true;
				}
			}
			isYahoo = "EHIFC".equals(stockPrice.name);
			// charAt(0) needs a non-empty name; codes starting with 'E' or 'e' take the blocking
			// branch below.
			isUSStock = ('E' == this.stockPrice.name.charAt(0) || 'e' == stockPrice.name.charAt(0));
		}
		
		// For non-index 'E' codes other than that literal, the request is sent and the caller
		// blocks up to 2000 ms; from onResume this wait runs on the UI thread.
		if(!isYahoo && isIndex==false && isUSStock==true){
			this.stockPrice.state = 0;
			MarketConfig.isRunning = false;
			this.dataManager.sendStackRequest(this.stockPrice);
			try {
				QuoteService.waitFor(this.stockPrice, 2000L);
			} catch (QueryTimeoutException e) {
				// A timeout is only printed; the subtitle then depends on whatever state was
				// reached.
				e.printStackTrace();
			}
			// pendingRequest is cleared either way, otherwise the switch guards would stay
			// blocked.
			dataManager.pendingRequest = null;
			if(this.stockPrice != null && this.stockPrice.state==1) {
				topBarLayout.setSubtitle(stockPrice.code);
			}else {
				topBarLayout.setSubtitle(null);
			}
			// State goes back to 0 so later requests with this object start clean.
			this.stockPrice.state = 0;
		}else if('N' == this.stockPrice.name.charAt(0)){
			topBarLayout.setSubtitle(resources.getString(MarketConfig.getResourceId(resources, "us_stock_tip_info", "string")));
		}else {
			topBarLayout.setSubtitle(null);
		}
	}
	
	final void dimWindow() {
		WindowManager.LayoutParams layoutParams = this.progressDialog.getWindow().getAttributes();
		layoutParams.dimAmount = 0.001F;
		this.progressDialog.getWindow().setAttributes(layoutParams);
		// With dimAmount 0.001 the window behind is dimmed almost
		// invisibly.
		this.progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	/**
	 * Rebuilds every chart series from timerGraphics.entries, one slot per point. An empty
	 * list yields zero-length arrays and leaves the sums at 0. maxVolume is reset here, so it
	 * reflects only these points.
	 */
	static void parseTrendData(PriceDetail detail) {
		int size = detail.timerGraphics.entries.size();
		detail.timeLabels = new String[size];
		detail.prices = new double[size];
		detail.averagePrices = new double[size];
		detail.volumes = new double[size];
		detail.lots = new int[size];
		detail.amounts = new double[size];
		double highestPrice = 0.0;
		double lowestPrice = Double.MAX_VALUE;
		detail.maxVolume = 0.0;
		detail.minVolume = Double.MAX_VALUE;
		detail.totalVolume = 0.0;
		// Band around the limits, e.g. upperLimit 11.0 and lowerLimit 9.0 allow averages between
		// 8.1 and 12.1.
		double upperBound = detail.upperLimit * 1.1;
		double lowerBound = detail.lowerLimit * 0.9;
		boolean averageInRange = true;
		double amountSum = 0.0;
		for (int index = 0; index < size; index++) {
			PriceBand point = (PriceBand) detail.timerGraphics.entries.get(index);
			detail.timeLabels[index] = String.valueOf(point.time);
			detail.prices[index] = point.price;
			if (highestPrice < point.price) {
				highestPrice = point.price;
			}
			if (lowestPrice > point.price) {
				lowestPrice = point.price;
			}
			if (detail.maxVolume < point.volume) {
				detail.maxVolume = point.volume;
			}
			if (detail.minVolume > point.volume) {
				detail.minVolume = point.volume;
			}
			detail.totalVolume += (double) point.volume;
			amountSum += (double) point.amount;
			// Running volume-weighted average, e.g. points (amount 1000, volume 100) then (2200,
			// 200) give 10.0 then 3200/300 ≈ 10.67. While totalVolume is still 0 the division
			// yields NaN, which fails both comparisons and so does not mark the line out of range.
			detail.averagePrices[index] = amountSum / detail.totalVolume;
			if (detail.averagePrices[index] > upperBound || detail.averagePrices[index] < lowerBound) {
				averageInRange = false;
			}
			detail.volumes[index] = point.volume;
			detail.lots[index] = point.tradeCount;
			detail.amounts[index] = point.amount;
		}
		// 均价超出范围时改用价格的累计平均
		if (!averageInRange) {
			double priceSum = 0.0;
			for (int index = 0; index < size; index++) {
				priceSum += (double) ((PriceBand) detail.timerGraphics.entries.get(index)).price;
				detail.averagePrices[index] = priceSum / (index + 1);
			}
		}
	}

	/**
	 * Copies a QuoteSnapshot payload into the activity's fields, then fills the depth table from
	 * it.
	 */
	static void parseStockQuote(PriceDetail detail) {
		QuoteSnapshot quote = (QuoteSnapshot) detail.stockPrice.payload;
		// 未授权时N开头的代码只保留代码和名称
		if (!MarketConfig.isLoaded && !MarketConfig.hasStatusCode() && quote.code.startsWith("N")) {
			QuoteSnapshot limited = new QuoteSnapshot();
			limited.code = quote.code;
			limited.name = quote.name;
			quote = limited;
		}
		detail.decimalDigits = quote.decimalDigits;
		detail.lastPrice = quote.lastPrice;
		detail.volumeText = ChangeFormatter.formatChange(quote.lastPrice, quote.basePrice, detail.decimalDigits);
		detail.priceText = ChangeFormatter.formatChangePercent(quote.lastPrice, quote.basePrice);
		detail.totalVolume = quote.totalVolume;
		detail.totalAmount = quote.totalAmount;
		detail.maxPrice = quote.maxPrice;
		detail.minPrice = quote.minPrice;
		detail.upperLimit = quote.upperLimit;
		detail.lowerLimit = quote.lowerLimit;
		detail.basePrice = quote.basePrice;
		detail.stockKind = quote.stockKind;
		detail.peRatio = quote.peRatio;
		// Fresh arrays every call, so levels not written below stay 0.
		detail.buyPrices = new double[10];
		detail.buyVolumes = new double[10];
		detail.buyOrders = new double[10];
		detail.sellPrices = new double[10];
		detail.sellVolumes = new double[10];
		detail.sellOrders = new double[10];
		// When showIndexes is off and lockLevel is 1, codes starting with 'A' or 'B' have all
		// price figures zeroed, with both changes formatted from 0.0, and keep only the first
		// depth level on each side.
		if (!MarketConfig.showIndexes && MarketConfig.lockLevel == 1
				&& (detail.stockPrice.name.charAt(0) == 'A' || detail.stockPrice.name.charAt(0) == 'B')) {
			detail.lastPrice = 0.0;
			detail.volumeText = ChangeFormatter.formatChange(0.0, 0.0, detail.decimalDigits);
			detail.priceText = ChangeFormatter.formatChangePercent(0.0, 0.0);
			detail.totalVolume = 0.0;
			detail.totalAmount = 0.0;
			detail.maxPrice = 0.0;
			detail.minPrice = 0.0;
			detail.upperLimit = 0.0;
			detail.lowerLimit = 0.0;
			detail.basePrice = 0.0;
			detail.highPrice = 0.0;
			detail.preClose = 0.0;
			detail.openPrice = 0.0;
			detail.buyPrices[0] = quote.buyPrice1;
			detail.buyVolumes[0] = quote.buyVolume1;
			detail.buyOrders[0] = quote.buyOrder1;
			detail.sellPrices[0] = quote.sellPrice1;
			detail.sellVolumes[0] = quote.sellVolume1;
			detail.sellOrders[0] = quote.sellOrder1;
		} else {
			detail.highPrice = quote.highPrice;
			detail.preClose = quote.preClose;
			detail.openPrice = quote.openPrice;
			detail.buyPrices[0] = quote.buyPrice1;
			detail.buyPrices[1] = quote.buyPrice2;
			detail.buyPrices[2] = quote.buyPrice3;
			detail.buyPrices[3] = quote.buyPrice4;
			detail.buyPrices[4] = quote.buyPrice5;
			detail.buyPrices[5] = quote.buyPrice6;
			detail.buyPrices[6] = quote.buyPrice7;
			detail.buyPrices[7] = quote.buyPrice8;
			detail.buyPrices[8] = quote.buyPrice9;
			detail.buyPrices[9] = quote.buyPrice10;
			detail.buyVolumes[0] = quote.buyVolume1;
			detail.buyVolumes[1] = quote.buyVolume2;
			detail.buyVolumes[2] = quote.buyVolume3;
			detail.buyVolumes[3] = quote.buyVolume4;
			detail.buyVolumes[4] = quote.buyVolume5;
			detail.buyVolumes[5] = quote.buyVolume6;
			detail.buyVolumes[6] = quote.buyVolume7;
			detail.buyVolumes[7] = quote.buyVolume8;
			detail.buyVolumes[8] = quote.buyVolume9;
			detail.buyVolumes[9] = quote.buyVolume10;
			detail.buyOrders[0] = quote.buyOrder1;
			detail.buyOrders[1] = quote.buyOrder2;
			detail.buyOrders[2] = quote.buyOrder3;
			detail.buyOrders[3] = quote.buyOrder4;
			detail.buyOrders[4] = quote.buyOrder5;
			detail.buyOrders[5] = quote.buyOrder6;
			detail.buyOrders[6] = quote.buyOrder7;
			detail.buyOrders[7] = quote.buyOrder8;
			detail.buyOrders[8] = quote.buyOrder9;
			detail.buyOrders[9] = quote.buyOrder10;
			detail.sellPrices[0] = quote.sellPrice1;
			detail.sellPrices[1] = quote.sellPrice2;
			detail.sellPrices[2] = quote.sellPrice3;
			detail.sellPrices[3] = quote.sellPrice4;
			detail.sellPrices[4] = quote.sellPrice5;
			detail.sellPrices[5] = quote.sellPrice6;
			detail.sellPrices[6] = quote.sellPrice7;
			detail.sellPrices[7] = quote.sellPrice8;
			detail.sellPrices[8] = quote.sellPrice9;
			detail.sellPrices[9] = quote.sellPrice10;
			detail.sellVolumes[0] = quote.sellVolume1;
			detail.sellVolumes[1] = quote.sellVolume2;
			detail.sellVolumes[2] = quote.sellVolume3;
			detail.sellVolumes[3] = quote.sellVolume4;
			detail.sellVolumes[4] = quote.sellVolume5;
			detail.sellVolumes[5] = quote.sellVolume6;
			detail.sellVolumes[6] = quote.sellVolume7;
			detail.sellVolumes[7] = quote.sellVolume8;
			detail.sellVolumes[8] = quote.sellVolume9;
			detail.sellVolumes[9] = quote.sellVolume10;
			detail.sellOrders[0] = quote.sellOrder1;
			detail.sellOrders[1] = quote.sellOrder2;
			detail.sellOrders[2] = quote.sellOrder3;
			detail.sellOrders[3] = quote.sellOrder4;
			detail.sellOrders[4] = quote.sellOrder5;
			detail.sellOrders[5] = quote.sellOrder6;
			detail.sellOrders[6] = quote.sellOrder7;
			detail.sellOrders[7] = quote.sellOrder8;
			detail.sellOrders[8] = quote.sellOrder9;
			detail.sellOrders[9] = quote.sellOrder10;
		}
	}

	/**
	 * Index payloads fill only this subset; maxPrice, minPrice, openPrice and the depth arrays
	 * keep whatever the previous quote left there.
	 */
	static void parseIndexQuote(PriceDetail detail) {
		IndexQuote quote = (IndexQuote) detail.stockPrice.payload;
		detail.decimalDigits = quote.decimalDigits;
		detail.lastPrice = quote.lastPrice;
		detail.volumeText = ChangeFormatter.formatChange(quote.lastPrice, quote.basePrice, detail.decimalDigits);
		detail.priceText = ChangeFormatter.formatChangePercent(quote.lastPrice, quote.basePrice);
		detail.totalVolume = quote.totalVolume;
		detail.totalAmount = quote.totalAmount;
		detail.upperLimit = quote.upperLimit;
		detail.lowerLimit = quote.lowerLimit;
		detail.basePrice = quote.basePrice;
		detail.marketFlag = quote.marketFlag;
		detail.stockSubKind = quote.stockSubKind;
		detail.stockFlag = quote.stockFlag;
		detail.highPrice = quote.highPrice;
		detail.preClose = quote.preClose;
	}

	public final ExtendedResult getStockPrice() {
		return this.stockPrice;
	}
	
	/**
	 * A null argument is ignored; postInvalidate lets this be called off the UI thread, but
	 * priceView must already exist from onResume.
	 */
	public final void setStockPrice(ExtendedResult stockPrice2) {
		if(null != stockPrice2) {
			stockPrice = stockPrice2;
			priceView.postInvalidate();
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    

        // requestWindowFeature must come before setContentView, which this activity calls later in
        // onResume.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        this.screenWidth = getWindowManager().getDefaultDisplay().getWidth(); 
        Resources localResources = getResources();

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(localResources.getString(MarketConfig.getResourceId(localResources, "progress_msg", "string")));
		progressDialog.setIndeterminate(true);
		progressDialog.setMax(100);
		progressDialog.incrementProgressBy(0x1e);
		progressDialog.incrementSecondaryProgressBy(50 + 20);
		// Back and other keys on the dialog go to DialogKeyListener instead of dismissing it.
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new DialogKeyListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu) {
        // A single placeholder item exists so the menu key triggers onMenuOpened.
        paramMenu.add("menu");
        return super.onCreateOptionsMenu(paramMenu);
    }
    @Override
	public boolean onMenuOpened(int featureId,Menu menu){  
		// The custom menuDialog is shown instead when it exists, and false is returned.
		if(menuDialog!=null){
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
		// Stops the periodic refresh; the timer cannot be restarted, so onResume creates a new
		// one.
		this.refreshTimer.cancel();
		active = false;
		// With numberMode 1 the downloader is detached from this activity and a request for the
		// current code is sent as the screen leaves.
		if(MarketConfig.numberMode == 1) {
			this.dataManager.activity = null;
			dataManager.requestStock(this.stockPrice.name, 0, 3);
		}
		super.onPause();
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning true keeps the options menu enabled, so the menu key keeps reaching
		// onMenuOpened.
		return true;
    }
    
	@Override
    public void onResume() {
    	Bundle bundle = getIntent().getExtras();

    	if(bundle != null){
    		stockIds = bundle.getStringArray("ids");
        	stockPrice = ((ExtendedResult) bundle.getSerializable("stockprice"));
        	timerGraphics = ((SearchPage) bundle.getSerializable("timergraphics"));
    	}

	   	// Linear search for the launched code; stockPrice must be non-null here since its name is
	   	// read unconditionally.
	   	if(stockIds != null) {
	    	for (int i=0; i<stockIds.length; i++) {
	    		if(stockIds[i].equals(stockPrice.name)) {
	    			currentIndex = i;
	    			
	    			break;
	        	}
	    	}
    	}
	   	
	   	// Records the code now on screen with QuoteService.
	   	QuoteService.setCurrentCode(stockPrice.name);

        this.resources = getResources();
        MarketConfig.applyLocale(resources);
        setContentView(MarketConfig.getResourceId(resources, "market_pricedetail", "layout"));
      
        final LinearLayout topLayout = ((LinearLayout)findViewById(MarketConfig.getResourceId(resources, "topLinearLayout", "id")));
        final LinearLayout bodyLayout = ((LinearLayout)findViewById(MarketConfig.getResourceId(resources, "bodyLinearLayout", "id")));
        final LinearLayout bottomLayout = ((LinearLayout)findViewById(MarketConfig.getResourceId(resources, "bottomLinearLayout", "id")));
       
        //调整屏幕布局
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        ((LinearLayout.LayoutParams)topLayout.getLayoutParams()).weight = 4.3F;
	        ((LinearLayout.LayoutParams)bodyLayout.getLayoutParams()).weight = 1.6F;
	        ((LinearLayout.LayoutParams)bottomLayout.getLayoutParams()).weight = 4.3F;
        } else {
        	((LinearLayout.LayoutParams)topLayout.getLayoutParams()).weight = 4.5F;
	        ((LinearLayout.LayoutParams)bodyLayout.getLayoutParams()).weight = 1.0F;
	        ((LinearLayout.LayoutParams)bottomLayout.getLayoutParams()).weight = 4.5F;
        }
       
        // Runs before the views are added and may block up to two seconds for 'E' codes.
        this.refreshTitleBar();
        
        this.textPaint = new TextView(this).getPaint();
        
        this.saleDetailLabels = this.resources.getTextArray(MarketConfig.getResourceId(this.resources, "sale_detail", "array"));
    	this.buyDetailLabels = this.resources.getTextArray(MarketConfig.getResourceId(this.resources, "buy_detail", "array"));
    	
    	// Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE, which uses the smaller sp12
    	// size.
    	if(resources.getConfiguration().orientation == 2) {
    		this.textSize = resources.getDimension(MarketConfig.getResourceId(resources, "sp12", "dimen"));
		} else {
			this.textSize = resources.getDimension(MarketConfig.getResourceId(resources, "sp15", "dimen"));
		}
    	
    	//设置价格表格的字号
        this.textPaint.setTextSize(this.textSize);
        // The width of the digit "2" stands in for every digit, and the cell size is derived from
        // it.
        this.digitWidth = (int)this.textPaint.measureText("2");
        Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics(); 
        // Example: top -18.2 and descent 4.1 give lineHeight 23; with digitWidth 9, cellWidth is
        // 23 + 4 = 27.
        this.lineHeight =  (int)Math.ceil(fontMetrics.descent - fontMetrics.top);
        this.halfDigitWidth = (this.digitWidth>>1);
        this.cellWidth = this.lineHeight + this.halfDigitWidth;
        
        final LinearLayout bottomBarLayout = (LinearLayout) findViewById(MarketConfig.getResourceId(resources, "bottomLinearLayout", "id"));
        ToolBar bottomToolBar = null;
        // The bar and menu are built only when the freshly inflated bottom layout has no child
        // yet.
        if (bottomBarLayout.getChildCount() == 0) {
        	bottomToolBar = new ToolBar(this, 1, null);
			bottomBarLayout.addView(bottomToolBar);
			
			
			bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_choice", "string"), 
					MarketConfig.getResourceId(resources, "menu_zixuan1", "drawable"), 
					MarketConfig.getResourceId(resources, "menu_zixuan2", "drawable")));
			bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_trend", "string"), 
					MarketConfig.getResourceId(resources, "menu_fenshi1", "drawable"), 
					MarketConfig.getResourceId(resources, "menu_fenshi2", "drawable")));
			bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_detail", "string"), 
					MarketConfig.getResourceId(resources, "menu_mingxi1", "drawable"), 
					MarketConfig.getResourceId(resources, "menu_mingxi2", "drawable")));
			bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "teletext_price_style", "string"), 
					MarketConfig.getResourceId(resources, "menu_fengge1", "drawable"), 
					MarketConfig.getResourceId(resources, "menu_fengge2", "drawable")));
			bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_refresh", "string"), 
					MarketConfig.getResourceId(resources, "menu_shuanxin1", "drawable"), 
					MarketConfig.getResourceId(resources, "menu_shuanxin2", "drawable")));
			bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_more", "string"), 
					MarketConfig.getResourceId(resources, "menu_caidan1", "drawable"), 
					MarketConfig.getResourceId(resources, "menu_caidan2", "drawable")));
			bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_back", "string"), 
					MarketConfig.getResourceId(resources, "menu_fanhui1", "drawable"), 
					MarketConfig.getResourceId(resources, "menu_fanhui2", "drawable")));
			
			bottomToolBar.setListener(new PriceDetailBottomMenuListener(this));
			
			ArrayList<MenuItemData> menuItems = new ArrayList<MenuItemData>();
			// Buy and sell entries exist only when lockScreenEnabled is set, so the positions of
			// the later entries shift by two without it.
			if(MarketConfig.lockScreenEnabled){
				menuItems.add(new MenuItemData(MarketConfig.getResourceId(this.resources, "menu_buy", "string"), MarketConfig.getResourceId(this.resources, "menu_mairu", "drawable"), -1));
				menuItems.add(new MenuItemData(MarketConfig.getResourceId(this.resources, "menu_sell", "string"), MarketConfig.getResourceId(this.resources, "menu_maichu", "drawable"), -1));
			}
			menuItems.add(new MenuItemData(MarketConfig.getResourceId(this.resources, "menu_kline", "string"), MarketConfig.getResourceId(this.resources, "menu_kxian", "drawable"), -1));
			menuItems.add(new MenuItemData(MarketConfig.getResourceId(this.resources, "menu_add", "string"), MarketConfig.getResourceId(this.resources, "menu_tianjia", "drawable"), -1));
			menuItems.add(new MenuItemData(MarketConfig.getResourceId(this.resources, "stock_news", "string"), MarketConfig.getResourceId(this.resources, "menu_xinxidilei", "drawable"), -1));
			menuItems.add(new MenuItemData(MarketConfig.getResourceId(this.resources, "system_label", "string"), MarketConfig.getResourceId(this.resources, "menu_shezhi", "drawable"), -1));
			menuItems.add(new MenuItemData(MarketConfig.getResourceId(this.resources, "menu_stock", "string"), MarketConfig.getResourceId(this.resources, "menu_geguziliao", "drawable"), -1));
			// One extra trailing entry is added when MarketConfig.isLoaded is set.
			if (MarketConfig.isLoaded) {
				menuItems.add(new MenuItemData(MarketConfig.getResourceId(resources, "menu_qq_price", "string"), 
						MarketConfig.getResourceId(resources, "menu_qq_price", "drawable"), 
						-1));
			}
			// The dialog returned by show() is kept in menuDialog so onMenuOpened can reopen it.
			menuDialog = new ToolBarMenuDialog(this, menuItems, new MenuItemListener(this)).show();
		}

	
        this.dataManager = HistoryDownloader.getInstance(0);

    	switchMenuLayout = (LinearLayout)this.findViewById(MarketConfig.getResourceId(resources, "switchMenu", "id"));
    	switchView = new PriceChartView(this, this);

    	//添加价格表格框
    	priceLayout = (LinearLayout)this.findViewById(MarketConfig.getResourceId(resources, "Price_LinearLayout", "id"));
		// The trend view is created with this activity and added to the price layout;
		// setStockPrice redraws it.
		priceView = new TrendView(this, this);
    	//布局中添加显示价格表格框
		priceLayout.addView(priceView);

        // Registers this screen with the base class before calling super.onResume.
        super.setCurrentActivity(this);
        
        
        super.onResume();
        // Ad visibility follows the current code; without a quote the ad image is hidden.
        if(stockPrice != null) {
        	updateAdVisibility(stockPrice.name);
        } else {
        	ImageView view = getAdImageView();
        	if (view != null) {
        		view.setVisibility(View.GONE);
        	}
        }

    	
    	//创建计时器
    	this.refreshTimer = new Timer(true);
    	// Daemon timer, so it does not keep the process alive; the first refresh runs after 30 s
    	// and then every 30 s until onPause cancels it.
    	this.refreshTimer.schedule(new PriceDetailRefreshTask(this), 30000, 30000);
	}
}
