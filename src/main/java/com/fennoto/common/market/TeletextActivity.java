/*
 * Shows a quote screen for one market code: a price table and a PriceView on top, and below them a
 * broker queue, a trades view, a clock or a blank panel, chosen in onResume from the intent's
 * stockprice extra and the flags updateFlags derives from it. onResume reads the code, builds the
 * popup menu and the bottom panel, then starts a DetailLoadThread through requestDetail, or a
 * QuoteLoadThread through loadTradeData when screenType is 2. New data enters through
 * setStockPrice, addTrade and onTickData, and static helpers such as updatePriceViews and
 * toggleFullView take the activity as an argument and change its views. stockPrice is the state
 * nearly every method reads, and cancelRequests must run while it still names the old code, which
 * is why showPreviousStock and showNextStock call it before switching. onPause stops the clock
 * timer and cancels requests, and onResume rebuilds the bottom panel from scratch each time.
 */
package com.fennoto.common.market;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennoto.common.common.component.BrokerQueueView;
import com.fennoto.common.common.component.DisplayMode;
import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.OrderSide;
import com.fennoto.common.common.component.PriceView;
import com.fennoto.common.common.component.ProgressDialogHelper;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMenuDialog;
import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.common.util.ChangeFormatter;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.data.BoardList;
import com.fennoto.common.market.data.ChartSeries;
import com.fennoto.common.market.data.CodeList;
import com.fennoto.common.market.data.ExtendedResult;
import com.fennoto.common.market.data.IndexQuote;
import com.fennoto.common.market.data.PriceQuote;
import com.fennoto.common.market.data.QuoteSnapshot;
import com.fennoto.common.market.data.SearchPage;
import com.fennoto.common.market.data.TickData;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

/**
 * The resources field and the helpers updateAdVisibility, getAdImageView and setupOverlays used
 * throughout come from BaseActivity.
 */
public class TeletextActivity extends BaseActivity {
	HistoryDownloader dataManager;
    /**
     * Set in onCreate from QuoteService.getScreenMode; the value 2 makes onResume only load trade
     * data and skip the bottom panel, and gives the top panel the larger weight in toggleFullView.
     */
    int screenType = 0;
    ExtendedResult stockPrice;
    Dialog menuDialog;
    ChartSeries tradeList;
    private TextView priceChart;
    /**
     * These three flags are reset and recomputed by updateFlags on every onResume, before any view
     * is built from them.
     */
    boolean isIndex = false;
    boolean isInIndexList = false;
    boolean isEquityCode = true;
    /**
     * Starts at 3 and is overwritten with the quote's digit count each time updatePriceViews
     * receives a PriceQuote.
     */
    int decimalPlaces = 3;
    
    CodeList buyTrades;
    CodeList sellTrades;
    CodeList pendingTrades;
    
    /**
     * Index of stockPrice.name in stockIds; -1 until a match is found, and onResume leaves the old
     * value in place when the code is not in the list.
     */
    int currentIndex = -1;
    /**
     * Flipped only when an expand button exists, and forced back to false when onResume leaves
     * full view.
     */
    boolean isFullView = false;
    
    TextView currentPriceView;
    TextView updownView;
    TextView volumeView;
    TextView businessVolumeView;
    TextView bidAskSpreadView;
    TextView peView;
    TextView peLabelView;
    private TextView nullLabelView;
    private TextView nullView;
    TextView businessVolumeLabelView;
    TextView volumeLabelView;
    TextView spreadLabelView;
    TableRow fillRow;
    PriceView priceView;
    
    int buyColor;
    int sellColor;
    
    int priceUpColor;
    int priceDownColor;
    int unchangedColor;
    
    private int buyBrokerBg;
    private int sellBrokerBg;
    
    BrokerQueueView buyView;
    BrokerQueueView sellView;
    TextView timeView;
    
    LinearLayout expandLayout;
    ImageView expandButton;
    
    ProgressDialogHelper progressDialog;
    LinearLayout topContentLayout;
    LinearLayout bottomContentLayout;
    /**
     * Copies of the panel layout params taken on entering full view, restored on leaving it in
     * toggleFullView or onResume.
     */
    LinearLayout.LayoutParams savedTopParams;
    LinearLayout.LayoutParams savedBottomParams;
    TextView hintView;
    private LinearLayout bottomLayout;
    private ToolBar bottomToolBar;
    private int screenWidth;
    int screenHeight;
    private LinearLayout topRightLayout;
    private LinearLayout topLayout;
    ToolBar topToolBar;
    
    String title;
    /**
     * Codes from the ids extra that showPreviousStock and showNextStock step through.
     */
    String[] stockIds;
    SearchPage timerGraphics;
    private Timer timer;
    TableLayout topLeftTable;
    
    TextView openingPriceView;
    TextView highPriceView;
    TextView lowPriceView;
    TextView closingPriceView;
	
	/**
	 * Compares two prices and picks a color through MarketConfig.getColorByType with the current
	 * sortMode: type 0 when now is higher, type 1 when lower, and unchangedColor when they are
	 * equal.
	 */
	private int getChangeColor(double now, double before) {
		int color = unchangedColor;
		if (now > before) {
			color = MarketConfig.getColorByType(resources, MarketConfig.sortMode, 0);
		}
		else if (now < before) {
			color = MarketConfig.getColorByType(resources, MarketConfig.sortMode, 1);
		}

		return color;
	}
	
