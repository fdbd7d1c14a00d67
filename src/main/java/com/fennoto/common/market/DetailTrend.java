/*
 * An Android screen that shows an intraday price-and-volume chart for one security, with a quote
 * header, paging through a list of codes and a bottom toolbar. onResume is the entry point: it
 * reads the quote result, the time-series page and the code list from the intent extras, creates
 * the progress dialog, builds the toolbars and attaches a fresh DetailTrendView. Switching codes
 * shows the dialog, sends a request through the shared HistoryDownloader and starts a
 * DetailStockTask thread. parseQuoteSnapshot, parseIndexQuote and buildTrendData turn the results
 * into the arrays and axis range the view draws. All of this state lives in package-visible
 * fields, and onResume resets it, so every load method depends on onResume having run first.
 */
package com.fennoto.common.market;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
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
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

/**
 * 分时 主界面
 * 
 */
public class DetailTrend extends BaseActivity {
	/** 查询 */
	BoardList quoteRequest;
	/** 分时数据 */
	SearchPage timeGraphics;
	/** 股票ID */
	String[] stockIds;
	/**
	 * Set by refreshTitle from the payload's name, or to "" when no usable title can be built.
	 */
	String stockName;
	/** 股票返回结果 */
	ExtendedResult stockPrice;
	/** 加载进度对话框 */
	ProgressDialog progressDialog;
	/**
	 * 定时请求刷新
	 */
	private Timer refreshTimer;
	private boolean visible = true;
	/**
	 * pendingHandler is set to a DetailKlineHandler by loadKline and set back to null by
	 * clearPendingHandler.
	 */
	Handler refreshHandler, pendingHandler;
	/**
	 * 资源
	 */
	Resources resources;
	/** 文字画笔 */
	Paint labelPaint;
	/** 走势图容器 */
	LinearLayout trendContainer;
	int stateCode;
	boolean sensorResumed;
	/**
	 * Taken from HistoryDownloader.getInstance(0) in onResume and again in refreshTitle; every
	 * quote, report and stack request goes through it.
	 */
	HistoryDownloader quoteManager;

	/** 走势图视图 */
	DetailTrendView trendView;

	/** 数字与文字的宽度 */
	int digitWidth, saleTextWidth;
	/** 数字宽度的一半 */
	int halfDigitWidth;
	/** 价格小数位数 */
	int decimals = 3;
	/** 标题头 */
	String titleText;

	private DatabaseHelperUtil quoteListener = null;

	/** 价格、成交量、均价、成交额 */
	double[] prices = null, volumes = null, avgPrices = null, amounts = null;
	/** 成交笔数 */
	int[] tradeCounts = null, tradeDirections = null;
	/** 时间点 */
	int[] times = null;
	/** 首次加载 */
	boolean firstLoad = true;
	/** 更多菜单对话框 */
	Dialog moreMenuDialog;

	/** 已选择点索引 当前 */
	int selectedIndex = -1;
	int pageStart = 0;
	int pageOffset = 0;
	/** 总页数、涨、平、跌家数 */
	int pageCount, upCount, flatCount, downCount;

	/** 数据区 */
	double upperLimit = 0, lowerLimit = 0, basePrice = 0, highPrice = 0,
			lowPrice = Double.MAX_VALUE, limitUp = 0, lastPrice2 = 0,
			maxVolume = 0, minVolume = Double.MAX_VALUE, openPrice = 0,
			closePrice = 0;
	/** 屏幕宽度 */
	int screenWidth = 0;
	/** 交易状态 */
	int tradeStatus;
	int crosshairSide, screenHeight, touchDownY;
	int tickCount = 0, pointCount = 0;
	int lastTickIndex = 0, lastPointIndex = 0;
	/** 触控X值 */
	float touchX = 0.0f;
	/** 放大系数 */
	int zoomLevel = 1;
	/** 交易总分钟数 */
	int totalMinutes = 240;
	/** 滚动X 、Y 、 */
	int scrollX = 0, scrollY = 0, lastSelected = 0;
	/**
	 * latestPrice starts as the quote's basePrice, and buildTrendData replaces it with the page's
	 * ratio; when positive it becomes the centre of the vertical axis.
	 */
	double latestPrice = 0, trendScale, preClose;
	boolean showTrade = true, showDepth = true;
	/** 价格部分、成交量部分 */
	double[] priceLevels = new double[5], volumeLevels = new double[5],
			buyVolumes = new double[5], sellVolumes = new double[5];
	/** 换手率 平均价 */
	double turnover = 0, averageTurnover = 0;