	// tick size below the given price
	private static double tickSizeBelow(double price) {
		// Band edges are inclusive here, so exactly 10.0 gets 0.01, while tickSizeAbove gives 0.02
		// for the same price; at 0.25 the pair is 0.001 and 0.005.
		if (price <= 0.25) {
			return 0.001;
		}
		if (price <= 0.5) {
			return 0.005;
		}
		if (price <= 10.0) {
			return 0.01;
		}
		if (price <= 20.0) {
			return 0.02;
		}
		if (price <= 100.0) {
			return 0.05;
		}
		if (price <= 200.0) {
			return 0.1;
		}
		if (price <= 500.0) {
			return 0.2;
		}
		if (price <= 1000.0) {
			return 0.5;
		}
		if (price <= 2000.0) {
			return 1.0;
		}
		if (price <= 5000.0) {
			return 2.0;
		}
		if (price > 5000.0) {
			return 5.0;
		}
		// Each finite price is caught by one of the bands above, so this 0.0 is reached only for
		// NaN, for which every comparison is false.
		return 0.0;
	}
	
	// tick size above the given price
	private static double tickSizeAbove(double price) {
		// Same bands as tickSizeBelow but with strict edges, so a price on a boundary takes the
		// next band's step.
		if (price < 0.25) {
			return 0.001;
		}
		if (price < 0.5) {
			return 0.005;
		}
		if (price < 10.0) {
			return 0.01;
		}
		if (price < 20.0) {
			return 0.02;
		}
		if (price < 100.0) {
			return 0.05;
		}
		if (price < 200.0) {
			return 0.1;
		}
		if (price < 500.0) {
			return 0.2;
		}
		if (price < 1000.0) {
			return 0.5;
		}
		if (price < 2000.0) {
			return 1.0;
		}
		if (price < 5000.0) {
			return 2.0;
		}
		if (price >= 5000.0) {
			return 5.0;
		}
		// Reached only for NaN, as in tickSizeBelow.
		return 0.0;
	}
	