	/**
	 * Filled by ChangeFormatter in the two parse methods; resetData sets changeText to "-" and
	 * onResume sets it to "0.00".
	 */
	String changeText = "", priceText = "";
	/** 文本高度、字体尺寸 */
	int textHeight = 0;
	float textSize = 0f;
	/** Loading状态 */
	boolean loading = false;
	/** 当前股票在列表中的索引 */
	int pageIndex = -1;
	/**
	 * Set true while a code switch is in flight and cleared only through clearBusy.
	 */
	boolean busy = false;
	Handler uiHandler = new DetailUiHandler(this);

	/**
	 * A zero upperLimit is the "no range yet" marker in buildTrendData: with an empty series it
	 * triggers the fallback ±10% band around a derived base price.
	 */
	void clearUpperLimit() {
		upperLimit = 0;
	}

	void clearLowerLimit() {
		lowerLimit = 0;
	}

	void clearBasePrice() {
		basePrice = 0;
	}

	/**
	 * 计算文字占用的区域
	 */
	static Rect measureText(String text, float size) {
		// The height is the font's descent minus its (negative) ascent, rounded up, so it covers
		// the full glyph box. The width is the measured advance cut to an int. The rect always
		// starts at the origin.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(size);
		paint.measureText(text, 0, text.length());
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		double height = Math.ceil(fontMetrics.descent - fontMetrics.ascent);
		double width = paint.measureText(text, 0, text.length());
		Rect rect = new Rect();
		rect.set(0, 0, (int) width, (int) height);
		return rect;
	}

	/**
	 * Resets offset and state so the request for the new code starts from scratch. The reply is
	 * picked up by the DetailStockTask worker thread. progressDialog must already exist, since
	 * onResume creates it.
	 */
	void loadStock(String stockId) {
		busy = true;
		progressDialog.show();
		dimWindow();
		stockPrice.name = stockId;
		stockPrice.offset = 0;
		stockPrice.state = 0;
		quoteManager.requestExtendedResult(stockPrice);
		new Thread(new DetailStockTask(this)).start();
	}

	/**
	 * 切换到列表中的上一只股票
	 */
	void showPreviousStock() {
		// With a single code there is nothing to page to, so nothing happens.
		if (stockIds != null && stockIds.length > 1) {
			// While the position is unknown (-1), the current code is found by name and the index
			// steps back one with wrap-around. For example, with 4 codes and the current one at 0,
			// (0+4-1)%4 = 3. If the name is not in the list, pageIndex stays -1 and nothing is
			// loaded.
			if (pageIndex < 0) {
				for (int i = 0; i < stockIds.length; i++) {
					if (stockIds[i].equals(stockPrice.name)) {
						pageIndex = (i + stockIds.length - 1) % stockIds.length;
						break;
					}
				}
			} else {
				// Adding the length before subtracting keeps the modulo non-negative: from index 0
				// of 4 codes this gives 3, not -1.
				pageIndex = (stockIds.length + pageIndex - 1) % stockIds.length;
			}
			if (pageIndex >= 0) {
				busy = true;
				progressDialog.show();
				dimWindow();
				// The same request sequence as loadStock, run for the code at the new index.
				stockPrice.name = stockIds[pageIndex];
				stockPrice.offset = 0;
				stockPrice.state = 0;
				quoteManager.requestExtendedResult(stockPrice);
				new Thread(new DetailStockTask(this)).start();
			}
		}
	}

	/**
	 * 切换到列表中的下一只股票
	 */
	void showNextStock() {
		if (stockIds != null && stockIds.length > 1) {
			if (pageIndex < 0) {
				for (int i = 0; i < stockIds.length; i++) {
					if (stockIds[i].equals(stockPrice.name)) {
						// The index is advanced by hand and the loop breaks at once, so the last
						// code wraps to the first: at position 3 of 4, i becomes 4 and 4 % 4 = 0.
						i++;
						pageIndex = i % stockIds.length;
						break;
					}
				}
			} else {
				pageIndex = (pageIndex + 1) % stockIds.length;
			}
			if (pageIndex >= 0) {
				busy = true;
				progressDialog.show();
				dimWindow();
				stockPrice.name = stockIds[pageIndex];
				stockPrice.offset = 0;
				stockPrice.state = 0;
				quoteManager.requestExtendedResult(stockPrice);
				new Thread(new DetailStockTask(this)).start();
			}
		}
	}

	/**
	 * Sends a report request for the current code with the fixed count, offset and page size
	 * shown. DetailKlineTask waits for it on a new thread and hands the result to the newly
	 * installed DetailKlineHandler.
	 */
	void loadKline() {
		pendingHandler = new DetailKlineHandler(this);
		quoteRequest = new BoardList();
		quoteRequest.name = stockPrice.name;
		quoteRequest.count = 3;
		quoteRequest.offset = 1;
		quoteRequest.pageSize = 200;
		quoteRequest.state = 0;
		quoteManager.sendReport(quoteRequest);
		new Thread(new DetailKlineTask(this)).start();
	}

	void clearPendingHandler() {
		pendingHandler = null;
	}

	void clearBusy() {
		busy = false;
	}

	/**
	 * The offset code on the result selects the payload type: 15064 or 15007 means a QuoteSnapshot
	 * and 15008 means an IndexQuote. The title is "name[formatted code]". For codes that are not
	 * in indexCodes, "decimalDigits|name" is cached in MarketConfig.classNameMap.
	 */
	final void refreshTitle() {
		titleText = null;
		String zqdm = QuoteService.formatCode(stockPrice.name);
		if (stockPrice.offset == 15064 || stockPrice.offset == 15007) {
			stockName = ((QuoteSnapshot) stockPrice.payload).name;
			titleText = stockName + "[" + zqdm + "]";
			if (!MarketConfig.indexCodes.contains(stockPrice.name)) {
				MarketConfig.classNameMap.put(stockPrice.name,
						((QuoteSnapshot) stockPrice.payload).decimalDigits + "|"
								+ ((QuoteSnapshot) stockPrice.payload).name);
			}
		} else if (stockPrice.offset == 15008) {
			stockName = ((IndexQuote) stockPrice.payload).name;
			titleText = stockName + "[" + zqdm + "]";
			if (!MarketConfig.indexCodes.contains(stockPrice.name)) {
				MarketConfig.classNameMap.put(stockPrice.name,
						((IndexQuote) stockPrice.payload).decimalDigits + "|" + stockName);
			}
		}
		// No matching payload type, or a blank name, leaves only the bracketed code as the title.
		if (titleText == null || "".equals(titleText.trim())) {
			stockName = "";
			titleText = "[" + zqdm + "]";
		}
		LinearLayout layout = (LinearLayout) findViewById(MarketConfig.getResourceId(
				resources, "topLinearLayout", "id"));
		// Child 0 is the top ToolBar that onResume adds before it calls this method; the final
		// title has the localized "timetrend_title" string appended after a dash.
		ToolBar toolBar = (ToolBar) layout.getChildAt(0);
		if (toolBar != null) {
			toolBar.setTitle(titleText
					+ "-"
					+ resources.getString(MarketConfig.getResourceId(resources,
							"timetrend_title", "string")));
			quoteManager = HistoryDownloader
					.getInstance(0);
			if (stockPrice != null) {
				boolean index = stockPrice.payload != null
						&& stockPrice.payload instanceof IndexQuote;
				boolean ehifc = "EHIFC".equals(stockPrice.name);

				boolean em = 'E' == stockPrice.name.charAt(0)
						|| 'e' == stockPrice.name.charAt(0);

				// Only for codes starting with 'E' or 'e' that are neither the literal "EHIFC" nor
				// an index: a stack request is sent and waited on synchronously, blocking the
				// calling thread for up to 2000 ms.
				if (!ehifc && !index && em) {
					// 同步请求一次行情，最多等待2秒
					stockPrice.state = 0;
					quoteManager.sendStackRequest(stockPrice);
					try {
						QuoteService.waitFor(stockPrice, 2000L);
					} catch (QueryTimeoutException e1) {

						// A timeout is only logged; state then stays below 1, so the subtitle is
						// cleared below.
						e1.printStackTrace();
					}

					// Clearing pendingRequest matters to buildTrendData, which rebuilds its arrays
					// only when pendingRequest is null or no arrays exist yet.
					quoteManager.pendingRequest = null;
					// State 1 means a reply arrived, and its code field is shown as the subtitle.
					if (stockPrice != null && stockPrice.state == 1) {
						toolBar.setSubtitle(stockPrice.code);
					} else {
						toolBar.setSubtitle(null);
					}
					// Puts state back to 0, the same starting value that loadStock and the page
					// switches set before a request.
					stockPrice.state = 0;
				} else if ('N' == stockPrice.name.charAt(0)) {
					toolBar.setSubtitle(resources.getString(MarketConfig.getResourceId(
							resources, "us_stock_tip_info", "string")));
				} else {
					toolBar.setSubtitle(null);
				}
			}
		}
	}
	/**
	 * 设置遮罩
	 */
	final void dimWindow() {

		// A dim amount of 0.001 together with FLAG_DIM_BEHIND keeps the content behind the
		// progress dialog almost fully visible while the dialog is shown.
		WindowManager.LayoutParams lp = progressDialog.getWindow()
				.getAttributes();
		lp.dimAmount = 0.001f;
		progressDialog.getWindow().setAttributes(lp);
		progressDialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);

	}

	void parseQuoteSnapshot() {
		System.out.println("~~~~~~~~~~~~~~~~33333333333333333333~~~~~~~~~~~~~~~~~~~~~");
		// The payload must be a QuoteSnapshot, or the cast throws. decimals sets the precision
		// used by formatChange here and by the cached title data.
		QuoteSnapshot quote = (QuoteSnapshot) stockPrice.payload;
		decimals = quote.decimalDigits;
		lastPrice2 = quote.lastPrice;
		priceText = ChangeFormatter.formatChange(quote.lastPrice, quote.basePrice, decimals);
		changeText = ChangeFormatter.formatChangePercent(quote.lastPrice, quote.basePrice);
		openPrice = quote.openPrice;
		closePrice = quote.closePrice;
		turnover = quote.turnover;
		averageTurnover = quote.averageTurnover;
		highPrice = quote.highPrice;
		lowPrice = quote.lowPrice;
		latestPrice = quote.basePrice;
		// The five book levels map in order, level1 to index 0 through level5 to index 4, for the
		// price, volume, buy and sell arrays.
		priceLevels[0] = quote.priceLevel1;
		priceLevels[1] = quote.priceLevel2;
		priceLevels[2] = quote.priceLevel3;
		priceLevels[3] = quote.priceLevel4;
		priceLevels[4] = quote.priceLevel5;
		volumeLevels[0] = quote.volumeLevel1;
		volumeLevels[1] = quote.volumeLevel2;
		volumeLevels[2] = quote.volumeLevel3;
		volumeLevels[3] = quote.volumeLevel4;
		volumeLevels[4] = quote.volumeLevel5;
		buyVolumes[0] = quote.buyVolume1;
		buyVolumes[1] = quote.buyVolume2;
		buyVolumes[2] = quote.buyVolume3;
		buyVolumes[3] = quote.buyVolume4;
		buyVolumes[4] = quote.buyVolume5;
		sellVolumes[0] = quote.sellVolume1;
		sellVolumes[1] = quote.sellVolume2;
		sellVolumes[2] = quote.sellVolume3;
		sellVolumes[3] = quote.sellVolume4;
		sellVolumes[4] = quote.sellVolume5;
		limitUp = quote.limitUp;
		tradeStatus = quote.tradeStatus;
		preClose = quote.preClose;
		trendScale = quote.trendScale;
	}

	void parseIndexQuote() {
		// Handles the index payload: instead of order-book levels it copies the up, flat and down
		// counts, and it leaves the depth arrays as they were.
		IndexQuote quote = (IndexQuote) stockPrice.payload;
		decimals = quote.decimalDigits;
		lastPrice2 = quote.lastPrice;
		priceText = ChangeFormatter.formatChange(quote.lastPrice, quote.basePrice, decimals);
		changeText = ChangeFormatter.formatChangePercent(quote.lastPrice, quote.basePrice);
		openPrice = quote.openPrice;
		closePrice = quote.closePrice;
		highPrice = quote.highPrice;
		lowPrice = quote.lowPrice;
		latestPrice = quote.basePrice;
		upCount = quote.upCount;
		flatCount = quote.flatCount;
		downCount = quote.downCount;
		limitUp = quote.limitUp;
		preClose = quote.preClose;
	}

	void resetPageStart() {
		pageStart = 0;
	}

	/**
	 * 由分时数据计算价格、均价、成交量及纵轴范围
	 */
	void buildTrendData() {
		// Rebuilds every series array at the page's size. If a request is still pending and arrays
		// already exist, the old arrays are kept unchanged.
		int size = timeGraphics.entries.size();
		if (quoteManager.pendingRequest == null || times == null) {
			latestPrice = timeGraphics.ratio;
			times = new int[size];
			prices = new double[size];
			avgPrices = new double[size];
			volumes = new double[size];
			tradeCounts = new int[size];
			tradeDirections = new int[size];
			amounts = new double[size];
			minVolume = Double.MAX_VALUE;
			// The band used to check the running average is 10% beyond the quote's high and low.
			// For example, a high of 10.00 and a low of 9.00 give 8.10 to 11.00.
			double maxAvg = 1.1 * highPrice;
			double minAvg = 0.9 * lowPrice;
			double totalVolume = 0;
			double minPrice = Double.MAX_VALUE;
			boolean avgInRange = true;
			double totalAmount = 0;
			double maxPrice = 0;
			for (int i = 0; i < size; i++) {
				PriceBand point = (PriceBand) timeGraphics.entries.get(i);
				times[i] = point.time;
				prices[i] = point.price;
				if (maxPrice < point.price) {
					maxPrice = point.price;
				}
				if (minPrice > point.price) {
					minPrice = point.price;
				}
				// maxVolume is not reset in this method, so it keeps the largest volume seen since
				// resetData or onResume last zeroed it.
				if (maxVolume < point.volume) {
					maxVolume = point.volume;
				}
				if (minVolume > point.volume) {
					minVolume = point.volume;
				}
				totalVolume += point.volume;
				totalAmount += point.amount;
				// This is a cumulative volume-weighted average. For example, amounts 1000+2000
				// over volumes 100+200 give 10.0. Until both totals are non-zero, the point's own
				// price is used.
				if (totalAmount != 0 && totalVolume != 0) {
					avgPrices[i] = totalAmount / totalVolume;
				} else {
					avgPrices[i] = point.price;
				}
				// One out-of-band average flags the whole series.
				if (avgPrices[i] > maxAvg || avgPrices[i] < minAvg) {
					avgInRange = false;
				}
				volumes[i] = point.volume;
				tradeCounts[i] = point.tradeCount;
				tradeDirections[i] = point.direction;
				amounts[i] = point.amount;
			}
			// 均价超出合理范围时改用价格的算术平均
			if (!avgInRange) {
				double priceSum = 0;
				for (int i = 0; i < size; i++) {
					priceSum += ((PriceBand) timeGraphics.entries.get(i)).price;
					avgPrices[i] = priceSum / (i + 1);
				}
			}
			if (size > 0) {
				// The axis centre is latestPrice when positive, otherwise the midpoint of the
				// series' price range.
				if (latestPrice > 0) {
					basePrice = latestPrice;
				} else {
					basePrice = (maxPrice + minPrice) / 2.0;
				}
				// The range is made symmetric using the larger distance from the centre. For
				// example, with base 10, max 10.6 and min 9.8, the distances are 0.6 and 0.2, so
				// the axis runs from 9.4 to 10.6.
				double upper = Math.abs(maxPrice - basePrice);
				double lower = Math.abs(basePrice - minPrice);
				if (upper > lower) {
					upperLimit = basePrice + upper;
					lowerLimit = basePrice - upper;
				} else {
					upperLimit = basePrice + lower;
					lowerLimit = basePrice - lower;
				}
			} else {
				minVolume = 0;
			}
			// Still no range: the base falls back to latestPrice, then lastPrice2, then the first
			// positive book price, and the axis spans ±10% of that base.
			if (upperLimit == 0) {
				basePrice = latestPrice;
				if (basePrice == 0) {
					basePrice = lastPrice2;
					if (basePrice == 0 && basePrice == 0) {
						for (int i = 0; i < priceLevels.length; i++) {
							if (priceLevels[i] > 0) {
								basePrice = priceLevels[i];
								break;
							}
						}
						if (basePrice == 0) {
							basePrice = 0;
						}
					}
				}
				upperLimit = basePrice * 1.1;
				lowerLimit = basePrice * 0.9;
			}
			// A flat range, such as all prices equal to the base, is widened to ±1%: base 10 gives
			// 9.9 to 10.1. With a zero base, both limits stay 0.
			if (upperLimit == lowerLimit) {
				upperLimit = basePrice * 1.01;
				lowerLimit = basePrice * 0.99;
			}
			if (maxVolume == 0) {
				maxVolume = 0;
			}
		}
	}

	/**
	 * 清理数据 避免数据显示错误
	 */
	public final void resetData() {
		// Only the page and these header values are cleared; the series arrays and axis limits
		// keep their contents until the next buildTrendData or onResume.
		timeGraphics = new SearchPage();
		maxVolume = 0;
		lastPrice2 = 0;
		latestPrice = 0;
		changeText = "-";
		openPrice = 0;
	}

	/**
	 * @param timeGraphics
	 *            the timergraphics to set
	 */
	public final void setTimeGraphics(SearchPage timeGraphics) {
		// A null page is ignored and the old one is kept. postInvalidate lets worker threads
		// request a redraw without touching the view directly.
		if (timeGraphics != null) {
			this.timeGraphics = timeGraphics;
			trendView.postInvalidate();
		}
	}

	/**
	 * @param stockPrice
	 *            the stockPrice to set
	 */
	public final void setStockPrice(ExtendedResult stockPrice) {
		if (stockPrice != null) {
			this.stockPrice = stockPrice;
			trendView.postInvalidate();
		}
	}

	/**
	 * @return the stockPrice
	 */
	public final ExtendedResult getStockPrice() {
		return stockPrice;
	}

	/**
	 * @return the timergraphics
	 */
	public final SearchPage getTimeGraphics() {
		return timeGraphics;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, and the locale is applied
		// before the layout is looked up by name.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		resources = getResources();
		MarketConfig.applyLocale(resources);
		// 主体空间布局
		setContentView(MarketConfig.getResourceId(resources, "market_detailtrend",
				"layout"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single placeholder item lets the menu key fire onMenuOpened, which shows the custom
		// dialog instead and returns false so the system menu never appears.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (moreMenuDialog != null) {
			moreMenuDialog.show();
		}
		return false;
	}

	@Override
	protected void onPause() {
		if (refreshTimer != null) {
			// A cancelled Timer cannot be rescheduled, which is why onResume always creates a new
			// one.
			refreshTimer.cancel();
		}
		sensorResumed = false;
		// In number mode 1, the downloader is detached from this activity and a request for the
		// current code is sent with the fixed arguments 0 and 1.
		if (MarketConfig.numberMode == 1) {
			this.quoteManager.activity = null;
			this.quoteManager.requestStock(stockPrice.name, 0, 1);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 重置分時數據
		upperLimit = 0;
		lowerLimit = 0;
		basePrice = 0;
		highPrice = 0;
		lowPrice = Double.MAX_VALUE;
		limitUp = 0;
		lastPrice2 = 0;
		maxVolume = 0;
		minVolume = Double.MAX_VALUE;
		openPrice = 0;
		closePrice = 0;
		priceLevels = new double[5];
		volumeLevels = new double[5];
		buyVolumes = new double[5];
		sellVolumes = new double[5];
		changeText = "0.00";
		quoteManager = HistoryDownloader
				.getInstance(0);

		LinearLayout layout = (LinearLayout) this
				.findViewById(MarketConfig.getResourceId(resources, "topLinearLayout",
						"id"));
		LinearLayout layout1 = (LinearLayout) this
				.findViewById(MarketConfig.getResourceId(resources, "bodyLinearLayout",
						"id"));
		LinearLayout layout2 = (LinearLayout) this
				.findViewById(MarketConfig.getResourceId(resources, "bottomLinearLayout",
						"id"));
		// Landscape uses layout weights 4.3/1.6/4.3 for the top, body and bottom layouts; portrait
		// uses 4.5/1.0/4.5.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) layout
					.getLayoutParams();
			lp.weight = 4.3f;
			android.widget.LinearLayout.LayoutParams lp1 = (android.widget.LinearLayout.LayoutParams) layout1
					.getLayoutParams();
			lp1.weight = 1.6f;
			android.widget.LinearLayout.LayoutParams lp2 = (android.widget.LinearLayout.LayoutParams) layout2
					.getLayoutParams();
			lp2.weight = 4.3f;
		} else {
			android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) layout
					.getLayoutParams();
			lp.weight = 4.5f;
			android.widget.LinearLayout.LayoutParams lp1 = (android.widget.LinearLayout.LayoutParams) layout1
					.getLayoutParams();
			lp1.weight = 1.0f;
			android.widget.LinearLayout.LayoutParams lp2 = (android.widget.LinearLayout.LayoutParams) layout2
					.getLayoutParams();
			lp2.weight = 4.5f;
		}

		if (this.getIntent().getExtras() != null) {
			stockIds = this.getIntent().getExtras().getStringArray("ids");
			stockPrice = (ExtendedResult) this.getIntent().getExtras()
					.getSerializable("stockprice");
			timeGraphics = (SearchPage) this.getIntent().getExtras()
					.getSerializable("timergraphics");
			boolean isSensorResume = this.getIntent().getExtras()
					.getBoolean("isSensorResume");
			Class mClass = (Class<?>) this.getIntent().getExtras()
					.getSerializable("prevClass");
			// On a sensor resume, the newest entry is popped from BaseActivity's activity stack.
			if (isSensorResume) {
				List activityStack = BaseActivity.getActivityStack();
				activityStack.remove(activityStack.size() - 1);
			}
			// When the screen mode is 1, the same code list, quote and page are forwarded to the
			// class passed as prevClass, and the method returns before any views are built.
			if (isSensorResume && QuoteService.getScreenMode(this) == 1) {

				Intent intent = new Intent();
				intent.setClass(this, mClass);
				Bundle b = new Bundle();
				b.putSerializable("stockprice", stockPrice);
				b.putSerializable("timergraphics", timeGraphics);
				b.putStringArray("ids", stockIds);
				intent.putExtras(b);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				return;
			} 
		} else {
			stockIds = null;
			stockPrice = null;
			timeGraphics = null;
		}

		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		QuoteService.subscribe(stockPrice.name);
		Resources res = getResources();

		// Created on every resume; loadStock, the page switches and dimWindow all use it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(res.getString(MarketConfig.getResourceId(res,
				"progress_msg", "string")));
		progressDialog.setIndeterminate(true);
		progressDialog.setMax(100);
		progressDialog.incrementProgressBy(30);
		progressDialog.incrementSecondaryProgressBy(70);
		progressDialog.setCancelable(false);
		progressDialog
				.setOnKeyListener(new DetailKeyListener(this));

		// 按交易时段(起止时间 HHmmss 成对出现)累计交易分钟数
		totalMinutes = 0;
		// One Calendar is reused and only its hour, minute and second change, so the date and
		// milliseconds cancel out in the difference.
		Calendar cal = Calendar.getInstance();
		if (timeGraphics.indices != null) {
			int startTime, endTime;
			for (int i = 0; i < timeGraphics.indices.length; i++) {
				startTime = timeGraphics.indices[i];
				cal.set(Calendar.HOUR_OF_DAY, startTime / 10000);
				cal.set(Calendar.MINUTE, startTime % 10000 / 100);
				cal.set(Calendar.SECOND, startTime % 10000 % 100);
				long startMinute = cal.getTimeInMillis();

				// Steps inside the loop to read the end time; the loop's own increment then moves
				// to the next pair's start.
				i++;

				endTime = timeGraphics.indices[i];
				cal.set(Calendar.HOUR_OF_DAY, endTime / 10000);
				cal.set(Calendar.MINUTE, endTime % 10000 / 100);
				cal.set(Calendar.SECOND, endTime % 10000 % 100);
				long endMinute = cal.getTimeInMillis();
				totalMinutes += (int) (endMinute - startMinute) / 60000 + 1;
			}
		}
		ToolBar topBar = new ToolBar(this, 0, null);
		topBar.setTitleResId(MarketConfig.getResourceId(resources, "app_name",
				"string"));
		topBar.setShowArrows(true);
		topBar.setActionResId(MarketConfig.getResourceId(resources,
				"inquiry_text", "string"));
		topBar.setListener(new DetailInquiryListener(this));
		LinearLayout topLinearLayout = (LinearLayout) findViewById(MarketConfig.getResourceId(resources, "topLinearLayout", "id"));
		// The top bar is added only to an empty layout, so repeated resumes do not stack toolbars.
		if (topLinearLayout.getChildCount() == 0) {
			topLinearLayout.addView(topBar);
		}
		// Must come after the toolbar is attached, because refreshTitle reads child 0 of the top
		// layout.
		refreshTitle();

		TextView textView = new TextView(this);
		Paint paint = textView.getPaint();
		// The paint of a throwaway TextView serves as the label paint; its size is set further
		// below.
		labelPaint = paint;

		LinearLayout linearLayout = (LinearLayout) findViewById(MarketConfig.getResourceId(resources, "DetailTrend_LinearLayout", "id"));
		trendContainer = linearLayout;
		// Clears the previous chart so that only the DetailTrendView created below is attached.
		linearLayout.removeAllViews();

		LinearLayout linearLayout1 = (LinearLayout) findViewById(MarketConfig.getResourceId(resources, "bottomLinearLayout", "id"));
		// The bottom bar and the "more" dialog are built only once; later resumes keep the
		// existing moreMenuDialog.
		if (linearLayout1.getChildCount() == 0) {

			ToolBar pbl = new ToolBar(this, 1, null);
			linearLayout1.addView(pbl);
			pbl.addItem(new MenuItemData(MarketConfig.getResourceId(resources,
					"bottom_choice", "string"), MarketConfig.getResourceId(resources,
					"menu_zixuan1", "drawable"), MarketConfig.getResourceId(resources,
					"menu_zixuan2", "drawable")));
			pbl.addItem(new MenuItemData(MarketConfig.getResourceId(resources,
					"menu_kline", "string"), MarketConfig.getResourceId(resources, "menu_kxian1",
					"drawable"), MarketConfig.getResourceId(resources, "menu_kxian2", "drawable")));
			pbl.addItem(new MenuItemData(MarketConfig.getResourceId(resources,
					"bottom_price", "string"), MarketConfig.getResourceId(resources,
					"menu_baojia1", "drawable"), MarketConfig.getResourceId(resources,
					"menu_baojia2", "drawable")));
			pbl.addItem(new MenuItemData(MarketConfig.getResourceId(resources,
					"bottom_refresh", "string"), MarketConfig.getResourceId(resources,
					"menu_shuanxin1", "drawable"), MarketConfig.getResourceId(resources,
					"menu_shuanxin2", "drawable")));
			pbl.addItem(new MenuItemData(MarketConfig.getResourceId(resources,
					"bottom_more", "string"), MarketConfig.getResourceId(resources,
					"menu_caidan1", "drawable"), MarketConfig.getResourceId(resources,
					"menu_caidan2", "drawable")));
			pbl.addItem(new MenuItemData(MarketConfig.getResourceId(resources,
					"bottom_back", "string"), MarketConfig.getResourceId(resources,
					"menu_fanhui1", "drawable"), MarketConfig.getResourceId(resources,
					"menu_fanhui2", "drawable")));
			pbl.setListener(new DetailBottomBarListener(this));
			ArrayList<MenuItemData> subItems = new ArrayList<MenuItemData>();
			// 打开交易功能开关
			if (MarketConfig.lockScreenEnabled) {
				// 加入买入事件
				subItems.add(new MenuItemData(MarketConfig.getResourceId(resources, "menu_buy", "string"), MarketConfig.getResourceId(resources,
						"menu_mairu", "drawable"), -1));
				// 加入卖出事件
				subItems.add(new MenuItemData(MarketConfig.getResourceId(resources, "menu_sell", "string"), MarketConfig.getResourceId(resources,
						"menu_maichu", "drawable"), -1));
			}

			// 加入添加事件
			subItems.add(new MenuItemData(MarketConfig.getResourceId(
					resources, "menu_add", "string"), MarketConfig.getResourceId(resources,
					"menu_tianjia", "drawable"), -1));
			// 加入详细事件
			subItems.add(new MenuItemData(MarketConfig.getResourceId(
					resources, "menu_detail", "string"), MarketConfig.getResourceId(resources,
					"menu_mingxi", "drawable"), -1));

			subItems.add(new MenuItemData(MarketConfig.getResourceId(
					resources, "stock_news", "string"), MarketConfig.getResourceId(resources,
					"menu_xinxidilei", "drawable"), -1));
			// 加入设置事件
			subItems.add(new MenuItemData(MarketConfig.getResourceId(
					resources, "system_label", "string"), MarketConfig.getResourceId(resources,
					"menu_shezhi", "drawable"), -1));

			// 加入个股资料事件
			subItems.add(new MenuItemData(MarketConfig.getResourceId(
					resources, "menu_stock", "string"), MarketConfig.getResourceId(resources,
					"menu_geguziliao", "drawable"), -1));

			// 添加QQ推荐功能
			if (MarketConfig.webQuoteEnabled) {
				subItems.add(new MenuItemData(MarketConfig.getResourceId(resources, "menu_qq_price", "string"), MarketConfig.getResourceId(resources, "menu_qq_price", "drawable"), -1));
			}
			// show() returns the dialog, and that dialog is kept so onMenuOpened can show it
			// again.
			moreMenuDialog = new ToolBarMenuDialog(this, subItems,
					new DetailMoreMenuListener(this)).show();

		}

		// 设置信息区域
		if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Labels use the sp12 dimension in landscape and sp15 in portrait.
			textSize = resources.getDimension(MarketConfig.getResourceId(resources,
					"sp12", "dimen"));
		} else {
			textSize = resources.getDimension(MarketConfig.getResourceId(resources,
					"sp15", "dimen"));
		}
		paint.setTextSize(textSize);
		// The width of the digit "2" serves as the unit digit width, and saleTextWidth is the
		// width of only the first character of the sale_text string.
		digitWidth = (int) paint.measureText("2");
		saleTextWidth = (int) paint.measureText(resources.getString(
				MarketConfig.getResourceId(resources, "sale_text", "string"))
				.substring(0, 1));

		Paint.FontMetrics fm = paint.getFontMetrics();
		// Unlike measureText, this height runs from the font's top line rather than its ascent, so
		// it includes the extra space above the glyphs.
		textHeight = (int) Math.ceil(fm.descent - fm.top);
		// A right shift halves the width, rounding down: 13 gives 6.
		halfDigitWidth = digitWidth >> 1;

		MarketConfig.lastTouch[0] = 0;
		MarketConfig.lastTouch[1] = 0;

		// Built last, after every size and label value above is set.
		trendView = new DetailTrendView(this, this);
		trendContainer.addView(trendView);
		super.setCurrentActivity(this);
		ActivityStats.record(this);
		ActivityLifecycleHelper.register(this);
		
		if(stockPrice != null){
			updateAdVisibility(stockPrice.name);
		}else{
			ImageView adImageView = getAdImageView();
			if (adImageView != null) {
				adImageView.setVisibility(View.GONE);
			}
		}
		
		// A daemon timer, so its thread does not keep the process alive.
		refreshTimer = new Timer(true);

		// 美股行情每30秒自动刷新
		if (stockPrice != null && 'N' == stockPrice.name.charAt(0)) {
			// The first refresh runs 30 s after resume and then every 30 s, only for codes
			// starting with 'N'.
			refreshTimer.schedule(new DetailRefreshTimerTask(this), 30000,
					30000);
		}
	}


}