	/**
	 * Fills the top-left price table from a result; it does nothing on null, and each cell is
	 * blanked rather than filled when its value is not positive.
	 */
	static void updatePriceViews(TeletextActivity activity, ExtendedResult result) {
		if (result == null) {
			return;
		}
		Resources res = activity.resources;

		if (result.payload instanceof PriceQuote) {
			PriceQuote quote = (PriceQuote) result.payload;
			// Copied before the A/B check below, so the digit count still comes from the received
			// quote even when that quote is swapped out.
			activity.decimalPlaces = quote.decimalDigits;
			// codes starting with A or B are shown blank in this mode
			if (!MarketConfig.showIndexes && MarketConfig.lockLevel == 1
					&& (result.name.charAt(0) == 'A' || result.name.charAt(0) == 'B')) {
				// The fresh PriceQuote replaces the received one, so every cell below is filled
				// from its values instead; result.name must be non-empty for the charAt check
				// above.
				quote = new PriceQuote();
			}

			// Open, high and low are each colored against preClose through getChangeColor; when
			// blanked, a cell keeps its previous text color.
			if (quote.openPrice > 0.0F) {
				activity.openingPriceView.setTextColor(activity.getChangeColor(quote.openPrice, quote.preClose));
				activity.openingPriceView.setText(NumberUtils.formatDecimal(quote.openPrice, quote.decimalDigits));
			}
			else {
				activity.openingPriceView.setText("");
			}

			if (quote.highPrice > 0.0F) {
				activity.highPriceView.setTextColor(activity.getChangeColor(quote.highPrice, quote.preClose));
				activity.highPriceView.setText(NumberUtils.formatDecimal(quote.highPrice, quote.decimalDigits));
			}
			else {
				activity.highPriceView.setText("");
			}

			if (quote.lowPrice > 0.0F) {
				activity.lowPriceView.setTextColor(activity.getChangeColor(quote.lowPrice, quote.preClose));
				activity.lowPriceView.setText(NumberUtils.formatDecimal(quote.lowPrice, quote.decimalDigits));
			}
			else {
				activity.lowPriceView.setText("");
			}

			if (quote.preClose > 0.0F) {
				activity.closingPriceView.setText(NumberUtils.formatDecimal(quote.preClose, quote.decimalDigits));
			}
			else {
				activity.closingPriceView.setText("");
			}

			// The last price sets the cell background to the change color, and the text color is
			// then chosen to contrast with that background.
			if (quote.lastPrice > 0.0F) {
				int color = activity.getChangeColor(quote.lastPrice, quote.preClose);
				activity.currentPriceView.setBackgroundColor(color);

				// White stays only when the background matches neither the green resource nor
				// unchangedColor nor the red resource; green or unchanged backgrounds get
				// priceUpColor and red gets priceDownColor.
				int textColor = Color.WHITE;
				int green = res.getColor(MarketConfig.getResourceId(res, "green", "color"));
				int red = res.getColor(MarketConfig.getResourceId(res, "red", "color"));
				if (color == green || color == activity.unchangedColor) {
					textColor = activity.priceUpColor;
				}
				else if (color == red) {
					textColor = activity.priceDownColor;
				}
				activity.currentPriceView.setTextColor(textColor);

				// An up or down arrow prefixes the price by comparing it to preClose; equal prices
				// get no arrow, only the leading space.
				String arrow = "";
				if (quote.lastPrice > quote.preClose) {
					arrow = "\u2191";
				}
				else if (quote.lastPrice < quote.preClose) {
					arrow = "\u2193";
				}
				activity.currentPriceView.setText(arrow + " " + NumberUtils.formatDecimal(quote.lastPrice, quote.decimalDigits));
			}
			else {
				activity.currentPriceView.setBackgroundColor(Color.BLACK);
				activity.currentPriceView.setText("");
			}

			// The change line needs both the last price and preClose to be positive, since the
			// percentage is taken against preClose.
			if (quote.lastPrice > 0.0F && quote.preClose > 0.0F) {
				double change = ChangeFormatter.difference(quote.lastPrice, quote.preClose);
				int color;
				if (change > 0.0) {
					color = MarketConfig.getColorByType(res, MarketConfig.sortMode, 0);
				}
				else if (change < 0.0) {
					color = MarketConfig.getColorByType(res, MarketConfig.sortMode, 1);
				}
				else {
					// A zero change uses color type 2 here, while getChangeColor uses
					// unchangedColor for equal prices.
					color = MarketConfig.getColorByType(res, MarketConfig.sortMode, 2);
				}
				String percent = ChangeFormatter.formatChangePercent(quote.lastPrice, quote.preClose);
				activity.updownView.setTextColor(color);
				activity.updownView.setText(NumberUtils.formatDecimal(change, quote.decimalDigits) + " " + percent);
			}
			else {
				activity.updownView.setText("");
			}

			// Volume is always written, even when zero; for index codes the labels are replaced,
			// and nothing here sets them back for other codes.
			activity.volumeView.setText(NumberUtils.formatAbbreviated(quote.totalVolume, true));
			if (activity.isIndex) {
				activity.volumeLabelView.setText(res.getString(MarketConfig.getResourceId(res, "teletext_composition", "string")));
			}
			else if (activity.isInIndexList) {
				activity.volumeLabelView.setText(res.getString(MarketConfig.getResourceId(res, "teletext_spread", "string")));
			}

			if (quote.turnover > 0.0F) {
				activity.businessVolumeView.setText(NumberUtils.formatAbbreviated(quote.turnover, true));
				if (activity.isInIndexList) {
					activity.businessVolumeLabelView.setText(res.getString(MarketConfig.getResourceId(res, "teletext_unbalanced", "string")));
				}
			}
			else {
				activity.businessVolumeView.setText("");
			}

			// For ordinary codes the spread cell shows tickSizeBelow and tickSizeAbove of the last
			// price in the buy and sell colors, e.g. a last price of 15.0 gives 0.02 / 0.02 and
			// 10.0 gives 0.01 / 0.02.
			if (!activity.isIndex && !activity.isInIndexList) {
				if (quote.lastPrice > 0.0F) {
					// toHexString of an ARGB int gives eight hex digits when alpha is at least
					// 0x10, and substring(2) drops the alpha pair, e.g. 0xFF33AA00 becomes
					// #33aa00.
					String buyHex = "#" + Integer.toHexString(activity.buyColor).substring(2);
					String sellHex = "#" + Integer.toHexString(activity.sellColor).substring(2);
					String html = "<font color='" + buyHex + "'>"
							+ NumberUtils.formatDecimal(tickSizeBelow(quote.lastPrice), quote.decimalDigits)
							+ "</font><font color='#FFFFFF'> /</font><font color='" + sellHex + "'>"
							+ NumberUtils.formatDecimal(tickSizeAbove(quote.lastPrice), quote.decimalDigits)
							+ "</font>";
					activity.bidAskSpreadView.setText(Html.fromHtml(html));
				}
				else {
					activity.bidAskSpreadView.setText("");
				}
			}
			else {
				activity.spreadLabelView.setText("");
				// For index codes with MarketConfig.isLoaded set, the spacer row is taken out of
				// the table.
				if (activity.isIndex && MarketConfig.isLoaded) {
					activity.topLeftTable.removeView(activity.fillRow);
				}
			}
		}

		// The PE ratio comes only from a QuoteSnapshot payload, using that payload's own digit
		// count.
		if (result.payload instanceof QuoteSnapshot) {
			QuoteSnapshot snapshot = (QuoteSnapshot) result.payload;
			activity.peView.setText(NumberUtils.formatDecimal(snapshot.peRatio, snapshot.decimalDigits));
		}

		// Runs after the PE is written, so index codes always end with both PE cells empty.
		if (activity.isIndex || activity.isInIndexList) {
			activity.peView.setText("");
			activity.peLabelView.setText("");
		}
	}
	
	/**
	 * Adds the expand button as an overlay only once, guarded by expandLayout being null; the top
	 * padding uses measured heights, so it is only right after a layout pass, e.g. priceView 200,
	 * toolbar 40 and a 30-pixel bitmap give 200 + 40 - 20 - 5 = 215.
	 */
	static void addExpandButton(TeletextActivity activity) {
		if (activity.expandLayout == null) {
			activity.expandLayout = new LinearLayout(activity);
			activity.expandButton = new ImageView(activity);
			Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
					MarketConfig.getResourceId(activity.resources, "control_up_expand", "drawable"));
			int height = bitmap.getHeight();
			activity.expandButton.setImageBitmap(bitmap);
			activity.expandButton.setOnClickListener(new ExpandClickListener(activity));
			activity.expandLayout.addView(activity.expandButton);
			activity.expandLayout.setPadding(5,
					activity.priceView.getMeasuredHeight() + activity.topToolBar.getMeasuredHeight() - height * 2 / 3 - 5, 0, 0);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			activity.expandLayout.setLayoutParams(params);
			activity.addContentView(activity.expandLayout, params);
		}
	}
	
	/**
	 * Starts from the defaults so no flag survives from the previous code, then derives them from
	 * the payload type and the code name; a null result leaves the defaults.
	 */
	private void updateFlags(ExtendedResult r) {
		isIndex = false;
		isInIndexList = false;
		isEquityCode = true;

		if (r != null) {
			if (r.payload != null) {
				if (r.payload instanceof IndexQuote) {
					isIndex = true;
				}
				else {
					isIndex = false;
				}
			}

			// A code counts as in the index list when it equals any entry of
			// IndexList.fxIndexCodes; the loop stops at the first match.
			for (int i = 0; i < IndexList.fxIndexCodes.length; i++) {
				if (IndexList.fxIndexCodes[i].equals(r.name)) {
					isInIndexList = true;
					break;
				}
			}
        
			// Codes not starting with E are not treated as equity; a null name keeps the default
			// true.
			if (r.name != null && !r.name.startsWith("E")) {
				isEquityCode = false;
			}
		}
	}
	
	/**
	 * Switches the bottom broker queues between normal and all-data display by moving the split
	 * between the top and bottom panels; it returns at once for index codes, and buyView must
	 * exist, which onResume ensures only in the broker-queue layout.
	 */
	static void toggleFullView(TeletextActivity activity) {
		if (activity.isInIndexList || activity.isIndex) {
			return;
		}

		// buyView's display mode decides which way the toggle goes; sellView is always set to the
		// same mode.
		if (activity.buyView.getDisplayMode() == DisplayMode.DISPLAY_ALL_DATA) {
			if (activity.savedTopParams != null) {
				activity.topContentLayout.setLayoutParams(activity.savedTopParams);
			}
			if (activity.savedBottomParams != null) {
				activity.bottomContentLayout.setLayoutParams(activity.savedBottomParams);
			}
			activity.buyView.setDisplayMode(DisplayMode.DISPLAY_NORMAL);
			activity.sellView.setDisplayMode(DisplayMode.DISPLAY_NORMAL);
		}
		else {
			LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) activity.topContentLayout.getLayoutParams();
			// The copy made through the MarginLayoutParams constructor keeps size and margins but
			// not the weight, so the weight is copied by hand.
			activity.savedTopParams = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) topParams);
			activity.savedTopParams.weight = topParams.weight;
			// The weight is changed on the params object already attached to the view, and
			// setLayoutParams is called so the change is laid out again; 7 applies on screens
			// taller than 320 pixels outside screen mode 2, and 888 otherwise.
			if (activity.screenHeight > 320 && activity.screenType != 2) {
				topParams.weight = 7.0F;
			}
			else {
				topParams.weight = 888.0F;
			}
			topParams.height = LayoutParams.FILL_PARENT;
			activity.topContentLayout.setLayoutParams(topParams);

			LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) activity.bottomContentLayout.getLayoutParams();
			activity.savedBottomParams = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) bottomParams);
			activity.savedBottomParams.weight = bottomParams.weight;
			bottomParams.weight = 1.0F;
			activity.bottomContentLayout.setLayoutParams(bottomParams);

			activity.buyView.setDisplayMode(DisplayMode.DISPLAY_ALL_DATA);
			activity.sellView.setDisplayMode(DisplayMode.DISPLAY_ALL_DATA);
		}

		// The expand button is hidden in full view and shown again when leaving it.
		if (activity.expandButton != null) {
			activity.isFullView = !activity.isFullView;
			if (activity.isFullView) {
				activity.expandButton.setVisibility(View.GONE);
			}
			else {
				activity.expandButton.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Steps back one code in stockIds; it needs at least two ids and a current index above 0, so
	 * -1 or 0 do nothing.
	 */
	static void showPreviousStock(TeletextActivity activity) {
		if (activity.stockIds != null && activity.stockIds.length > 1 && activity.currentIndex > 0) {
			// Requests are cancelled while stockPrice.name still holds the old code, because
			// cancelRequests reads it; stockPrice must be non-null here.
			activity.cancelRequests();
			activity.stockPrice.state = 0;
			// Pre-decrement moves first, e.g. currentIndex 2 loads stockIds[1] and leaves the
			// index at 1.
			activity.stockPrice.name = activity.stockIds[--activity.currentIndex];
			activity.refresh();
		}
	}
	
	/**
	 * Steps forward one code; from the -1 index left when the code was not in the list, the first
	 * step loads stockIds[0].
	 */
	static void showNextStock(TeletextActivity activity) {
		if (activity.stockIds != null && activity.stockIds.length > 1 && activity.currentIndex < activity.stockIds.length - 1) {
			activity.cancelRequests();
			activity.stockPrice.state = 0;
			activity.stockPrice.name = activity.stockIds[++activity.currentIndex];
			activity.refresh();
		}
	}
	
	/**
	 * Passes false so the load thread is started with updatePrice off.
	 */
	static void reloadTradeData(TeletextActivity activity) {
		activity.loadTradeData(false);
	}
    
	@Override
	protected final void onRefresh() {
		refresh();
	}

	/**
	 * Appends one trade to tradeList and keeps it short: 3 entries for ordinary codes, and for
	 * index payloads 4 when MarketConfig.isLoaded is set and 10 otherwise; both arguments must be
	 * non-null, and stockPrice must be set.
	 */
	public final void addTrade(TickData d) {
		if (tradeList != null && d != null) {
			int size = 3;
			if (stockPrice.payload instanceof IndexQuote) {
				if (MarketConfig.isLoaded) {
					size = 4;
				}
				else {
					size = 10;
				}
			}

			// The loop bound is re-evaluated as the list shrinks; with exactly size entries it
			// removes only the oldest, so after the add the list holds size again, e.g. 3 becomes
			// 2 then 3.
			if (tradeList.points.size() >= size) {
				for (int i = 0; i < tradeList.points.size() - size + 1; i++) {
					tradeList.points.remove(0);
				}
			}
			tradeList.points.add(d);
			priceView.setQuote(tradeList);
		}
	}
	
	/**
	 * Stores the result, posts message 1 to priceHandler and hands the result to priceView; null
	 * is ignored.
	 */
	public final void setStockPrice(ExtendedResult result) {
		if (result != null) {
			stockPrice = result;
			priceHandler.sendEmptyMessage(1);
			priceView.setStockData(result);
		}
	}
    
	/**
	 * down selects the buy side and otherwise the sell side; each call replaces that side's
	 * CodeList and forwards it to dataManager.
	 */
	public final void onTickData(int[] value, boolean down) {
		if (down) {
			buyTrades = new CodeList();
			buyTrades.setCodes(value);
			dataManager.sendCodeList(buyTrades);
			// The queue view is updated only when the list has exactly 40 items; any other size is
			// still forwarded but not shown.
			if (buyTrades.items.size() == 40 && buyView != null) {
				buyView.setBrokerQueue(buyTrades);
			}
		}
		else {
			sellTrades = new CodeList();
			sellTrades.setCodes(value);
			dataManager.sendCodeList(sellTrades);
			if (sellTrades.items.size() == 40 && sellView != null) {
				sellView.setBrokerQueue(sellTrades);
			}
		}
	}

	/**
	 * Opens the detail page for the current code and always reports true; stockPrice must be
	 * non-null.
	 */
	protected final boolean openDetailPage() {
		QuoteService.openDetail(this, stockPrice.name);
		return true;
	}

	/**
	 * Both handlers are built when the activity object is constructed, so they exist before
	 * onCreate runs.
	 */
	Handler priceHandler = new TeletextHandler(this);

	Handler refreshHandler = new TeletextTimeHandler(this);
	
	public final ExtendedResult getStockPrice() {
    	return stockPrice;
    }
	
	public final ChartSeries getTradeList() {
    	return tradeList;
    }
    
    /**
     * Shows the progress dialog, cancels requests for the current code and starts a fresh detail
     * load, then shows or hides the ad for that code.
     */
    public final void refresh() {
    	if (progressDialog != null) {
    		progressDialog.show();
    	}
    	
		cancelRequests();
		requestDetail();
		
		if (stockPrice != null) {
			updateAdVisibility(stockPrice.name);
		}
		else {
			ImageView view = getAdImageView();
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
    }
	
	/**
	 * Requests a page of board data for the current code on a QuoteLoadThread; stockPrice must be
	 * non-null.
	 */
	private void loadTradeData(boolean updatePrice) {
		dataManager = HistoryDownloader.getInstance(0);
		
		if (progressDialog != null) {
			progressDialog.show();
		}
		
		BoardList request = new BoardList();
		request.name = stockPrice.name;
		request.count =  3;
		request.offset = 1;
		request.pageSize = 200;
		// A new load starts only when the downloader has no pending request; otherwise the dialog
		// just shown is closed again.
		if (dataManager.pendingRequest == null) {
			new QuoteLoadThread(this, request, updatePrice).start();
		}
		else {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * Reads all text and background colors by resource name, so it must run after resources is
	 * set.
	 */
	private void loadColors() {
		buyColor = resources.getColor(MarketConfig.getResourceId(resources, "teletext_buy", "color"));
		sellColor = resources.getColor(MarketConfig.getResourceId(resources, "teletext_sell", "color"));
		
		unchangedColor = resources.getColor(MarketConfig.getResourceId(resources, "teletext_price_unchanged", "color"));
		priceDownColor = resources.getColor(MarketConfig.getResourceId(resources, "teletext_price_redbg_fg", "color"));
		priceUpColor = resources.getColor(MarketConfig.getResourceId(resources, "teletext_price_greenbg_fg", "color"));
		
		buyBrokerBg = resources.getColor(MarketConfig.getResourceId(resources, "teletext_buy_brokersview_bg", "color"));
		sellBrokerBg = resources.getColor(MarketConfig.getResourceId(resources, "teletext_sell_brokersview_bg", "color"));

	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        resources = getResources();
        // The locale is applied before the layout is inflated below.
        MarketConfig.applyLocale(resources);
        screenType = QuoteService.getScreenMode(this);
        
        // screenHeight is kept for toggleFullView's 320-pixel threshold.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
        // All findViewById lookups below depend on this layout being set first; ids are resolved
        // by name through MarketConfig.getResourceId.
        setContentView(MarketConfig.getResourceId(resources, "market_teletext", "layout"));

		topContentLayout = (LinearLayout) findViewById(MarketConfig.getResourceId(resources, "Content_Top_LinearLayout", "id"));
		
		topRightLayout = (LinearLayout) findViewById(MarketConfig.getResourceId(resources, "Content_TopRight_LinearLayout", "id"));
		// The price view is built in code and fills the top-right panel.
		priceView = new PriceView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        priceView.setLayoutParams(params);
        
        topRightLayout.addView(priceView);
		
		// left views
		topLeftTable = (TableLayout) findViewById(MarketConfig.getResourceId(resources, "topleft", "id"));
        
        openingPriceView = (TextView) findViewById(MarketConfig.getResourceId(resources, "teletext_opening_price", "id"));
        highPriceView = (TextView) findViewById(MarketConfig.getResourceId(resources, "teletext_high_price", "id"));
        lowPriceView = (TextView) findViewById(MarketConfig.getResourceId(resources, "teletext_low_price", "id"));
        closingPriceView = (TextView) findViewById(MarketConfig.getResourceId(resources, "teletext_closing_price", "id"));
        currentPriceView = (TextView) findViewById(MarketConfig.getResourceId(resources, "teletext_current_price", "id"));
        updownView = (TextView) findViewById(MarketConfig.getResourceId(resources, "teletext_updown", "id"));
        volumeView = (TextView) findViewById(MarketConfig.getResourceId(resources, "teletext_volume", "id"));
        businessVolumeView = (TextView) findViewById(MarketConfig.getResourceId(resources, "teletext_business_volume", "id"));

        bidAskSpreadView = (TextView) findViewById(MarketConfig.getResourceId(resources, "teletext_bid_ask_spread", "id"));
        peView = (TextView) findViewById(MarketConfig.getResourceId(resources, "teletext_pe", "id"));
        volumeLabelView = (TextView) findViewById(MarketConfig.getResourceId(resources, "teletext_label_volume", "id"));
        businessVolumeLabelView = (TextView) findViewById(MarketConfig.getResourceId(resources, "teletext_label_business_volume", "id"));
        spreadLabelView = (TextView) findViewById(MarketConfig.getResourceId(resources, "teletext_label_spread", "id"));
        peLabelView = (TextView) findViewById(MarketConfig.getResourceId(resources, "teletext_label_pe", "id"));
        nullLabelView = (TextView) findViewById(MarketConfig.getResourceId(resources, "teletext_label_null", "id"));
        nullView = (TextView) findViewById(MarketConfig.getResourceId(resources, "teletext_null", "id"));
        // The spacer row that updatePriceViews removes for index codes.
        fillRow = (TableRow) findViewById(MarketConfig.getResourceId(resources, "teletext_row_fill", "id"));
		//
		// bottom panel
		//
		bottomContentLayout = (LinearLayout) findViewById(MarketConfig.getResourceId(resources, "Content_bottom_LinearLayout", "id"));

		bottomLayout = (LinearLayout) findViewById(MarketConfig.getResourceId(resources, "Bottom_LinearLayout", "id"));

        // The bottom bar is created empty here and its items are added after the colors are
        // loaded.
        bottomToolBar = new ToolBar(this, 1, null);
        LinearLayout.LayoutParams bottomToolBarParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        bottomToolBar.setLayoutParams(bottomToolBarParams);
        bottomLayout.addView(bottomToolBar);
		
		//
		// top panel
		//
		topLayout = (LinearLayout) findViewById(MarketConfig.getResourceId(resources, "Top_LinearLayout", "id"));

        topToolBar = new ToolBar(this, 0, null);
        params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        topToolBar.setLayoutParams(params);
        topLayout.addView(topToolBar);

		loadColors();
    	
		// Items are added in display order, and the bottom menu listener receives clicks from this
		// bar.
		bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_choice", "string"),
				MarketConfig.getResourceId(resources, "menu_zixuan1", "drawable"), MarketConfig.getResourceId(resources, "menu_zixuan2", "drawable")));
		bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_trend", "string"),
				MarketConfig.getResourceId(resources, "menu_fenshi1", "drawable"), MarketConfig.getResourceId(resources, "menu_fenshi2", "drawable")));
		bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_detail", "string"),
				MarketConfig.getResourceId(resources, "menu_mingxi1", "drawable"), MarketConfig.getResourceId(resources, "menu_mingxi2", "drawable")));
		bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "teletext_price_style", "string"),
				MarketConfig.getResourceId(resources, "menu_fengge1", "drawable"), MarketConfig.getResourceId(resources, "menu_fengge2", "drawable")));
		bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_refresh", "string"),
				MarketConfig.getResourceId(resources, "menu_shuanxin1", "drawable"), MarketConfig.getResourceId(resources, "menu_shuanxin2", "drawable")));
		bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_more", "string"),
				MarketConfig.getResourceId(resources, "menu_caidan1", "drawable"), MarketConfig.getResourceId(resources, "menu_caidan2", "drawable")));
		bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_back", "string"),
				MarketConfig.getResourceId(resources, "menu_fanhui1", "drawable"), MarketConfig.getResourceId(resources, "menu_fanhui2", "drawable")));
		bottomToolBar.setListener(new TeletextBottomMenuListener(this));
		
		// Runs after both toolbars are in place.
		super.setupOverlays(this);
		
		// Created here, but onResume also creates one if it has been cleared.
		progressDialog = new ProgressDialogHelper(this, resources.getString(MarketConfig.getResourceId(resources, "progress_msg", "string")));
		loadColors();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single placeholder item makes the options menu openable, so onMenuOpened is called and
        // can show the custom dialog.
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	protected void onDestroy() {
		// Both dialogs are dismissed and cleared before the activity goes away, so no window stays
		// attached to it.
		if (menuDialog != null) {
			menuDialog.dismiss();
			menuDialog = null;
		}
		
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
    	// Shows the custom menu dialog and returns false so the system options menu itself never
    	// opens.
    	if (menuDialog != null) {
    		menuDialog.show();
    	}
    	return false;
    }
    
	@Override
	protected void onPause() {
		// A cancelled Timer cannot be reused, which is why onResume creates a new one.
		if (timer != null) {
			timer.cancel();
		}
		cancelRequests();
		super.onPause();
	}
    
    final void cancelRequests() {
    	// Only acts in number mode 1 and when both stockPrice and dataManager are set; otherwise
    	// it returns without sending anything.
    	if (MarketConfig.numberMode != 1) {
    		return;
    	}
		if (stockPrice == null || dataManager == null) {
			return;
		}
		
		if (!MarketConfig.isLoaded) {
			dataManager.requestStock(stockPrice.name, 0, 2);	
		}
		dataManager.requestStock(stockPrice.name, 0, 8);
		dataManager.requestStock(stockPrice.name, 0, 1);
		// The downloader's activity link is cleared after the cancel requests are sent.
		dataManager.activity = null;
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		
		// The popup menu is rebuilt on every resume; buy and sell entries appear only with
		// lockScreenEnabled, and the extra price entry only when MarketConfig.isLoaded is set.
		ArrayList menuList = new ArrayList();
    	if (MarketConfig.lockScreenEnabled) {
    		menuList.add(new MenuItemData(MarketConfig.getResourceId(resources, "menu_buy", "string"),
    				MarketConfig.getResourceId(resources, "menu_mairu", "drawable"), -1));
    		menuList.add(new MenuItemData(MarketConfig.getResourceId(resources, "menu_sell", "string"),
    				MarketConfig.getResourceId(resources, "menu_maichu", "drawable"), -1));
    	}
    	menuList.add(new MenuItemData(MarketConfig.getResourceId(resources, "menu_kline", "string"),
    			MarketConfig.getResourceId(resources, "menu_kxian", "drawable"), -1));
    	menuList.add(new MenuItemData(MarketConfig.getResourceId(resources, "menu_add", "string"),
    			MarketConfig.getResourceId(resources, "menu_tianjia", "drawable"), -1));
		menuList.add(new MenuItemData(MarketConfig.getResourceId(resources, "stock_news", "string"),
				MarketConfig.getResourceId(resources, "menu_xinxidilei", "drawable"), -1));
		menuList.add(new MenuItemData(MarketConfig.getResourceId(resources, "system_label", "string"),
				MarketConfig.getResourceId(resources, "menu_xitong", "drawable"), -1));
		menuList.add(new MenuItemData(MarketConfig.getResourceId(resources, "menu_stock", "string"),
				MarketConfig.getResourceId(resources, "menu_geguziliao", "drawable"), -1));
    	if (MarketConfig.isLoaded) {
        	menuList.add(new MenuItemData(MarketConfig.getResourceId(resources, "menu_qq_price", "string"),
        			MarketConfig.getResourceId(resources, "menu_qq_price", "drawable"), -1));
    	}
		menuDialog = new ToolBarMenuDialog(this, menuList, new PopupMenuListener(this)).show();
    	
    	if (hintView != null) {
    		hintView.setVisibility(View.GONE);
    	}
    	
		// Returning to the screen always leaves full view, restoring the saved panel params and
		// the normal queue mode.
		if (buyView != null && buyView.getDisplayMode() == DisplayMode.DISPLAY_ALL_DATA) {
			if (savedTopParams != null) {
				topContentLayout.setLayoutParams(savedTopParams);
			}
			if (savedBottomParams != null) {
				bottomContentLayout.setLayoutParams(savedBottomParams);
			}
			buyView.setDisplayMode(DisplayMode.DISPLAY_NORMAL);
			sellView.setDisplayMode(DisplayMode.DISPLAY_NORMAL);
			isFullView = false;
			if (expandButton != null) {
				expandButton.setVisibility(View.VISIBLE);
			}
		}
		
		// The intent must carry extras; a missing timergraphics entry is replaced by an empty
		// SearchPage.
		timerGraphics = (SearchPage) getIntent().getExtras().getSerializable("timergraphics");
        if (timerGraphics == null) {
        	timerGraphics = new SearchPage();
        }
		
		stockPrice = (ExtendedResult) getIntent().getExtras().getSerializable("stockprice");
		boolean isUS = false;
		// Codes starting with N show a currency row with USD and mark the code as US, which
		// selects the clock panel below.
		if (stockPrice != null && 'N' == stockPrice.name.charAt(0)) {
			nullLabelView.setText(MarketConfig.getResourceId(resources, "teletext_currency", "string"));
			nullView.setText("USD");
			isUS = true;
		}
		else {
			nullLabelView.setText("");
			nullView.setText("");
		}
		
		stockIds = getIntent().getExtras().getStringArray("ids");
        if (stockIds != null && stockPrice != null) {
            // Finds the first position of the current code in the id list; when it is absent
            // currentIndex keeps its old value.
            for (int i = 0; i < stockIds.length; i++) {
                if (stockIds[i].equals(stockPrice.name)) {
                    currentIndex = i;
                    break;
                }
            }
        }
		
        updateFlags(stockPrice);
        
        if (stockPrice != null) {
            QuoteService.setCurrentCode(stockPrice.name);
        }
		updateTitle();
		
		// Screen mode 2 only loads trade data and returns, leaving the bottom panel and dialog
		// setup below untouched.
		if (screenType == 2) {
			loadTradeData(true);
			return;
		}
		
		//
		// reset progress dialog
		//
		if (progressDialog != null) {
			progressDialog.setMessage(resources.getString(MarketConfig.getResourceId(resources, "progress_msg", "string")));
		}
		else {
			progressDialog = new ProgressDialogHelper(this, resources.getString(MarketConfig.getResourceId(resources, "progress_msg", "string")));
		}
		progressDialog.show();
		//
		// clear screen
		//
		bottomContentLayout.removeAllViews();
		bottomContentLayout.setOnTouchListener(null);
		
		if (stockPrice != null && stockPrice.payload != null) {
			// US ordinary codes get a clock; without MarketConfig.isLoaded, equity codes get buy
			// and sell queues and others a black blank; with it, a trades view is shown.
			if (!isIndex && !isInIndexList && isUS) {
				//
				// display the current time, refreshed periodically
				//
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				timeView = new TextView(this);
				timeView.setText(getTimeText());
				timeView.setBackgroundColor(Color.BLACK);
				timeView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				bottomContentLayout.addView(timeView, params);

				if (timer != null) {
					timer.cancel();
				}
				// A daemon timer runs the refresh task every 30 seconds, with the first run 30
				// seconds after now.
				timer = new Timer(true);
				timer.schedule(new RefreshTimerTask(this), 30000, 30000);
			}
			else if (!MarketConfig.isLoaded) {
				if (!isIndex && !isInIndexList && isEquityCode) {
					//
					// display broker queue
					//
					buyView = new BrokerQueueView(this, OrderSide.BUY);
					sellView = new BrokerQueueView(this, OrderSide.SELL);
					
					buyView.setBackgroundColor(buyBrokerBg);
					sellView.setBackgroundColor(sellBrokerBg);
					
			        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
			        params.rightMargin = 1;
			        LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
					p1.leftMargin = 1;
			        
					bottomContentLayout.addView(buyView, params);
					bottomContentLayout.addView(sellView, p1);
					// Swipes on the queue panel are handled only in this layout.
					bottomContentLayout.setOnTouchListener(new SwipeTouchListener(this));
				}
				else {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					TextView tv = new TextView(this);
			        tv.setBackgroundColor(Color.BLACK);
					bottomContentLayout.addView(tv, params);
				}
			}
			else {
				// The trades view takes this activity both as context and as its data source.
				priceChart = new TeletextTradesView(this, this);
				priceChart.setBackgroundColor(Color.BLACK);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				bottomContentLayout.addView(priceChart, params);
			}
			// The detail load starts only when a code with a payload was received; otherwise the
			// dialog is dismissed below.
			requestDetail();
		}
		else {
			TextView tv = new TextView(this);
	        tv.setBackgroundColor(Color.BLACK);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			bottomContentLayout.addView(tv, params);
			
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
		// The ad follows the current code and is hidden when there is none.
		if (stockPrice != null) {
			updateAdVisibility(stockPrice.name);
		}
		else {
			ImageView view = getAdImageView();
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Builds the toolbar title as name[code]-suffix, e.g. a PriceQuote named X with code C gives
	 * X[C] then the detail title; with no stockPrice only the dash and suffix remain.
	 */
	final void updateTitle() {
		title = "";
		if (stockPrice != null) {
			String marketName = "";
			if (stockPrice.payload instanceof PriceQuote) {
				// Only PriceQuote payloads carry the stock name; other payloads get an empty prefix
				// before the bracketed code.
				marketName = ((PriceQuote) stockPrice.payload).name;
			}
			title = marketName + "[" + QuoteService.formatCode(stockPrice.name) + "]";
		}
		
		topToolBar.setTitle(title + "-" + resources.getString(MarketConfig.getResourceId(resources, "pricedetail_title", "string")));
		topToolBar.setActionResId(MarketConfig.getResourceId(resources, "inquiry_text", "string"));
		topToolBar.setShowArrows(true);
		topToolBar.setListener(new TeletextInquiryClickListener(this));
	}
    
    /**
     * Refreshes dataManager, then starts a DetailLoadThread only when there is a code name;
     * otherwise it closes the dialog so it does not stay on screen.
     */
    private void requestDetail() {
    	dataManager = HistoryDownloader.getInstance(0);
        if (stockPrice != null && stockPrice.name != null) {
            new DetailLoadThread(this).start();
        }
        else {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
        }
    }
	
	/**
	 * Builds the clock text: a market status label from the QuoteSnapshot trade status, a tab,
	 * then the time; stockPrice must be non-null.
	 */
	final String getTimeText() {
		String time = "";
		if (stockPrice.payload instanceof QuoteSnapshot) {
			double state = ((QuoteSnapshot) stockPrice.payload).tradeStatus;
			// Status values above 1,000,000 are divided by 100 before the label lookup, e.g.
			// 12345678 becomes 123456.78.
			if (state > 1000000) {
				state /= 100;
			}

			int titleId = NumberUtils.getMarketTitleId(resources, state);
			time = resources.getString(titleId) + "\t";
		}
		
		// The pattern is applied after construction; the formatter works in GMT.
		SimpleDateFormat sdf = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		sdf.applyPattern("yyyy-MM-dd HH:mm ");
		// The server offset is subtracted from the device clock, and DateFormat.format accepts the
		// Double as a Number of milliseconds; the text EST is then appended as written.
		double now = System.currentTimeMillis() - MarketConfig.serverTimeOffset;
		time += sdf.format(Double.valueOf(now)) + "EST";
		
		return time;
	}
}
