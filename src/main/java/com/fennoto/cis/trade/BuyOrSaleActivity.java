/*
 * Runs the order entry screen for buying, selling, modifying and cancelling stock orders, with
 * market rules for HKG, CNY and SGT, plus a list mode selected by type UPDATEDATA. onResume reads
 * type, orderInfo and a stock code from the intent extras, builds the price-type spinner and wires
 * the views, and startQuery fetches a quote on a background thread whose replies come back through
 * the Handler fields. Keypad input fires afterTextChanged and onFocusChange, which refresh the
 * tick text, the maximum quantity from calcVolume and the fee-adjusted total. The order button
 * runs onClick's tick, lot and quantity checks; submitOrder(1) then shows a confirm dialog, and
 * submitOrder(2) stores orderPrice, orderVolume, orderPriceType and needsConfirm before starting
 * run on a worker thread, which builds the request through tradeService.
 */
package com.fennoto.cis.trade;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.cis.trade.format.OrderFormatter;
import com.fennoto.cis.trade.model.OrderEntry;
import com.fennoto.cis.trade.model.OrderGroup;
import com.fennoto.cis.trade.model.TradeRecord;
import com.fennoto.cis.trade.model.TradeRecordGroup;
import com.fennoto.cis.trade.model.TradeResult;
import com.fennoto.cis.trade.service.TradeApi;
import com.fennoto.cis.trade.service.TradeConfig;
import com.fennoto.common.common.component.DataTable;
import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.ProgressDialogHelper;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.market.data.DetailQuote;
import com.fennoto.common.market.data.ExtendedResult;
import com.fennoto.common.market.data.QuoteSnapshot;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

public class BuyOrSaleActivity extends TradeBaseActivity implements TextWatcher, View.OnClickListener,
		View.OnFocusChangeListener, Runnable {
	/**
	 * Set by onClick: "1" when the order button places a new order, "2" when it is pressed in
	 * UPDATE mode, "3" when clearButton is pressed in UPDATE mode. "3" skips the volume checks in
	 * submitOrder, and run passes the value to buildOrderRequest.
	 */
	private String orderType;
	/**
	 * Built by startQuery for the code being quoted and dropped when the code is cleared. Its
	 * volume is used as the lot size and its open as the number of price decimals; while it is
	 * null, onClick ignores the price and volume buttons.
	 */
	DetailQuote currentRequest;
	HistoryDownloader marketService;
	TradeApi tradeService;
	ExtendedResult quoteResponse;
	/**
	 * Order book snapshot read for the bid and ask levels; the price list and the price-button
	 * label are only built while it is non-null. The back key in UPDATE mode resets it to null.
	 */
	QuoteSnapshot quote;
	TextView buyFirstText;
	TextView saleFirstText;
	private TextView diffText;
	private TextView lotText;
	String stockCode;
	/**
	 * Order being modified; in UPDATE mode its side field decides buy ("1") or sell ("2").
	 * selectedOrder holds an order picked from the list until onResume moves it here.
	 */
	OrderEntry orderInfo;
	private OrderEntry selectedOrder;
	Spinner priceTypeSpinner;
	Button addButton;
	Button subtractButton;
	private CommissionAlertDialog confirmDialog;
	protected int width9Chars;
	TextView buyOne;
	TextView buyTwo;
	TextView buyThree;
	TextView buyFour;
	TextView buyFive;
	TextView buySix;
	TextView buySeven;
	TextView buyEight;
	TextView buyNine;
	TextView buyTen;
	TextView saleOne;
	TextView saleTwo;
	TextView saleThree;
	TextView saleFour;
	TextView saleFive;
	TextView saleSix;
	TextView saleSeven;
	TextView saleEight;
	TextView saleNine;
	TextView saleTen;
	Button highPrice;
	Button lowPrice;
	Button closePrice;
	Button openPrice;
	Button normalPrice;
	/**
	 * Cached click-price snapshot from loadClickPriceQuote. A new stock code resets it to null,
	 * which makes the next webPriceButton press load it again.
	 */
	QuoteSnapshot clickPriceQuote;
	/**
	 * These three fields, with needsConfirm, are written by submitOrder on the UI thread and read
	 * by run on the worker thread that submitOrder(2) starts afterwards.
	 */
	private String orderPrice;
	private String orderPriceType;
	private String orderVolume;
	/**
	 * Replaced by a new MarketDataHandler on each startQuery and given to marketService to receive
	 * the quote reply.
	 */
	Handler queryHandler;
	ProgressDialog progressDialog;
	/**
	 * Written by run with the string returned from buildOrderRequest.
	 */
	String orderResult;
	double priceValue;
	String priceLabel;
	/**
	 * Length of volumeEdit's text before the latest change, saved by beforeTextChanged;
	 * afterTextChanged compares against it to tell a typed character from a deletion.
	 */
	private int lastLength;
	private LinearLayout orderSideLayout;
	private TextView orderSideText;
	/**
	 * Either "0" or "1": submitOrder resets it to "0" and sets "1" when the volume is not a whole
	 * number of lots in an accepted odd-lot sell or a modification. run sends it with the order.
	 */
	private String needsConfirm;
	boolean useCommission;
	ScrollView clickPriceScroll;
	private Button clickPriceUpdateButton;
	private Button clickPriceCloseButton;
	TextView clickPriceBalance;
	TextView clickPriceTime;
	TextView clickPriceScope;
	TextView clickPriceSumNumber;
	TextView clickPriceSumPrice;
	protected int width10Chars;
	/**
	 * Taken from the total of the click-price login result and reset to 0 when the stock code
	 * changes.
	 */
	int sequence;
	/**
	 * Parallel arrays loaded in onCreate: marketIndex selects the entry, market takes the code and
	 * marketList shows the name.
	 */
	String[] marketCodes;
	String[] marketNames;
	TextView marketList;
	ToolBar topToolBar;
	OrderGroup orderList;
	DataTable dataTable;
	ProgressDialogHelper progressHelper;
	protected int width12Chars;
	protected int width14Chars;
	protected int width8Chinese;
	protected int width10Chinese;
	protected int width12Chinese;
	ArrayAdapter typeAdapter;
	/**
	 * The field the keypad types into; onFocusChange switches it to the focused input, and it
	 * starts at codeEdit so keypad presses before any focus change land there.
	 */
	private EditText currentInput;
	EditText codeEdit;
	EditText priceEdit;
	EditText volumeEdit;
	TextView nameText;
	TextView maxText;
	TextView totalText;
	Button priceButton;
	private ToolBar toolBar;
	/**
	 * Mode to apply on the next onResume: loadSelectedOrder sets UPDATE and the back key in UPDATE
	 * mode sets UPDATEDATA. onResume uses it in place of the intent's type and then clears it.
	 */
	String pendingType;
	String type;
	/**
	 * buyType and saleType are screen types taken from the intent, while buyFlag and sellFlag are
	 * values of an order's side field; several methods convert from one set to the other.
	 */
	String buyType = "B";
	String saleType = "S";
	String buyFlag = "1";
	String sellFlag = "2";
	/**
	 * UPDATE shows the form for modifying or cancelling orderInfo; UPDATEDATA shows the
	 * updateDataLinearLayout view instead of the order form.
	 */
	String updateAction = "UPDATE";
	String updateDataAction = "UPDATEDATA";
	/**
	 * Swapped in onResume when MarketConfig.sortMode is not 0.
	 */
	String upColor = "#66ff00";
	String downColor = "#ff232d";
	private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
	/**
	 * Labels for the ButtonPrice dialog: two entries from fillBuyPriceItems or twenty from
	 * fillSalePriceItems, each ending in "/price(volume)".
	 */
	CharSequence[] priceItems = null;
	/**
	 * Parallel arrays from initPriceTypes: typeNames holds the code before the colon of each kept
	 * entry and typeValues the text after it, which the spinner shows. Spinner positions index
	 * both.
	 */
	private CharSequence[] typeNames = null;
	private CharSequence[] typeValues = null;
	private String purchasingPowerKey = "purchasingPower";
	int refreshCount = 1;
	/**
	 * Largest quantity orderable at the entered price, from calcVolume. onFocusChange sets it when
	 * the price field loses focus, the buy check in onClick reads that value, and the sell path
	 * and submitOrder recompute it.
	 */
	long maxVolume = 0L;
	private int pendingCount = 0;
	/**
	 * Formats quantities in calcVolume; onCreate turns grouping off so the text carries no
	 * separators.
	 */
	private NumberFormat numberFormat = NumberFormat.getInstance();
	int marketIndex = 0;
	/**
	 * market always holds marketCodes[marketIndex] once onCreate has run; onCreate,
	 * loadSelectedOrder and onResume update the two together, so "HKG" is only the value before
	 * onCreate.
	 */
	String market = "HKG";
	/**
	 * Each handler is bound to this activity. Messages sent here: loadHandler gets 0 or the index
	 * of the order's price type, runHandler 0 after run, messageHandler 0 with status text,
	 * progressHandler 0 from showProgress, and clickPriceHandler 1 on success or a result code.
	 */
	private Handler loadHandler = new BuyOrSaleHandler(this);
	private Handler runHandler = new OrderResultHandler(this);
	Handler quoteHandler = new QuoteHandler(this);
	Handler progressHandler = new MessageHandler(this);
	Handler priceHandler = new ResetHandler(this);
	private Handler messageHandler = new PushOrderHandler(this);
	Handler clickPriceHandler = new BuyOrSaleMessageHandler(this);

	/**
	 * Compares two prices with a tolerance of 0.00001 so rounding noise counts as equal: -1 when
	 * the first is lower, 1 when higher, 0 within the tolerance. Example: 0.1 + 0.2 is
	 * 0.30000000000000004 as a double, yet comparePrice(0.1 + 0.2, 0.3) returns 0.
	 */
	private final static int comparePrice(double newValue, double oldValue) {
		final double small = 0.00001;
		return Math.abs(newValue - oldValue) > small ? newValue < oldValue ? -1
				: newValue > oldValue ? 1 : 0 : 0;
	}

	/**
	 * Tick used when stepping a price up. Each band includes its lower bound, so a price on a
	 * boundary gets the larger tick: at 10 it returns 0.02 and ButtonAdd moves 10.00 to 10.02.
	 * Prices below 0.25, negatives included, get 0.001; a NaN matches no band and yields 0, which
	 * fails the tick test in onClick.
	 */
	double priceTick(double lastPrice) {
		// These overrides run before the price bands. A code starting with "042", any CNY or SGT
		// market, and an HKG request whose close equals 90 all use one fixed step at every price.
		// On HKG, a null currentRequest skips the close override and uses the price bands.
		if (stockCode != null && stockCode.startsWith("042")) {
			return 0.05;
		} else if (market.equals("CNY") || market.equals("SGT")) {
			return 0.01;
		} else if (market.equals("HKG") && currentRequest != null && currentRequest.close == 90) {
			return 0.05;
		}
		double priceTick = 0;
		if (lastPrice < 0.25) {
			priceTick = 0.001;
		} else if (lastPrice >= 0.25 && lastPrice < 0.5) {
			priceTick = 0.005;
		} else if (lastPrice >= 0.5 && lastPrice < 10) {
			priceTick = 0.01;
		} else if (lastPrice >= 10 && lastPrice < 20) {
			priceTick = 0.02;
		} else if (lastPrice >= 20 && lastPrice < 100) {
			priceTick = 0.05;
		} else if (lastPrice >= 100 && lastPrice < 200) {
			priceTick = 0.1;
		} else if (lastPrice >= 200 && lastPrice < 500) {
			priceTick = 0.2;
		} else if (lastPrice >= 500 && lastPrice < 1000) {
			priceTick = 0.5;
		} else if (lastPrice >= 1000 && lastPrice < 2000) {
			priceTick = 1;
		} else if (lastPrice >= 2000 && lastPrice < 5000) {
			priceTick = 2;
		} else if (lastPrice >= 5000) {
			priceTick = 5;
		}
		return priceTick;
	}

	/**
	 * Tick used when stepping a price down. Each band includes its upper bound, the mirror of
	 * priceTick, so from a boundary the step is the tick of the band below: at 10 it returns 0.01
	 * and ButtonSubtract moves 10.00 to 9.99.
	 */
	private double reversePriceTick(double lastPrice) {
		if (stockCode != null && stockCode.startsWith("042")) {
			return 0.05;
		} else if (market.equals("CNY") || market.equals("SGT")) {
			return 0.01;
		} else if (market.equals("HKG") && currentRequest != null && currentRequest.close == 90) {
			return 0.05;
		}
		double reverseTick = 0;
		if (lastPrice <= 0.25) {
			reverseTick = 0.001;
		} else if (lastPrice > 0.25 && lastPrice <= 0.5) {
			reverseTick = 0.005;
		} else if (lastPrice > 0.5 && lastPrice <= 10) {
			reverseTick = 0.01;
		} else if (lastPrice > 10 && lastPrice <= 20) {
			reverseTick = 0.02;
		} else if (lastPrice > 20 && lastPrice <= 100) {
			reverseTick = 0.05;
		} else if (lastPrice > 100 && lastPrice <= 200) {
			reverseTick = 0.1;
		} else if (lastPrice > 200 && lastPrice <= 500) {
			reverseTick = 0.2;
		} else if (lastPrice > 500 && lastPrice <= 1000) {
			reverseTick = 0.5;
		} else if (lastPrice > 1000 && lastPrice <= 2000) {
			reverseTick = 1;
		} else if (lastPrice > 2000 && lastPrice <= 5000) {
			reverseTick = 2;
		} else if (lastPrice > 5000) {
			reverseTick = 5;
		}
		return reverseTick;
	}

	// 按委托方向为每行选择文字颜色
	final int[] getRowColors(TradeRecordGroup group) {
		// Builds one text colour per row: side "1" takes the sortMode colour for type 0, "2" the
		// one for type 1 and anything else type 2, for OrderEntry and TradeRecord rows alike. A
		// null group returns null and an empty group an empty array.
		if (group != null) {
			int size = group.getItems().size();
			int[] colors = new int[size];
			for (int i = 0; i < size; i++) {
				Object record = group.getItems().get(i);
				int color;
				if (record != null && record instanceof OrderEntry) {
					OrderEntry entry = (OrderEntry) record;
					if ("1".equals(entry.side)) {
						color = MarketConfig.getColorByType(this.resources, MarketConfig.sortMode, 0);
					} else if ("2".equals(entry.side)) {
						color = MarketConfig.getColorByType(this.resources, MarketConfig.sortMode, 1);
					} else {
						color = MarketConfig.getColorByType(this.resources, MarketConfig.sortMode, 2);
					}
				} else if (record != null && record instanceof TradeRecord) {
					TradeRecord tradeRecord = (TradeRecord) record;
					if ("1".equals(tradeRecord.side)) {
						color = MarketConfig.getColorByType(this.resources, MarketConfig.sortMode, 0);
					} else if ("2".equals(tradeRecord.side)) {
						color = MarketConfig.getColorByType(this.resources, MarketConfig.sortMode, 1);
					} else {
						color = MarketConfig.getColorByType(this.resources, MarketConfig.sortMode, 2);
					}
				} else {
					// Null rows and rows of other classes get -1, which as an ARGB colour int is
					// opaque white.
					color = -1;
				}
				// Any resulting colour equal to the resource named green is replaced by #00cc00,
				// whichever rule produced it.
				if (color == this.resources.getColor(MarketConfig.getResourceId(this.resources, "green", "color"))) {
					color = Color.parseColor("#00cc00");
				}
				colors[i] = color;
			}
			return colors;
		}
		return null;
	}

	/**
	 * Returns one background colour per row, the same #ff7262 for every row whatever its content;
	 * a null group gives null.
	 */
	static int[] getRowBackgrounds(TradeRecordGroup group) {
		int[] colors;
		if (group == null) {
			colors = null;
		} else {
			int size = group.getItems().size();
			colors = new int[size];
			for (int i = 0; i < size; i++) {
				group.getItems().get(i);
				colors[i] = Color.parseColor("#ff7262");
			}
		}
		return colors;
	}

	// 查询点击报价所需的行情数据
	final void loadClickPriceQuote() {
		// Fetches click-price data for stockCode in two blocking steps: buildStockRequest with the
		// key, then a login carrying a fixed 30-byte request. Only when both succeed does it keep
		// the snapshot and sequence and post message 1; otherwise it posts the failing result
		// code. It returns nothing, so callers learn the outcome only from clickPriceHandler.
		this.marketService = HistoryDownloader.getInstance(0);
		ExtendedResult detail = this.marketService.buildStockRequest(this.stockCode,
				this.resources.getString(MarketConfig.getResourceId(this.resources, "broker_key", "string"))
						+ "." + TradeConfig.stockCode);
		if (detail != null && detail.resultCode == 0 && detail.payload != null) {
			HistoryDownloader downloader = this.marketService;
			String key = this.resources.getString(MarketConfig.getResourceId(this.resources, "broker_key",
					"string")) + "." + TradeConfig.stockCode;
			// Request layout, 30 bytes in all: a 4-byte length holding 30 at offset 0, a 2-byte
			// command at 4, a 4-byte zero flag at 6 and the key resized to 20 bytes at 10. Offsets
			// must stay in step with the sizes, 4 + 2 + 4 + 20 = 30.
			byte[] lengthBytes = NumberUtils.intToBytes(30, 4);
			byte[] commandBytes = NumberUtils.intToBytes(32001, 2);
			byte[] flagBytes = NumberUtils.intToBytes(0, 4);
			byte[] keyBytes = NumberUtils.resizeBytes(key.getBytes(), 20);
			byte[] request = new byte[30];
			NumberUtils.copyBytesTo(lengthBytes, request, 0);
			NumberUtils.copyBytesTo(commandBytes, request, 4);
			NumberUtils.copyBytesTo(flagBytes, request, 6);
			NumberUtils.copyBytesTo(keyBytes, request, 10);
			ExtendedResult result = downloader.login(key, "123456", request, 1);
			if (result != null && result.resultCode == 0) {
				this.clickPriceQuote = (QuoteSnapshot) detail.payload;
				this.sequence = result.total;
				this.clickPriceHandler.sendEmptyMessage(1);
			} else {
				// A null result is reported as 0, as is a null detail below.
				this.clickPriceHandler.sendEmptyMessage(result != null ? result.resultCode : 0);
			}
		} else {
			this.clickPriceHandler.sendEmptyMessage(detail != null ? detail.resultCode : 0);
		}
	}

	/**
	 * Needs topToolBar, which onResume looks up before calling this.
	 */
	private void refreshToolBar() {
		topToolBar.setMarket(market);
	}

	/**
	 * Rebuilds priceItems for the current quote. Decimals come from currentRequest.open, forced to
	 * 3 for CNY and SGT. HKG uses the two-entry list when MarketConfig.isLoaded is set and the
	 * twenty-level list otherwise; CNY and SGT use the two-entry list unless
	 * MarketConfig.isChinaIp is set. Other markets and a null currentRequest leave priceItems as
	 * it was.
	 */
	final void updatePriceSelection() {
		if (currentRequest != null) {
			int dp = currentRequest.open;
			if (market.equals("CNY") || market.equals("SGT")) {
				dp = 3;
			}
			if (market.equals("HKG")) {
				if (MarketConfig.isLoaded) {
					this.fillBuyPriceItems(dp);
				} else {
					this.fillSalePriceItems(dp);
				}
			}
			if (market.equals("CNY") || market.equals("SGT")) {
				if (!MarketConfig.isChinaIp) {
					this.fillBuyPriceItems(dp);
				} else {
					this.fillSalePriceItems(dp);
				}
			}
		}
	}

	/**
	 * Replaces currentRequest with a fresh query for the given exchange-prefixed code and routes
	 * its reply to a new MarketDataHandler, showing the non-cancellable progress dialog meanwhile.
	 * marketService must already have been set by onResume.
	 */
	private void startQuery(String tradeQuery) {
		this.currentRequest = new DetailQuote();
		this.currentRequest.code = tradeQuery;
		this.currentRequest.type = 0;
		this.currentRequest.resultCode = 0;
		this.queryHandler = new MarketDataHandler(this);
		this.progressDialog.show();
		this.marketService.setHandler(this.queryHandler);
		this.marketService.requestDetailQuote(this.currentRequest);
		// marketService is itself the Runnable, so each query starts a new thread running it with
		// the request and handler just set.
		new Thread(this.marketService).start();
	}

	/**
	 * Maps "1" to "10" to Chinese numerals for the price-button label, e.g. "3" to "三". "0", other
	 * integers and text that is not an integer, like "..", come back unchanged because the parse
	 * failure is caught.
	 */
	private static String toChineseNumeral(String number) {
		try {
			switch (Integer.parseInt(number)) {
			case 0:
			default:
				break;
			case 1:
				number = "一";
				break;
			case 2:
				number = "二";
				break;
			case 3:
				number = "三";
				break;
			case 4:
				number = "四";
				break;
			case 5:
				number = "五";
				break;
			case 6:
				number = "六";
				break;
			case 7:
				number = "七";
				break;
			case 8:
				number = "八";
				break;
			case 9:
				number = "九";
				break;
			case 10:
				number = "十";
			}
		} catch (Exception ex) {
		}
		return number;
	}

	/**
	 * Fills the price-type spinner from a resource array of "code:label" entries chosen by market.
	 * On a B screen only codes found in TradeConfig.secondaryPassword are kept, on an S screen
	 * only codes found in TradeConfig.requestId; UPDATE and UPDATEDATA keep every entry. Example:
	 * entries "A:x", "B:y", "C:z" with filter text "AC" give typeNames [A, C] and typeValues [x,
	 * z].
	 */
	final void initPriceTypes() {
		this.priceTypeSpinner = (Spinner) findViewById(MarketConfig
				.getResourceId(this.resources, "PriceTypeList", "id"));
		String[] priceTypeList;
		if (market.equals("CNY") || market.equals("SGT")) {
			priceTypeList = this.resources.getStringArray(MarketConfig
					.getResourceId(this.resources,
							"iasia_trade_downorder_tradetypelist", "array"));
		} else {
			priceTypeList = this.resources.getStringArray(MarketConfig
					.getResourceId(this.resources,
							"trade_downorder_tradetypelist", "array"));
		}
		// The arrays are capped at the filter text's length, so the number of kept entries must
		// not exceed that length.
		int length = priceTypeList.length;
		int tmpLength = length;
		if (this.buyType.equals(this.type)) {
			if (tmpLength > TradeConfig.secondaryPassword.length()) {
				tmpLength = TradeConfig.secondaryPassword.length();
			}
			this.typeNames = new CharSequence[tmpLength];
			this.typeValues = new CharSequence[tmpLength];
		} else if (this.saleType.equals(this.type)) {
			if (tmpLength > TradeConfig.requestId.length()) {
				tmpLength = TradeConfig.requestId.length();
			}
			this.typeNames = new CharSequence[tmpLength];
			this.typeValues = new CharSequence[tmpLength];
		} else {
			this.typeNames = new CharSequence[tmpLength];
			this.typeValues = new CharSequence[tmpLength];
		}
		int index = 0;
		for (int i = 0; i < length; i++) {
			// Every entry must contain a colon; its code is the text before the first colon and
			// its label the text after it.
			String priceStr = "" + priceTypeList[i];
			if (this.buyType.equals(this.type)
					&& TradeConfig.secondaryPassword != null
					&& !TradeConfig.secondaryPassword.equals("")) {
				// Membership is a substring search, so a code is kept when it appears anywhere in
				// the filter text.
				if (TradeConfig.secondaryPassword.indexOf((String) priceStr
						.subSequence(0, priceStr.indexOf(":"))) == -1) {
					// A skipped entry decrements index and the index++ below cancels it, so kept
					// entries pack into consecutive slots. For other screen types nothing is
					// stored and every slot stays null.
					index--;
				} else {
					this.typeNames[index] = priceStr.subSequence(0,
							priceStr.indexOf(":"));
					this.typeValues[index] = priceStr.subSequence(
							priceStr.indexOf(":") + 1, priceStr.length());
				}
			} else if (this.saleType.equals(this.type)
					&& TradeConfig.requestId != null
					&& !TradeConfig.requestId.equals("")) {
				if (TradeConfig.requestId.indexOf((String) priceStr
						.subSequence(0, priceStr.indexOf(":"))) == -1) {
					index--;
				} else {
					this.typeNames[index] = priceStr.subSequence(0,
							priceStr.indexOf(":"));
					this.typeValues[index] = priceStr.subSequence(
							priceStr.indexOf(":") + 1, priceStr.length());
				}
			} else if (this.updateAction.equals(this.type)
					|| this.updateDataAction.equals(this.type)) {
				this.typeNames[index] = priceStr.subSequence(0,
						priceStr.indexOf(":"));
				this.typeValues[index] = priceStr.subSequence(
						priceStr.indexOf(":") + 1, priceStr.length());
			}
			index++;
		}
		// No kept entry leaves an empty adapter with no selection listener, and onResume then
		// skips selecting position 0.
		if (this.typeNames == null || this.typeNames.length <= 0
				|| this.typeNames[0] == null) {
			this.typeAdapter = new ArrayAdapter(this,
					android.R.layout.simple_spinner_item);
			this.typeAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.priceTypeSpinner.setAdapter(this.typeAdapter);
		} else {
			this.typeAdapter = new ArrayAdapter(this,
					android.R.layout.simple_spinner_item, this.typeValues);
			this.typeAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.priceTypeSpinner.setAdapter(this.typeAdapter);
			this.priceTypeSpinner.setOnItemSelectedListener(new CurrencySelectionListener(this));
			Log.e("TAG", "end_initPriceTypes");
		}
	}

	private void fillBuyPriceItems(int decimalDigits) {
		// Appends "/price(volume)" for the best bid and best ask to the two resource labels. A
		// null quote leaves priceItems as it was.
		if (quote != null) {
			priceItems = resources.getStringArray(MarketConfig
					.getResourceId(resources, "trade_price_selection_delay",
							"array"));
			priceItems[0] = priceItems[0]
					+ "/"
					+ NumberUtils.formatDecimal(quote.buyPrice1, decimalDigits)
					+ "("
					+ NumberUtils.formatAbbreviated(quote.buyVolume1, true)
					+ ")";
			priceItems[1] = priceItems[1]
					+ "/"
					+ NumberUtils.formatDecimal(quote.sellPrice1, decimalDigits)
					+ "("
					+ NumberUtils.formatAbbreviated(quote.sellVolume1, true)
					+ ")";
		}
	}

	/**
	 * Resets the bid, ask, tick and lot text; the tick placeholder has the same down/up shape that
	 * updateDiffText writes.
	 */
	final void clearQuoteFields() {
		buyFirstText.setText("--");
		saleFirstText.setText("--");
		diffText.setText("-.---/-.---");
		lotText.setText("--");
	}

	/**
	 * The twenty entries run from buyPrice10 down to buyPrice1 and then from sellPrice1 up to sellPrice10,
	 * each with its paired volume. Entries 9 and 10 match the two entries of fillBuyPriceItems.
	 * The resource array must have at least 20 entries.
	 */
	private void fillSalePriceItems(int decimalDigits) {
		// A null quote leaves priceItems unchanged.
		if (quote != null) {
			priceItems = resources.getStringArray(MarketConfig
					.getResourceId(resources, "trade_price_selection", "array"));
			priceItems[0] = priceItems[0]
					+ "/"
					+ NumberUtils.formatDecimal(quote.buyPrice10, decimalDigits)
					+ "("
					+ NumberUtils.formatAbbreviated(quote.buyVolume10, true)
					+ ")";
			priceItems[1] = priceItems[1]
					+ "/"
					+ NumberUtils.formatDecimal(quote.buyPrice9, decimalDigits)
					+ "("
					+ NumberUtils.formatAbbreviated(quote.buyVolume9, true)
					+ ")";
			priceItems[2] = priceItems[2]
					+ "/"
					+ NumberUtils.formatDecimal(quote.buyPrice8, decimalDigits)
					+ "("
					+ NumberUtils.formatAbbreviated(quote.buyVolume8, true)
					+ ")";
			priceItems[3] = priceItems[3]
					+ "/"
					+ NumberUtils.formatDecimal(quote.buyPrice7, decimalDigits)
					+ "("
					+ NumberUtils.formatAbbreviated(quote.buyVolume7, true)
					+ ")";
			priceItems[4] = priceItems[4]
					+ "/"
					+ NumberUtils.formatDecimal(quote.buyPrice6, decimalDigits)
					+ "("
					+ NumberUtils.formatAbbreviated(quote.buyVolume6, true)
					+ ")";
			priceItems[5] = priceItems[5]
					+ "/"
					+ NumberUtils.formatDecimal(quote.buyPrice5, decimalDigits)
					+ "("
					+ NumberUtils.formatAbbreviated(quote.buyVolume5, true)
					+ ")";
			priceItems[6] = priceItems[6]
					+ "/"
					+ NumberUtils.formatDecimal(quote.buyPrice4, decimalDigits)
					+ "("
					+ NumberUtils.formatAbbreviated(quote.buyVolume4, true)
					+ ")";
			priceItems[7] = priceItems[7]
					+ "/"
					+ NumberUtils.formatDecimal(quote.buyPrice3, decimalDigits)
					+ "("
					+ NumberUtils.formatAbbreviated(quote.buyVolume3, true)
					+ ")";
			priceItems[8] = priceItems[8]
					+ "/"
					+ NumberUtils.formatDecimal(quote.buyPrice2, decimalDigits)
					+ "("
					+ NumberUtils.formatAbbreviated(quote.buyVolume2, true)
					+ ")";
			priceItems[9] = priceItems[9]
					+ "/"
					+ NumberUtils.formatDecimal(quote.buyPrice1, decimalDigits)
					+ "("
					+ NumberUtils.formatAbbreviated(quote.buyVolume1, true)
					+ ")";
			priceItems[10] = priceItems[10]
					+ "/"
					+ NumberUtils.formatDecimal(quote.sellPrice1, decimalDigits)
					+ "("
					+ NumberUtils.formatAbbreviated(quote.sellVolume1, true)
					+ ")";
			priceItems[11] = priceItems[11]
					+ "/"
					+ NumberUtils.formatDecimal(quote.sellPrice2, decimalDigits)
					+ "("
					+ NumberUtils.formatAbbreviated(quote.sellVolume2, true)
					+ ")";
			priceItems[12] = priceItems[12]
					+ "/"
					+ NumberUtils.formatDecimal(quote.sellPrice3, decimalDigits)
					+ "("
					+ NumberUtils.formatAbbreviated(quote.sellVolume3, true)
					+ ")";
			priceItems[13] = priceItems[13]
					+ "/"
					+ NumberUtils.formatDecimal(quote.sellPrice4, decimalDigits)
					+ "("
					+ NumberUtils.formatAbbreviated(quote.sellVolume4, true)
					+ ")";
			priceItems[14] = priceItems[14]
					+ "/"
					+ NumberUtils.formatDecimal(quote.sellPrice5, decimalDigits)
					+ "("
					+ NumberUtils.formatAbbreviated(quote.sellVolume5, true)
					+ ")";
			priceItems[15] = priceItems[15]
					+ "/"
					+ NumberUtils.formatDecimal(quote.sellPrice6, decimalDigits)
					+ "("
					+ NumberUtils.formatAbbreviated(quote.sellVolume6, true)
					+ ")";
			priceItems[16] = priceItems[16]
					+ "/"
					+ NumberUtils.formatDecimal(quote.sellPrice7, decimalDigits)
					+ "("
					+ NumberUtils.formatAbbreviated(quote.sellVolume7, true)
					+ ")";
			priceItems[17] = priceItems[17]
					+ "/"
					+ NumberUtils.formatDecimal(quote.sellPrice8, decimalDigits)
					+ "("
					+ NumberUtils.formatAbbreviated(quote.sellVolume8, true)
					+ ")";
			priceItems[18] = priceItems[18]
					+ "/"
					+ NumberUtils.formatDecimal(quote.sellPrice9, decimalDigits)
					+ "("
					+ NumberUtils.formatAbbreviated(quote.sellVolume9, true)
					+ ")";
			priceItems[19] = priceItems[19]
					+ "/"
					+ NumberUtils.formatDecimal(quote.sellPrice10, decimalDigits)
					+ "("
					+ NumberUtils.formatAbbreviated(quote.sellVolume10, true)
					+ ")";
		}
	}

	/**
	 * Resets the order form. When marketService still has an activity attached and a request is
	 * open, the stock subscription is released with requestStock, the activity link is dropped and
	 * currentRequest becomes null; in other cases currentRequest is kept.
	 */
	final void clearData() {
		System.err.println("case in  clearData....");
		if ((this.marketService != null) && (this.marketService.activity != null)) {
			if (this.currentRequest != null) {
				this.marketService.requestStock(this.currentRequest.code, 0, 3);
				this.marketService.activity = null;
				this.currentRequest = null;
			}
		}
		// Setting priceEdit and volumeEdit fires afterTextChanged, which shows "- -" as the total
		// while either is empty.
		this.priceEdit.setText("");
		this.codeEdit.setText("");
		this.volumeEdit.setText("");
		this.nameText.setText("--");
		this.maxText.setText("--");
		this.totalText.setText("--");
		this.priceButton.setText(">");

		this.clearQuoteFields();
	}

	/**
	 * True when the spinner has a selection whose code is "O". For that type the order price is
	 * sent as "0" and the screen shows placeholders instead of the price field's value. -1, the
	 * spinner's no-selection value, gives false.
	 */
	final boolean isNoQuote(int selected) {
		return (selected != -1) && ("O".equals(this.typeNames[selected]));
	}

	/**
	 * Called before each rejection toast so a confirm dialog left open from an earlier press is
	 * closed.
	 */
	final void dismissConfirm() {
		if (this.confirmDialog != null) {
			this.confirmDialog.cancel();
		}
	}

	// 提交订单的动作处理，actionCode为1时弹出确认框，为2时发送委托
	// 买入：非CNY/SGT市场判断委托股数%每手股数==0，CNY/SGT市场判断委托股数%100==0
	final void submitOrder(int actionCode) {
		// Validates the form, then opens the confirm dialog (1) or starts the send (2); any other
		// actionCode validates and stores the order fields but goes no further. Every rejection
		// closes the confirm dialog and shows a short centred toast.
		this.needsConfirm = "0";
		this.stockCode = this.codeEdit.getText().toString().trim();
		String volumeStr = this.volumeEdit.getText().toString()
				.replaceAll(",", "").trim();
		long volumeLong = NumberUtils.parseLongOrDefault(volumeStr);
		String priceStr;
		if (!isNoQuote(priceTypeSpinner.getSelectedItemPosition())) {
			priceStr = priceEdit.getText().toString().replaceAll(",", "").trim();
		} else {
			priceStr = "0";
		}
		String side;
		// In UPDATE mode the side comes from the order being modified: side "1" becomes B and any
		// other value S.
		if (updateAction.equals(this.type)) {
			if (buyFlag.equals(this.orderInfo.side)) {
				side = buyType;
			} else {
				side = saleType;
			}
		} else {
			side = this.type;
		}
		// The lot size is read back from lotText, which updateDiffText fills with the quote's lot
		// or "100" for CNY and SGT.
		double lotDouble = NumberUtils.parseLongOrDefault(this.lotText.getText()
				.toString());
		boolean flag;
		// A cancel ("3") skips every volume rule.
		if ("3".equals(this.orderType)) {
			flag = true;
		} else if (buyType.equals(side)) {
			if (!"CNY".equals(this.market) && !"SGT".equals(this.market)) {
				// Buys must be whole lots. Example: lot 500 accepts 1500 because 1500 % 500 is 0
				// and rejects 1200; CNY and SGT use fixed lots of 100. Outside CNY and SGT a lot
				// of 0 or less fails.
				flag = lotDouble > 0 && volumeLong % lotDouble == 0;
			} else {
				flag = volumeLong % 100 == 0;
			}
		} else if (!saleType.equals(side)) {
			flag = false;
		} else {
			// Outside CNY and SGT, a sell that is not a whole number of lots is allowed only below
			// one lot and only when it equals the whole holding, and is then flagged with
			// needsConfirm "1". Example: lot 1000 and holding 300 accept 300 but reject 250 and
			// 1500. Without a quote or with no lot size the sell passes unchecked.
			if (!"CNY".equals(market) && !"SGT".equals(market)
					&& this.currentRequest != null && lotDouble > 0
					&& volumeLong % lotDouble != 0) {
				if (!(volumeLong < lotDouble)) {
					dismissConfirm();
					Toast toast = Toast.makeText(this, MarketConfig.getResourceId(
							resources, "trade_invalid_volumn", "string"), 0);
					toast.setGravity(17, 0, 0);
					toast.show();
					return;
				}
				// Recomputing here also overwrites the shared maxVolume that the buy check in
				// onClick reads.
				this.maxVolume = NumberUtils.parseLongOrDefault(this.calcVolume(
						this.stockCode, NumberUtils.parseDoubleOrDefault(priceStr, 0),
						1, true).replaceAll(",", "").trim());
				if (this.maxVolume != volumeLong) {
					dismissConfirm();
					Toast toast = Toast.makeText(this, MarketConfig.getResourceId(
							resources, "trade_invalid_volumn", "string"), 0);
					toast.setGravity(17, 0, 0);
					toast.show();
					return;
				}
				needsConfirm = "1";
			}
			flag = true;
		}
		if (!flag) {
			this.dismissConfirm();
			Toast toast = Toast.makeText(this, MarketConfig.getResourceId(
					this.resources, "trade_invalid_volumn", "string"), 0);
			toast.setGravity(17, 0, 0);
			toast.show();
			return;
		}
		// These values are what run sends; the price is "0" for the "O" price type.
		this.orderPrice = priceStr;
		this.orderVolume = volumeStr;
		// The price-type code is the typeNames entry at the spinner position; with no entries it
		// is empty.
		if (this.typeNames.length != 0) {
			this.orderPriceType = this.typeNames[this.priceTypeSpinner.getSelectedItemPosition()].toString();
		} else {
			this.orderPriceType = "";
		}
		// Modifications, but not cancels, must not drop below what has already filled and must
		// change something. Example: with 2000 filled, a new volume of 1500 is rejected and the
		// toast appends the filled amount.
		if (this.updateAction.equals(this.type) && !"3".equals(this.orderType)) {
			if (volumeLong < NumberUtils.parseLongOrDefault(this.orderInfo.filledQuantity)) {
				this.dismissConfirm();
				Toast toast = Toast
						.makeText(
								this,
								this.resources.getString(MarketConfig.getResourceId(
										this.resources, "trade_volumn_filled", "string"))
										+ this.orderInfo.filledQuantity, 0);
				toast.setGravity(17, 0, 0);
				toast.show();
				return;
			}
			double newPrice = NumberUtils.parseDoubleOrDefault(priceStr, 0);
			double oldPrice = NumberUtils.parseDoubleOrDefault(this.orderInfo.price, 0);
			// Unchanged here means the same price, the full original quantity and the same
			// price-type code.
			if (newPrice == oldPrice
					&& volumeLong == NumberUtils.parseLongOrDefault(this.orderInfo.quantity)
					&& this.orderPriceType.equals(this.orderInfo.orderType)) {
				this.dismissConfirm();
				Toast toast = Toast.makeText(this, this.resources
						.getString(MarketConfig.getResourceId(this.resources,
								"trade_data_unchanged", "string")), 0);
				toast.setGravity(17, 0, 0);
				toast.show();
				return;
			}
			// A modified volume that is not a whole number of lots is sent with needsConfirm "1"
			// rather than rejected.
			if (currentRequest != null && lotDouble > 0
					&& volumeLong % lotDouble != 0) {
				this.needsConfirm = "1";
			}
		}
		// The dialog's title and confirm text follow the screen type, and in UPDATE mode whether
		// it is a modification ("2") or a cancel ("3"). The name shown is the quoted name, or the
		// code when no quote exists.
		if (actionCode == 1) {
			String stockCode = codeEdit.getText().toString().trim();
			String tradeName = stockCode;
			if (currentRequest != null) {
				tradeName = currentRequest.name;
			}
			int okResId = 0;
			int titleResId = 0;
			if (buyType.equals(this.type)) {
				okResId = MarketConfig.getResourceId(resources,
						"trade_buy_alert_ok", "string");
				titleResId = MarketConfig.getResourceId(resources,
						"trade_buy_alert_title", "string");
			} else if (this.saleType.equals(this.type)) {
				okResId = MarketConfig.getResourceId(resources,
						"trade_sale_alert_ok", "string");
				titleResId = MarketConfig.getResourceId(resources,
						"trade_sale_alert_title", "string");
			} else if (this.updateAction.equals(type)) {
				final String owningAccount = this.orderInfo.accountId;
				if ("2".equals(this.orderType)) {
					okResId = MarketConfig.getResourceId(this.resources,
							"trade_modorder_alert_tok", "string");
					titleResId = MarketConfig.getResourceId(this.resources,
							"trade_modorder_alert_title", "string");
				} else if ("3".equals(this.orderType)) {
					okResId = MarketConfig.getResourceId(resources,
							"trade_cancelorder_alert_ok", "string");
					titleResId = MarketConfig.getResourceId(resources,
							"trade_cancelorder_alert_title", "string");
				}
			}
			String typeString;
			if (this.updateAction.equals(this.type)) {
				typeString = this.buyFlag.equals(this.orderInfo.side) ? this.buyType : this.saleType;
			} else {
				typeString = this.type;
			}
			// Limit types show the entered price, volume and total; the "O" type shows the
			// market-price text and "---" as the total.
			if (!isNoQuote(this.priceTypeSpinner.getSelectedItemPosition())) {
				String price = this.priceEdit.getText().toString().trim();
				String volume = this.volumeEdit.getText().toString().replaceAll(",", "").trim();
				String tradeTotal = this.totalText.getText().toString();
				this.confirmDialog = new CommissionAlertDialog(this, resources
						.getString(titleResId), "" + TradeConfig.orderType,
						stockCode, tradeName, price, volume, tradeTotal, okResId);
				this.confirmDialog.show();
			} else {
				String volume = this.volumeEdit.getText().toString().replaceAll(",", "").trim();
				this.confirmDialog = new CommissionAlertDialog(this, resources
						.getString(titleResId), "" + TradeConfig.orderType, stockCode,
						tradeName, this.resources.getString(MarketConfig
								.getResourceId(resources, "trade_market_price", "string")),
						volume, "---", okResId);
				this.confirmDialog.show();
			}
		} else if (actionCode == 2) {
			this.progressDialog.show();
			new Thread(this).start();
		}
	}

	/**
	 * Returns the largest orderable quantity at price as display text, asking tradeService for the
	 * amount by side: buys call its submitOrder with the price, the market and whether
	 * currentRequest.close equals 87; sells use its holding query with rawValue copied into value.
	 * curPrice divides the result and is 1 at every call here. A price of 0 or less returns "0"
	 * without any service call.
	 */
	final String calcVolume(String netCode, double price, int curPrice,
			boolean fillZero) {
		if (price > 0) {
			TradeResult tr = null;
			if (this.buyType.equals(this.type)) {
				tr = this.tradeService.submitOrder(netCode, String.valueOf(price),
						this.currentRequest.close == 87, market);
			} else if (this.saleType.equals(this.type)) {
				tr = this.tradeService.queryHolding(netCode, market);
				tr.value = tr.rawValue;
			} else if (this.updateAction.equals(this.type)) {
				if (buyFlag.equals(this.orderInfo.side)) {
					tr = this.tradeService.submitOrder(netCode, String.valueOf(price),
							this.currentRequest.close == 87, orderInfo.market);
				} else if (sellFlag.equals(this.orderInfo.side)) {
					tr = this.tradeService.queryHolding(netCode, orderInfo.market);
					tr.value = tr.rawValue;
				}
				// In UPDATE mode the unfilled part of the existing order is added back, converted
				// to the new price in whole lots. Example: available 1000, old order 5000 at 10
				// with 1000 filled, new price 8, lot 500: 4000 × 10 / 8 / 500 = 10 lots, so 5000
				// is added and the value becomes 6000.
				if (this.orderInfo != null) {
					double available = NumberUtils.parseDoubleOrDefault(tr.value, 0.0);
					double oldAmount = NumberUtils.parseDoubleOrDefault(this.orderInfo.price, 0.0);
					double oldUnsold = NumberUtils.parseDoubleOrDefault(this.orderInfo.quantity, 0.0);
					double oldSold = NumberUtils.parseDoubleOrDefault(this.orderInfo.filledQuantity, 0.0);
					double lot = currentRequest.volume;
					available = available + (long) ((oldUnsold - oldSold) * oldAmount / price / lot) * lot;
					tr.value = String.valueOf(available);
				}
			} else {
				tr = null;
			}
			if (tr != null) {
				String number = tr.value;
				// The value is formatted without grouping, cut at the decimal point and stripped
				// of commas, so 1234.7 becomes "1234".
				number = new StringBuilder(String.valueOf(this.numberFormat.format(NumberUtils.parseDoubleOrDefault(number, 0.0)))).toString();
				if (number.indexOf(".") != -1) {
					number = number.substring(0, number.indexOf("."));
				}
				number = number.replaceAll(",", "");
				tr.value = number;
				// With fillZero the whole quantity is returned; without it the quantity is rounded
				// down to whole lots of currentRequest.volume, e.g. 1234 with lot 100 gives 1200,
				// and a lot of 0 or less leaves it as is. Without fillZero and without a quote the
				// result is "0".
				if (fillZero) {
					final double lot = NumberUtils.parseDoubleOrDefault(tr.value, 0) / curPrice;
					return NumberUtils.formatAbbreviated(lot, false);
				} else if (currentRequest != null) {
					long v = NumberUtils.parseLongOrDefault(tr.value);
					v = v / curPrice;
					double rounded = currentRequest.volume > 0
							? v / currentRequest.volume * currentRequest.volume : v;
					return NumberUtils.formatAbbreviated(rounded, false);
				}
			} else {
				// Reached when the screen type matches no branch or the service gave null; the
				// toast shows the unknown-error text and "0" is returned.
				String error = tr != null && tr.message != null ? tr.message
						: this.resources.getString(MarketConfig.getResourceId(
								this.resources, "unknown_error", "string"));
				Toast toast = Toast.makeText(this, error, 0);
				toast.setGravity(17, 0, 0);
				toast.show();
			}
		}
		return "0";
	}

	/**
	 * Writes the down tick and up tick for the entered price as "down/up" into diffText, formatted
	 * with the quote's decimals, or with 3 for CNY, SGT or when no quote exists. Example: an HKG
	 * price of 10.00 without overrides gives ticks 0.01 and 0.02. Any exception leaves the
	 * placeholder.
	 */
	final void updateDiffText() {
		String lotStr = "";
		int decimals = 3;
		if (currentRequest != null) {
			lotStr = String.valueOf(currentRequest.volume);
			decimals = currentRequest.open;
			if (market.equals("CNY") || market.equals("SGT")) {
				decimals = 3;
			}
		}
		String priceStr = priceEdit.getText().toString().replaceAll(",", "").trim();
		double priceDouble = NumberUtils.parseDoubleOrDefault(priceStr, 0.0);
		String diffStr = "";
		try {
			if (isNoQuote(priceTypeSpinner.getSelectedItemPosition()) || priceDouble == 0.0) {
				diffStr = diffStr + "-.---/-.---";
			} else {
				diffStr = diffStr
						+ NumberUtils.formatDecimal(reversePriceTick(priceDouble), decimals)
						+ "/"
						+ NumberUtils.formatDecimal(priceTick(priceDouble), decimals);
			}
		} catch (Exception ex) {
			diffStr = "" + "-.---/-.---";
		}
		diffText.setText(diffStr);
		if (lotStr == null || lotStr.trim().equals("")) {
			lotStr = lotStr + "--";
		}
		// The lot text is the quote's lot, "--" without a quote, and always "100" for CNY and SGT;
		// submitOrder and onClick parse it back as the lot size.
		if (!market.equals("CNY") && !market.equals("SGT")) {
			lotText.setText(lotStr);
		} else {
			lotText.setText("100");
		}
	}

	/**
	 * Warning shown when the price lies on or beyond the range checked by autoConnect2 or
	 * checkPriceRangeSale. The message is the sale tip on an S screen and the buy tip on any
	 * other, and the OK button hands actionCode on to PositionClickListener.
	 */
	private void showTradeConfirm(final int actionCode) {
		int messageResId = MarketConfig.getResourceId(resources,
				"trade_buy_tips", "string");
		if (saleType.equals(type)) {
			messageResId = MarketConfig.getResourceId(resources,
					"trade_sale_tips", "string");
		}
		new AlertDialog.Builder(this)
				.setTitle(
						MarketConfig.getResourceId(resources, "alert_info", "string"))
				.setMessage(messageResId)
				.setPositiveButton(MarketConfig.getResourceId(resources,
						"dialog_ok", "string"), new PositionClickListener(this, actionCode))
				.setNegativeButton(MarketConfig.getResourceId(resources,
						"dialog_cancel", "string"), new CancelNoOpListener(this))
				.create().show();
	}

	/**
	 * Creates the progress helper on first use, shows it and posts message 0 to progressHandler;
	 * onResume calls it for the UPDATEDATA view.
	 */
	final void showProgress() {
		if (this.progressHelper == null) {
			this.progressHelper = new ProgressDialogHelper(this);
		}
		this.progressHelper.setMessage(this.resources.getString(MarketConfig
				.getResourceId(this.resources, "progress_msg", "string")));
		this.progressHelper.show();
		this.progressHandler.sendEmptyMessage(0);
	}

	/**
	 * Runs the send path, so the whole form is validated again before the worker thread starts.
	 */
	public final void submitQuery() {
		submitOrder(2);
	}

	/**
	 * Price-range check for buys before submitOrder: the upper bound is currentRequest.amount
	 * raised by ten up-ticks and the lower bound currentRequest.low lowered by twenty down-ticks.
	 * A price on or beyond either bound, within 0.00001, opens showTradeConfirm except in SHA and
	 * SZA, where it goes straight on. currentRequest must be non-null, which onClick checks first.
	 */
	public final void autoConnect2(final int actionCode) {
		this.stockCode = this.codeEdit.getText().toString().trim();

		double priceDouble = NumberUtils
				.parseDoubleOrDefault(isNoQuote(this.priceTypeSpinner
						.getSelectedItemPosition())
						? "0"
						: this.priceEdit.getText().toString()
								.replaceAll(",", "").trim(), 0);
		double maxOfMax = currentRequest.amount;
		for (int i = 0; i < 10; i++) {
			maxOfMax += priceTick(maxOfMax);
		}
		// Example: with amount and low both 10.00 in HKG and no override, ten ticks of 0.02 give
		// 10.20 and twenty ticks of 0.01 give 9.80, so 10.20 or 9.80 trigger the warning while
		// 10.18 does not.
		double maxOfMin = currentRequest.low;
		for (int i = 0; i < 20; i++) {
			maxOfMin -= reversePriceTick(maxOfMin);
		}
		if (priceDouble >= maxOfMax - 0.00001 || priceDouble <= maxOfMin + 0.00001) {
			if (market.equals("SHA") || market.equals("SZA")) {
				submitOrder(actionCode);
			} else {
				showTradeConfirm(actionCode);
			}
		} else {
			submitOrder(actionCode);
		}
	}

	@Override
	public final void onStatus(String statusText) {
		Message msg = new Message();
		msg.what = 0;
		msg.obj = statusText;
		this.messageHandler.sendMessage(msg);
	}

	@Override
	public void afterTextChanged(Editable editable) {
		Log.e("TAG", "start_afterTextChanged");
		if (this.volumeEdit.isFocused()) {
			int from = this.volumeEdit.getSelectionStart();
			int to = this.volumeEdit.getSelectionEnd();
			// Only a cursor past the start is checked; from then moves back to the character
			// before the cursor.
			if (from > 0 && to >= from) {
				int length = editable.length();
				if (--from >= 0 && from < length) {
					char c = editable.charAt(from);
					if ((c >= '0' && c <= '9') || c == ',' || c == 'k'
							|| c == 'K' || c == 'm' || c == 'M') {
						// A single non-digit such as "k" or "," is removed, so the quantity must
						// begin with a digit.
						if (editable.length() == 1 && (c < '0' || c > '9')) {
							editable.delete(from, to);
						} else if (c == ',' || c == 'k' || c == 'K') {
							// A comma or k typed while the text grew stands for thousands: it
							// becomes "000" and the whole text is reparsed and rewritten through
							// formatAbbreviated. Example: "12" followed by "k" becomes 12000
							// before reformatting.
							if (length > this.lastLength) {
								editable.delete(from, to);
								editable.insert(from, "000");
								long n = NumberUtils.parseLongOrDefault(editable
										.toString().replaceAll(",", ""));
								editable.delete(0, editable.length());
								editable.append(NumberUtils.formatAbbreviated(
										n, false));
							} else if (length < this.lastLength && from > 0) {
								// After a deletion that leaves a comma or k before the cursor,
								// past the first character, that character is removed as well.
								editable.delete(from, to);
							}
						} else if (c == 'm' || c == 'M') {
							// m or M stands for millions in the same way: "3" followed by "m"
							// becomes 3000000 before reformatting.
							if (length > this.lastLength) {
								editable.delete(from, to);
								editable.insert(from, "000000");
								long n = NumberUtils.parseLongOrDefault(editable
										.toString().replaceAll(",", ""));
								editable.delete(0, editable.length());
								editable.append(NumberUtils.formatAbbreviated(
										n, false));
							} else if (length < this.lastLength && from > 0) {
								// After a deletion that leaves m or M before the cursor, the
								// character in front of that letter is removed instead.
								editable.delete(from - 1, from);
							}
						}
					} else {
						// Any other character at that position is dropped.
						editable.delete(from, to);
					}
				}
			}
		}
		String priceStr = this.priceEdit.getText().toString().replaceAll(",", "").trim();
		String volumeStr = this.volumeEdit.getText().toString().replaceAll(",", "").trim();
		// With a price or volume missing, or the "O" type, the total shows "- -".
		if ("".equals(priceStr) || "".equals(volumeStr)
				|| isNoQuote(this.priceTypeSpinner.getSelectedItemPosition())) {
			this.totalText.setText("- -");
			this.updateDiffText();
		} else {
			double priceDouble = NumberUtils.parseDoubleOrDefault(priceStr, 0);
			long volumeLong = NumberUtils.parseLongOrDefault(volumeStr);
			double total = 0.0;
			String typeString;
			// In UPDATE mode the side comes from the order: "1" is treated as buy, "2" as sell and
			// any other value is compared as it stands.
			if (this.orderInfo != null && this.updateAction.equals(this.type)) {
				if (this.buyFlag.equals(this.orderInfo.side)) {
					typeString = this.buyType;
				} else if (this.sellFlag.equals(this.orderInfo.side)) {
					typeString = this.saleType;
				} else {
					typeString = this.orderInfo.side;
				}
			} else {
				typeString = this.type;
			}
			// Buys add the fee to price × volume and sells subtract it: HKG uses
			// computeAmountWithRounding with useCommission, CNY and SGT use computeAmount with the
			// side. Example: a buy of 1000 at 10 shows 10000 plus the fee. Other markets show a
			// total of 0.
			if (typeString.equals(this.buyType)) {
				if ("HKG".equals(this.market)) {
					total = priceDouble
							* volumeLong
							+ this.tradeService.computeAmountWithRounding(
									priceDouble * volumeLong, this.useCommission);
				} else if ("CNY".equals(this.market)) {
					total = priceDouble
							* volumeLong
							+ this.tradeService.computeAmount(priceDouble
									* volumeLong, typeString);
				} else if ("SGT".equals(this.market)) {
					total = priceDouble
							* volumeLong
							+ this.tradeService.computeAmount(priceDouble
									* volumeLong, typeString);
				}
				this.totalText.setText(NumberUtils.formatDecimal(total, 2));
			} else {
				if ("HKG".equals(this.market)) {
					total = priceDouble
							* volumeLong
							- this.tradeService.computeAmountWithRounding(
									priceDouble * volumeLong, this.useCommission);
				} else if ("CNY".equals(this.market)) {
					total = priceDouble
							* volumeLong
							- this.tradeService.computeAmount(priceDouble
									* volumeLong, typeString);
				} else if ("SGT".equals(this.market)) {
					total = priceDouble
							* volumeLong
							- this.tradeService.computeAmount(priceDouble
									* volumeLong, typeString);
				}
				this.totalText.setText(NumberUtils.formatDecimal(total, 2));
			}
			// The price-button label only changes while the price field has focus.
			this.updatePriceButton(this.priceEdit.isFocused(), priceDouble);
			this.updateDiffText();
		}
		Log.e("TAG", "end_afterTextChanged");
	}

	/**
	 * Opens the order selected in dataTable for modification: it stores the OrderEntry in
	 * selectedOrder, sets pendingType to UPDATE, switches market to the order's market and calls
	 * onResume directly, which rebuilds the screen from those fields. Rows of other types or no
	 * selection do nothing, and exceptions are printed and swallowed.
	 */
	protected final void loadSelectedOrder() {
		try {
			Object data = null;
			if (this.dataTable != null && this.orderList != null) {
				int row = this.dataTable.getSelectedRow();
				List entryList = this.orderList.getItems();
				if (entryList != null && row >= 0) {
					data = entryList.get(row);
				}
			}
			if (data != null && data instanceof OrderEntry) {
				this.pendingType = this.updateAction;
				this.selectedOrder = (OrderEntry) data;
				if (this.selectedOrder.market.equals("HKG")) {
					this.marketIndex = 0;
				} else if (this.selectedOrder.market.equals("CNY")) {
					this.marketIndex = 1;
				} else if (this.selectedOrder.market.equals("SGT")) {
					this.marketIndex = 2;
				}
				// Markets other than HKG, CNY and SGT keep the previous marketIndex.
				this.market = this.marketCodes[this.marketIndex];
				this.marketList.setText(this.marketNames[this.marketIndex]);
				this.stockCode = "";
				this.onResume();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Price-range check for sells, the mirror of autoConnect2 with the step counts swapped: the
	 * upper bound is currentRequest.amount raised by twenty up-ticks and the lower bound
	 * currentRequest.low lowered by ten down-ticks. Example: with both at 10.00 in HKG and no
	 * override the bounds are 10.40 and 9.90.
	 */
	public final void checkPriceRangeSale(final int actionCode) {
		this.stockCode = this.codeEdit.getText().toString().trim();
		final double priceDouble = NumberUtils
				.parseDoubleOrDefault(isNoQuote(this.priceTypeSpinner.getSelectedItemPosition()) ? "0" : this.priceEdit
						.getText().toString().replaceAll(",", "").trim(), 0);
		double maxOfMin = currentRequest.amount;
		for (int i = 0; i < 20; i++) {
			maxOfMin += priceTick(maxOfMin);
		}
		double maxOfMax = currentRequest.low;
		for (int i = 0; i < 10; i++) {
			maxOfMax -= reversePriceTick(maxOfMax);
		}
		// On or beyond a bound the warning dialog opens, except in SHA and SZA; inside the range
		// submitOrder runs at once.
		if (priceDouble >= maxOfMin - 0.00001 || priceDouble <= maxOfMax + 0.00001) {
			if (market.equals("SHA") || market.equals("SZA")) {
				submitOrder(actionCode);
			} else {
				showTradeConfirm(actionCode);
			}
		} else {
			submitOrder(actionCode);
		}
	}

	/**
	 * Labels priceButton with the order-book level the entered price matches, counting ticks from
	 * the best bid or best ask. Nothing changes unless the price field has focus and a quote is
	 * loaded.
	 */
	private void updatePriceButton(boolean hasFocus, double currentPrice) {
		if (hasFocus && quote != null) {
			String tmpLabel = "...";
			// A price at or above buyPrice1 is walked upward one tick at a time until it matches. A
			// price at or below sellPrice1 is walked downward. A price equal to quote.lastPrice gets the
			// nominal label. A walk stops early once it passes the price.
			if (comparePrice(currentPrice, quote.buyPrice1) != -1) {
				double buyOneValue = quote.buyPrice1;
				for (int i = 1; i <= 20; i++) {
					int result = comparePrice(buyOneValue, currentPrice);
					if (result == 0) {
						// Matches at steps 11 to 20 stop the walk but keep the default "..."
						// label, so only ten levels get named.
						if (i < 11) {
							tmpLabel = resources.getString(MarketConfig
									.getResourceId(resources,
											"trade_sale_text", "string"))
									+ i;
						}
						break;
					}
					if (result == 1) {
						break;
					}
					buyOneValue += this.priceTick(buyOneValue);
				}
			} else if (comparePrice(currentPrice, quote.lastPrice) == 0) {
				tmpLabel = resources.getString(MarketConfig.getResourceId(
						resources, "trade_nominal_text", "string"));
			} else if (comparePrice(currentPrice, quote.sellPrice1) != 1) {
				double saleOneValue = quote.sellPrice1;
				for (int i = 1; i <= 20; i++) {
					int result = comparePrice(saleOneValue, currentPrice);
					if (result == 0) {
						if (i < 11) {
							tmpLabel = resources.getString(MarketConfig
									.getResourceId(resources,
											"trade_buy_text", "string"))
									+ i;
						}
						break;
					}
					if (result == -1) {
						break;
					}
					saleOneValue -= this.reversePriceTick(saleOneValue);
				}
			}
			// The label resource is assumed to be a single character followed by the level number.
			// Example: two ticks above buyPrice1 matches at i = 3, so the button shows that
			// character plus "三". The default "..." survives unchanged because ".." is not a
			// number.
			String label = tmpLabel.substring(0, 1);
			String numberLabel = tmpLabel.substring(1, tmpLabel.length());
			label = label + toChineseNumeral(numberLabel);
			priceButton.setText(label);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		if (this.volumeEdit.isFocused()) {
			this.lastLength = s.length();
		}
	}

	/**
	 * Handles the on-screen keypad for currentInput and closes the click-price panel first.
	 * Clear-all empties the field, clear deletes the selection or the character before the cursor,
	 * OK hides the keypad and moves focus from code to price to volume, and the hide key only
	 * hides it. Any other Button inserts its own label at the cursor.
	 */
	public void keyOnClick(View btn) {
		this.clickPriceScroll.setVisibility(View.GONE);
		if (btn.getId() == MarketConfig.getResourceId(resources,
				"keyClearAll", "id")) {
			this.currentInput.setText("");
		} else if (btn.getId() == MarketConfig.getResourceId(resources,
				"keyClear", "id")) {
			int selectionStart = this.currentInput.getSelectionStart();
			int selectionEnd = this.currentInput.getSelectionEnd();
			// The arithmetic swap leaves selectionStart as the larger position and selectionEnd as
			// the smaller, whichever way the selection was made.
			if (selectionStart <= selectionEnd) {
				selectionStart += selectionEnd;
				selectionEnd = selectionStart - selectionEnd;
				selectionStart = selectionStart - selectionEnd;
			}
			StringBuffer sb = new StringBuffer(
					this.currentInput.getText());
			if (selectionStart > selectionEnd) {
				sb.delete(selectionEnd, selectionStart);
				this.currentInput.setText(sb);
				this.currentInput.setSelection(selectionEnd);
			} else if (selectionEnd > 0) {
				// With no selection the character before the cursor goes. Example: "1234" with the
				// cursor at 2 becomes "134" with the cursor at 1. A cursor at 0 changes nothing.
				sb.delete(selectionEnd - 1, selectionStart);
				this.currentInput.setText(sb);
				this.currentInput.setSelection(selectionEnd - 1);
			}
		} else if (btn.getId() == MarketConfig.getResourceId(resources,
				"keyOK", "id")) {
			findViewById(
					MarketConfig.getResourceId(resources, "keyTableLayout",
							"id")).setVisibility(View.GONE);
			if (this.currentInput.getId() == MarketConfig
					.getResourceId(resources, "stockCodeEditText", "id")) {
				this.priceEdit.requestFocus();
			} else if (this.currentInput.getId() == MarketConfig
					.getResourceId(resources, "stockPriceEditText", "id")) {
				this.volumeEdit.requestFocus();
			}
		} else if (btn.getId() == MarketConfig.getResourceId(resources,
				"keyGone", "id")) {
			findViewById(
					MarketConfig.getResourceId(resources, "keyTableLayout",
							"id")).setVisibility(View.GONE);
		} else if (btn instanceof Button) {
			// The label replaces any selection and the cursor lands after it. Example: "12|34" and
			// the "00" key give "120034" with the cursor at 4.
			String lbl = ((Button) btn).getText().toString();
			int selectionStart = this.currentInput.getSelectionStart();
			int selectionEnd = this.currentInput.getSelectionEnd();
			if (selectionStart <= selectionEnd) {
				selectionStart += selectionEnd;
				selectionEnd = selectionStart - selectionEnd;
				selectionStart = (selectionStart - selectionEnd);
			}
			StringBuffer sb = new StringBuffer(
					this.currentInput.getText());
			if (selectionStart > selectionEnd) {
				sb.delete(selectionEnd, selectionStart);
			}
			if (selectionEnd < sb.length()) {
				sb.insert(selectionEnd, lbl);
			} else {
				sb.append(lbl);
			}
			selectionStart = selectionEnd + lbl.length();
			this.currentInput.setText(sb);
			this.currentInput.setSelection(selectionStart);
		}
	}

	@Override
	public void onClick(View view) {
		if (this.clickPriceScroll.getVisibility() == 0) {
			this.clickPriceScroll.setVisibility(View.GONE);
			return;
		}
		TableLayout keyPanel = (TableLayout) findViewById(MarketConfig
				.getResourceId(this.resources, "keyTableLayout", "id"));
		if (view.getId() == MarketConfig.getResourceId(this.resources,
				"stockCodeEditText", "id")) {
			// 8 is View.GONE and 0 is View.VISIBLE; the keypad is shown only when fully hidden.
			if (keyPanel.getVisibility() == 8) {
				keyPanel.setVisibility(View.VISIBLE);
			}
		} else if (view.getId() == MarketConfig.getResourceId(this.resources,
				"stockPriceEditText", "id")) {
			if (keyPanel.getVisibility() == 8) {
				keyPanel.setVisibility(View.VISIBLE);
			}
		} else if (view.getId() == MarketConfig.getResourceId(this.resources,
				"stockNumberEditText", "id")) {
			if (keyPanel.getVisibility() == 8) {
				keyPanel.setVisibility(View.VISIBLE);
			}
		} else if (view.getId() == MarketConfig.getResourceId(this.resources,
				"MarketList", "id")) {
			new AlertDialog.Builder(this).setTitle(
					MarketConfig.getResourceId(this.resources,
							"select_market", "string")).setSingleChoiceItems(
					this.marketNames, this.marketIndex,
					new CurrencyDialogListener(this)).show();
		}
		if (view.getId() == MarketConfig.getResourceId(this.resources,
				"buyButton", "id")) {
			// In UPDATE mode the order button modifies ("2") and does nothing for CNY or SGT,
			// where onResume gives it grey text; in other modes it places a new order ("1").
			if (this.updateAction.equals(this.type)) {
				if ((this.market.equals("CNY")) || (this.market.equals("SGT"))) {
					return;
				}
				this.orderType = "2";
			} else {
				this.orderType = "1";
			}
			this.stockCode = this.codeEdit.getText().toString().trim();
			String orderPrice = "0";
			String orderVolume = this.volumeEdit
					.getText().toString().replaceAll(",", "").trim();
			long volumnVolumn = NumberUtils.parseLongOrDefault(orderVolume);
			if (!isNoQuote(this.priceTypeSpinner.getSelectedItemPosition())) {
				orderPrice = this.priceEdit.getText().toString()
						.replaceAll(",", "").trim();
			}
			// A modification that keeps the price and sets the volume to the unfilled remainder is
			// rejected as unchanged. Example: 5000 ordered, 1000 filled, price 10 kept and volume
			// 4000 shows the no-change toast.
			if (null != orderType && "2".equals(orderType)
					&& this.orderInfo != null) {
				double newPrice = NumberUtils.parseDoubleOrDefault(orderPrice,
						0);
				double newVolumn = NumberUtils.parseDoubleOrDefault(orderVolume,
						0);
				double nochangePrice = NumberUtils
						.parseDoubleOrDefault(this.orderInfo.price, 0);
				double nochangeVolumnA = NumberUtils
						.parseDoubleOrDefault(this.orderInfo.quantity, 0);
				double nochangeVolumnB = NumberUtils
						.parseDoubleOrDefault(this.orderInfo.filledQuantity, 0);
				double nochangeVolumn = nochangeVolumnA - nochangeVolumnB;
				if (newPrice == nochangePrice && newVolumn == nochangeVolumn) {
					Toast toast = Toast.makeText(this, MarketConfig
							.getResourceId(this.resources,
									"trade_nochangeorder_alter", "string"), 0);
					toast.setGravity(17, 0, 0);
					toast.show();
					return;
				}
			}
			// A missing quote, code, price or volume, or a volume of 0 or less, stops here.
			if (this.currentRequest == null || "".equals(this.stockCode)
					|| "".equals(orderPrice) || "".equals(orderVolume)
					|| volumnVolumn <= 0) {
				this.dismissConfirm();
				Toast toast = Toast.makeText(this, MarketConfig.getResourceId(
						this.resources, "trade_input_alert", "string"), 0);
				toast.setGravity(17, 0, 0);
				toast.show();
			} else if (this.currentRequest != null) {
				// For HKG a failed lookup (resultCode -1) or a lot size of 0 or less is reported
				// as a code error with a long toast.
				if ((this.market.equals("HKG"))
						&& ((this.currentRequest.resultCode == -1) || (this.currentRequest.volume <= 0))) {
					this.dismissConfirm();
					Toast toast = Toast.makeText(this, MarketConfig
							.getResourceId(this.resources,
									"trade_input_code_err", "string"), 1);
					toast.setGravity(17, 0, 0);
					toast.show();
				} else if (isNoQuote(this.priceTypeSpinner.getSelectedItemPosition())) {
					submitOrder(1);
				} else {
					double inPrice = NumberUtils
							.parseDoubleOrDefault(orderPrice, 0);
					if (this.buyType.equals(this.type)) {
						// 买入
						long volume = NumberUtils.parseLongOrDefault(this.volumeEdit.getText().toString().replaceAll(",", "").trim());
						// The price must be a whole number of down-ticks. Scaling through a
						// BigDecimal built from the decimal string keeps binary fractions out of
						// the remainder: 10.02 becomes exactly 10020 and 10020 % 20 is 0, while
						// 10.03 gives 10030 % 20 = 10 and fails. A zero tick also fails.
						double tick = this.reversePriceTick(inPrice);
						// 价格放大1000倍后判断是否为价位的整数倍
						if (tick != 0 && new BigDecimal(Double.toString(inPrice)).multiply(new BigDecimal(Double.toString(1000.0))).doubleValue()
								% (tick * 1000.0) == 0.0 && volume <= this.maxVolume) {
							// Orders of 3000 lots or more stop with a dialog. Example: with lot
							// 100, 300000 is 3000 lots and stops, while 299900 is 2999 lots and
							// goes on.
							if (volume / NumberUtils.parseLongOrDefault(this.lotText.getText().toString()) >= 3000L) {
								new AlertDialog.Builder(this).setTitle("买单数量不允许超过3000手，请重新下单")
										.setPositiveButton("确认", new IgnoreNoOpListener(this)).create().show();
							} else {
								autoConnect2(1);
							}
						} else if (volume > this.maxVolume) {
							if (volume / NumberUtils.parseLongOrDefault(this.lotText.getText().toString()) >= 3000L) {
								new AlertDialog.Builder(this).setTitle("买单数量不允许超过3000手，请重新下单")
										.setPositiveButton("确认", new ResetNoOpListener(this)).create().show();
							} else {
								// Below the lot cap, a buy above maxVolume, as last set when the
								// price field lost focus, gets the over-quantity warning instead
								// of the range check.
								new AlertDialog.Builder(this)
										.setTitle(MarketConfig.getResourceId(resources, "alert_info", "string"))
										.setMessage(MarketConfig.getResourceId(resources, "trade_common_trade_num_in_error", "string"))
										.setPositiveButton(
												MarketConfig.getResourceId(resources, "dialog_ok", "string"),
												new ActionListener(this))
										.setNegativeButton(
												MarketConfig.getResourceId(resources, "dialog_cancel", "string"),
												new CloseNoOpListener(this)).create().show();
							}
						} else {
							// A price off the tick grid gets the price-step warning; both warnings
							// offer OK and cancel buttons rather than a plain refusal.
							new AlertDialog.Builder(this)
									.setTitle(MarketConfig.getResourceId(resources, "alert_info", "string"))
									.setMessage(MarketConfig.getResourceId(resources, "trade_common_trade_price_diff_error", "string"))
									.setPositiveButton(
											MarketConfig.getResourceId(resources, "dialog_ok", "string"),
											new ActionListener(this))
									.setNegativeButton(
											MarketConfig.getResourceId(resources, "dialog_cancel", "string"),
											new ConfirmNoOpListener(this)).create().show();
						}
					} else {
						// 卖出
						long volume = NumberUtils.parseLongOrDefault(this.volumeEdit.getText().toString().replaceAll(",", "").trim());
						// Sells recompute the holding at the entered price and lower maxVolume to
						// it when smaller, so an earlier larger limit cannot let an oversized sell
						// through.
						long maxVolume2 = NumberUtils.parseLongOrDefault(this.calcVolume(
								this.stockCode, NumberUtils.parseDoubleOrDefault(orderPrice, 0),
								1, true).replaceAll(",", "").trim());
						if (this.maxVolume > maxVolume2) {
							this.maxVolume = maxVolume2;
						}
						// Sells test the price against up-ticks where buys use down-ticks; the
						// tick sizes differ only at band boundaries.
						double tick = this.priceTick(inPrice);
						if (tick != 0 && new BigDecimal(Double.toString(inPrice)).multiply(new BigDecimal(Double.toString(1000.0))).doubleValue()
								% (tick * 1000.0) == 0.0 && volume <= this.maxVolume) {
							if (volume / NumberUtils.parseLongOrDefault(this.lotText.getText().toString()) >= 3000L) {
								new AlertDialog.Builder(this).setTitle("卖单数量不允许超过3000手，请重新下单")
										.setPositiveButton("确认", new SkipNoOpListener(this)).create().show();
							} else {
								checkPriceRangeSale(1);
							}
						} else if (volume > this.maxVolume) {
							if (volume / NumberUtils.parseLongOrDefault(this.lotText.getText().toString()) >= 3000L) {
								new AlertDialog.Builder(this).setTitle("卖单数量不允许超过3000手，请重新下单")
										.setPositiveButton("确认", new EmptyClickListener(this)).create().show();
							} else {
								new AlertDialog.Builder(this)
										.setTitle(MarketConfig.getResourceId(resources, "alert_info", "string"))
										.setMessage(MarketConfig.getResourceId(resources, "trade_common_trade_num_out_error", "string"))
										.setPositiveButton(
												MarketConfig.getResourceId(resources, "dialog_ok", "string"),
												new BuyModeListener(this))
										.setNegativeButton(
												MarketConfig.getResourceId(resources, "dialog_cancel", "string"),
												new DismissNoOpListener(this)).create().show();
							}
						} else {
							new AlertDialog.Builder(this)
									.setTitle(MarketConfig.getResourceId(resources, "alert_info", "string"))
									.setMessage(MarketConfig.getResourceId(resources, "trade_common_trade_price_diff_error", "string"))
									.setPositiveButton(
											MarketConfig.getResourceId(resources, "dialog_ok", "string"),
											new SellModeListener(this))
									.setNegativeButton(
											MarketConfig.getResourceId(resources, "dialog_cancel", "string"),
											new HideNoOpListener(this)).create().show();
						}
					}
				}
			} else {
				this.dismissConfirm();
				Toast toast = Toast.makeText(this, MarketConfig.getResourceId(
						this.resources, "trade_common_trade_no_volumn", "string"), 0);
				toast.setGravity(17, 0, 0);
				toast.show();
			}
		} else if (view.getId() == MarketConfig.getResourceId(
				this.resources, "clearButton", "id")) {
			// In UPDATE mode clearButton cancels the order through the confirm dialog with
			// orderType "3"; in other modes it clears the form.
			if (this.updateAction.equals(this.type)) {
				this.orderType = "3";
				submitOrder(1);
			} else {
				this.clearData();
			}
		}
		// The remaining buttons need an open quote request; without one they do nothing.
		if (null != this.currentRequest) {
			if (view.getId() == MarketConfig.getResourceId(this.resources,
					"ButtonPrice", "id")) {
				if (null != this.currentRequest && null != this.quote) {
					new AlertDialog.Builder(this).setItems(this.priceItems,
							new PriceSelectListener(this)).show();
				}
			} else if (view.getId() == MarketConfig.getResourceId(
					this.resources, "ButtonAdd", "id")) {
				String priceStr = this.priceEdit.getText().toString()
						.replaceAll(",", "").trim();
				double priceDouble = NumberUtils.parseDoubleOrDefault(priceStr,
						0);
				// One up-tick from the entered price, formatted with the quote's decimals, or 3
				// for CNY and SGT. Example: 9.99 becomes 10.00, and the next press gives 10.02.
				double fillResult = priceDouble + this.priceTick(priceDouble);

				int dp = this.currentRequest.open;
				if (this.market.equals("CNY") || this.market.equals("SGT")) {
					dp = 3;
				}
				// maxText is refreshed for the new price; setting priceEdit then fires
				// afterTextChanged for the total.
				this.maxText.setText(this.calcVolume(this.stockCode, fillResult, 1, true));
				this.priceEdit.setText(NumberUtils.formatDecimal(fillResult, dp));
				this.priceEdit.requestFocus();
			} else if (view.getId() == MarketConfig.getResourceId(
					this.resources, "ButtonSubtract", "id")) {
				String priceStr = this.priceEdit.getText().toString()
						.replaceAll(",", "").trim();
				double priceDouble = NumberUtils.parseDoubleOrDefault(priceStr,
						0);
				// One down-tick, never below 0. Example: 10.00 becomes 9.99, and 0.25 becomes
				// 0.249.
				double fillResult2 = priceDouble - this.reversePriceTick(priceDouble);
				if (fillResult2 < 0) {
					fillResult2 = 0;
				}
				int dp = this.currentRequest.open;
				if (this.market.equals("CNY") || this.market.equals("SGT")) {
					dp = 3;
				}
				this.maxText.setText(this.calcVolume(this.stockCode, fillResult2, 1, true));
				this.priceEdit.setText(NumberUtils.formatDecimal(fillResult2, dp));
				this.priceEdit.requestFocus();
			} else if (view.getId() == MarketConfig.getResourceId(
					this.resources, "ButtonMore", "id")) {
				// Preset quantity lists by side; in UPDATE mode the side comes from orderInfo.
				int resId = 0;
				if (this.buyType.equals(this.type)) {
					resId = MarketConfig.getResourceId(this.resources,
							"trade_buy_volumes", "array");
				} else if (this.saleType.equals(this.type)) {
					resId = MarketConfig.getResourceId(this.resources,
							"trade_sell_volumes", "array");
				} else if (this.updateAction.equals(this.type)) {
					if (this.buyFlag.equals(this.orderInfo.side)) {
						resId = MarketConfig.getResourceId(this.resources,
								"trade_buy_volumes", "array");
					} else if (this.sellFlag.equals(this.orderInfo.side)) {
						resId = MarketConfig.getResourceId(this.resources,
								"trade_sell_volumes", "array");
					}
				}
				new AlertDialog.Builder(this).setItems(resId,
						new PriceFillListener(this)).show();
			} else if (view.getId() == MarketConfig.getResourceId(
					this.resources, "ButtonVolumnAdd", "id")) {
				if (currentRequest != null) {
					String volume = this.volumeEdit.getText().toString()
							.replaceAll(",", "").trim();
					long volumeLong = NumberUtils.parseLongOrDefault(volume);
					long fillResult;
					// Rounds down to whole lots and adds one lot, using 100 as the lot for CNY and
					// SGT. Example: lot 500 turns 1200 into 1500.
					if (!"CNY".equals(this.market) && !"SGT".equals(this.market)) {
						fillResult = volumeLong
								/ this.currentRequest.volume
								* this.currentRequest.volume
								+ this.currentRequest.volume;
					} else {
						fillResult = volumeLong / 100 * 100 + 100;
					}
					this.volumeEdit.setText(NumberUtils.formatAbbreviated(
							fillResult, false));
					this.volumeEdit.requestFocus();
				}
			} else if (view.getId() == MarketConfig.getResourceId(
					this.resources, "ButtonVolumnSubtract", "id")) {
				if (currentRequest != null) {
					String volume = volumeEdit.getText().toString()
							.replaceAll(",", "").trim();
					long volumeLong = NumberUtils.parseLongOrDefault(volume);
					long fillResult;
					// Rounds down to whole lots and removes one lot, floored at 0. Example: lot
					// 500 turns 1200 into 500 and 300 into 0.
					if ("CNY".equals(this.market) || "SGT".equals(this.market)) {
						fillResult = volumeLong / 100 * 100 - 100;
					} else {
						fillResult = volumeLong / this.currentRequest.volume
								* this.currentRequest.volume
								- this.currentRequest.volume;
					}
					if (fillResult < 0) {
						fillResult = 0;
					}
					volumeEdit.setText(NumberUtils.formatAbbreviated(fillResult,
							false));
					volumeEdit.requestFocus();
				}

			} else if (view.getId() == MarketConfig.getResourceId(
					this.resources, "webPriceButton", "id")) {
				// Opens the click-price panel for the typed code and hides the keypad. Data is
				// loaded on a new thread only while clickPriceQuote is null, so it is fetched once
				// per code; an empty code shows a long toast.
				TableLayout keyLayout = (TableLayout) findViewById(MarketConfig
						.getResourceId(this.resources, "keyTableLayout", "id"));
				if (keyLayout.getVisibility() == 0) {
					keyLayout.setVisibility(View.GONE);
				}
				String stockCode = this.codeEdit.getText().toString();
				if (stockCode != null && !"".equals(stockCode.trim())) {
					this.stockCode = stockCode;
					this.clickPriceScroll.setVisibility(View.VISIBLE);
					if (this.clickPriceQuote == null) {
						this.progressDialog.show();
						new Thread(new ReloadRunnable(this))
								.start();
					}

				} else {
					Toast.makeText(
							this,
							MarketConfig.getResourceId(resources,
									"trade_stock_isnull", "string"), 1).show();
				}
			}

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which follows.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Pixel widths of sample digit and Chinese strings in the default TextView paint are
		// stored in the width fields.
		final Paint paint = new TextView(this).getPaint();
		this.width9Chars = (int) paint.measureText("123456789");
		this.width10Chars = (int) paint.measureText("1234567890");
		this.width12Chars = (int) paint.measureText("123456789000");
		this.width14Chars = (int) paint.measureText("12345678900000");
		this.width8Chinese = (int) paint.measureText("股票股票股票股票");
		this.width10Chinese = (int) paint.measureText("股票股票股票股票股票");
		this.width12Chinese = (int) paint.measureText("股票股票股票股票股票股票");
		// resources is set before applyLocale and the layout, since every view lookup below
		// resolves ids by name through it.
		this.resources = getResources();
		MarketConfig.applyLocale(this.resources);
		this.setContentView(MarketConfig.getResourceId(this.resources,
				"cis_trade_buyorsale", "layout"));
		Resources resources = getResources();
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setMessage(resources.getString(MarketConfig
				.getResourceId(resources, "progress_msg", "string")));
		this.progressDialog.setIndeterminate(true);
		this.progressDialog.setMax(100);
		this.progressDialog.incrementProgressBy(30);
		this.progressDialog.incrementSecondaryProgressBy(70);
		// The dialog cannot be cancelled; back-key presses go to BackKeyListener.
		this.progressDialog.setCancelable(false);
		WindowManager.LayoutParams wl = this.progressDialog.getWindow()
				.getAttributes();
		// With FLAG_DIM_BEHIND and a dim amount of 0.001, the screen barely
		// darkens, and the dialog cannot be cancelled.
		wl.dimAmount = 0.001f;
		this.progressDialog.getWindow().setAttributes(wl);
		this.progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		this.progressDialog.setOnKeyListener(new BackKeyListener(this));
		this.numberFormat.setGroupingUsed(false);
		this.marketCodes = OrderFormatter.getMarketCodes(this.resources);
		this.marketNames = OrderFormatter.getMarketNames(this.resources);
		this.marketList = (TextView) findViewById(MarketConfig.getResourceId(
				this.resources, "MarketList", "id"));
		this.marketList.setOnClickListener(this);
		// The screen starts on marketCodes[0]; loadSelectedOrder and onResume may switch it.
		this.market = this.marketCodes[this.marketIndex];
		this.marketList.setText(this.marketNames[this.marketIndex]);
		this.codeEdit = (EditText) findViewById(MarketConfig.getResourceId(
				this.resources, "stockCodeEditText", "id"));
		this.priceEdit = (EditText) findViewById(MarketConfig.getResourceId(
				this.resources, "stockPriceEditText", "id"));
		this.volumeEdit = (EditText) findViewById(MarketConfig.getResourceId(
				this.resources, "stockNumberEditText", "id"));
		this.nameText = (TextView) findViewById(MarketConfig.getResourceId(
				this.resources, "stockNameTextView", "id"));
		this.maxText = (TextView) findViewById(MarketConfig.getResourceId(
				this.resources, "maxTextView", "id"));
		this.totalText = (TextView) findViewById(MarketConfig.getResourceId(
				this.resources, "totalTextView", "id"));
		this.priceButton = (Button) findViewById(MarketConfig.getResourceId(
				this.resources, "ButtonPrice", "id"));
		this.buyFirstText = (TextView) findViewById(MarketConfig
				.getResourceId(this.resources, "buyfristTextView", "id"));
		this.saleFirstText = (TextView) findViewById(MarketConfig
				.getResourceId(this.resources, "salefristTextView", "id"));
		this.diffText = (TextView) findViewById(MarketConfig.getResourceId(
				this.resources, "diffTextView", "id"));
		this.lotText = (TextView) findViewById(MarketConfig.getResourceId(
				this.resources, "lotTextView", "id"));
		this.orderSideLayout = (LinearLayout) findViewById(MarketConfig
				.getResourceId(this.resources, "orderSideLinearLayout", "id"));
		this.orderSideText = (TextView) findViewById(MarketConfig
				.getResourceId(this.resources, "orderSideTextView", "id"));
		// If TextView declares a method named setShowSoftInputOnFocus or setSoftInputShownOnFocus,
		// it is called with false on all three inputs and the soft input is kept hidden. Any
		// exception is swallowed.
		boolean disableKeyboard = false;
		try {
			// 通过反射关闭输入框获得焦点时弹出的系统软键盘
			for (final Method m : EditText.class.getSuperclass()
					.getDeclaredMethods()) {
				String methodName = m.getName();
				if ("setShowSoftInputOnFocus".equalsIgnoreCase(methodName)
						|| "setSoftInputShownOnFocus"
								.equalsIgnoreCase(methodName)) {
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					Method method = EditText.class.getMethod(methodName, boolean.class);
					method.setAccessible(true);
					method.invoke(this.codeEdit, false);
					method.invoke(this.priceEdit, false);
					method.invoke(this.volumeEdit, false);
					disableKeyboard = true;
				}
			}
		} catch (final Exception ex) {
		}
		// When no such method was found, or invoking it failed before the flag was set, the inputs
		// get TYPE_NULL so only the keypad types into them.
		if (!disableKeyboard) {
			this.codeEdit
					.setInputType(android.text.InputType.TYPE_NULL);
			this.priceEdit
					.setInputType(android.text.InputType.TYPE_NULL);
			this.volumeEdit
					.setInputType(android.text.InputType.TYPE_NULL);
		}
		this.codeEdit.setOnFocusChangeListener(this);
		this.priceEdit.setOnFocusChangeListener(this);
		this.volumeEdit.setOnFocusChangeListener(this);
		this.codeEdit.setOnClickListener(this);
		this.priceEdit.setOnClickListener(this);
		this.volumeEdit.setOnClickListener(this);
		this.currentInput = this.codeEdit;
		LinearLayout alertmenu = (LinearLayout) findViewById(MarketConfig
				.getResourceId(this.resources, "switchmenu", "id"));
		// The switch bar holds buy, sale and change in that order with buy selected; onResume
		// reselects by type.
		this.toolBar = new ToolBar(this, 2, new BuyOrSaleAlertListener(this));
		this.toolBar.setBackgroundColor(Color.parseColor("#DCDCDC"));
		alertmenu.addView(this.toolBar);
		this.toolBar.addItem(new MenuItemData(MarketConfig.getResourceId(
				this.resources, "trade_buy_alert_ok", "string"),
				0, 0));
		this.toolBar.addItem(new MenuItemData(MarketConfig.getResourceId(
				this.resources, "trade_sale_alert_ok", "string"),
				0, 0));
		this.toolBar
				.addItem(new MenuItemData(MarketConfig.getResourceId(
						this.resources, "trade_bottom_change", "string"),
						0, 0));
		this.toolBar.setSelectedItem(MarketConfig.getResourceId(
				this.resources, "trade_buy_alert_ok", "string"));
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		Log.e("TAG", "start_onFocusChange");
		if (this.clickPriceScroll.getVisibility() == 0) {
			this.clickPriceScroll.setVisibility(View.GONE);
			return;
		}
		if (hasFocus) {
			Button kft = (Button) findViewById(MarketConfig.getResourceId(
					this.resources, "keyType", "id"));
			String ll = "00";
			if (view.getId() == MarketConfig.getResourceId(this.resources,
					"stockCodeEditText", "id")) {
				ll = "00";
			} else if (view.getId() == MarketConfig.getResourceId(
					this.resources, "stockPriceEditText", "id")) {
				ll = ".";
			} else if (view.getId() == MarketConfig.getResourceId(
					this.resources, "stockNumberEditText", "id")) {
				ll = "000";
			}
			kft.setText(ll);
			this.currentInput = (EditText) view;
			TableLayout keyPanel = (TableLayout) findViewById(MarketConfig
					.getResourceId(this.resources, "keyTableLayout", "id"));
			if (keyPanel.getVisibility() == 8) {
				keyPanel.setVisibility(View.VISIBLE);
			}
		}
		if (!hasFocus) {
			if (view.getId() == MarketConfig.getResourceId(this.resources,
					"stockCodeEditText", "id")) {
				this.priceEdit.setText("");
				this.volumeEdit.setText("");
				this.nameText.setText("--");
				this.totalText.setText("--");
				this.priceButton.setText(">");

				this.clearQuoteFields();

				String stockCode = this.codeEdit.getText().toString()
						.trim();
				if (!"".equals(stockCode.trim())) {
					this.stockCode = stockCode;
					if (this.market.equals("HKG")) {
						// HKG codes are padded with zeros to 5 digits, e.g. "5" becomes "00005".
						int lack = 5 - stockCode.length();
						for (int i = 0; i < lack; i++) {
							stockCode = "0" + stockCode;
						}
					} else if (this.market.equals("CNY")) {
						// CNY pads to 6 digits, and a code that has reached 5 digits gets "6" in
						// front. Example: "1" grows to "00001" and then "600001"; "12345" becomes
						// "612345".
						int lack = 6 - stockCode.length();
						for (int i = 0; i < lack; i++) {
							if (stockCode.length() == 5) {
								stockCode = "6" + stockCode;
							} else {
								stockCode = "0" + stockCode;
							}
						}
					} else if (this.market.equals("SGT")) {
						// SGT pads with zeros to 6 digits.
						int lack = 6 - stockCode.length();
						for (int i = 0; i < lack; i++) {
							stockCode = "0" + stockCode;
						}
					}
					// The old request's stock subscription is released before a new one starts.
					if (null != this.currentRequest) {
						this.marketService.requestStock(
								this.currentRequest.code, 0, 3);
					}
					// The cached click-price data belongs to the old code, so the panel fields
					// reset to "--" and the next open reloads.
					this.clickPriceQuote = null;
					this.sequence = 0;
					this.clickPriceBalance.setText("--");
					this.clickPriceTime.setText("--");
					this.clickPriceScope.setText("--");
					this.clickPriceSumNumber.setText("--");
					this.clickPriceSumPrice.setText("--");
					this.buyOne.setText("--");
					this.buyTwo.setText("--");
					this.buyThree.setText("--");
					this.buyFour.setText("--");
					this.buyFive.setText("--");
					this.buySix.setText("--");
					this.buySeven.setText("--");
					this.buyEight.setText("--");
					this.buyNine.setText("--");
					this.buyTen.setText("--");
					this.saleOne.setText("--");
					this.saleTwo.setText("--");
					this.saleThree.setText("--");
					this.saleFour.setText("--");
					this.saleFive.setText("--");
					this.saleSix.setText("--");
					this.saleSeven.setText("--");
					this.saleEight.setText("--");
					this.saleNine.setText("--");
					this.saleTen.setText("--");
					this.highPrice.setText("--");
					this.lowPrice.setText("--");
					this.closePrice.setText("--");
					this.openPrice.setText("--");
					this.normalPrice.setText("--");
					// The query code is the market's exchange prefix followed by the padded code.
					this.startQuery(this.toExchangeCode(this.market)
							+ stockCode);
				} else {
					// An empty code releases the old subscription and leaves no request, which
					// disables the quote-dependent buttons.
					if (null != this.currentRequest) {
						this.marketService.requestStock(
								this.currentRequest.code, 0, 3);
					}
					this.currentRequest = null;
				}
			} else if (view.getId() == MarketConfig.getResourceId(
					this.resources, "stockPriceEditText", "id")) {
				this.stockCode = this.codeEdit.getText().toString()
						.trim();
				String priceStr = this.priceEdit.getText().toString()
						.replaceAll(",", "").trim();
				// With a code or price missing, limit types clear the name, total and quote
				// fields, while the "O" type empties the price field.
				if ("".equals(this.stockCode) || "".equals(priceStr)) {
					if (!isNoQuote(this.priceTypeSpinner
							.getSelectedItemPosition())) {
						this.nameText.setText("--");
						this.totalText.setText("--");
						this.priceButton.setText(">");

						this.clearQuoteFields();

					} else {
						this.priceEdit.setText("");
						this.totalText.setText("--");
						this.priceButton.setText(">");
						this.diffText.setText("-.---/-.---");
					}
				} else {
					double priceDouble = NumberUtils
							.parseDoubleOrDefault(priceStr, 0);
					this.updateDiffText();
					// An empty volume defaults to one lot, "0" without a quote, or "100" for CNY
					// and SGT.
					if ("".equals(this.volumeEdit.getText().toString()
							.replaceAll(",", "").trim())) {
						if (!"CNY".equals(this.market)
								&& !"SGT".equals(this.market)) {
							if (this.currentRequest != null) {
								double lot = this.currentRequest.volume;
								this.volumeEdit.setText(NumberUtils
										.formatAbbreviated(lot, false));
							} else {
								this.volumeEdit.setText("0");
							}
						} else {
							this.volumeEdit.setText("100");
						}
					}
					if (!isNoQuote(this.priceTypeSpinner
							.getSelectedItemPosition())) {
						// This maxVolume is the value the buy check in onClick compares against.
						String volumn = calcVolume(stockCode, priceDouble, 1, true).replaceAll(",", "").trim();
						maxVolume = NumberUtils.parseLongOrDefault(volumn);

						this.maxText.setText(this.calcVolume(this.stockCode,
								priceDouble, 1, true));
						long volumn2 = NumberUtils
								.parseLongOrDefault(this.volumeEdit
										.getText().toString()
										.replaceAll(",", "").trim());
						String typeString;
						if (this.orderInfo != null
								&& this.updateAction.equals(this.type)) {
							if (this.buyFlag.equals(this.orderInfo.side)) {
								typeString = this.buyType;
							} else if (this.sellFlag
									.equals(this.orderInfo.side)) {
								typeString = this.saleType;
							} else {
								typeString = this.orderInfo.side;
							}
						} else {
							typeString = this.type;
						}
						double total = 0.0;
						if (typeString.equals(this.buyType)) {
							if ("HKG".equals(this.market)) {
								total = priceDouble
										* volumn2
										+ this.tradeService
												.computeAmountWithRounding(priceDouble
														* volumn2,
														this.useCommission);
							} else if ("CNY".equals(this.market)) {
								total = priceDouble
										* volumn2
										+ this.tradeService
												.computeAmount(priceDouble
														* volumn2, typeString);
							} else if ("SGT".equals(this.market)) {
								total = priceDouble
										* volumn2
										+ this.tradeService
												.computeAmount(priceDouble
														* volumn2, typeString);
							}
							this.totalText.setText(NumberUtils
									.formatDecimal(total, 2));
						} else {
							if ("HKG".equals(market)) {
								total = priceDouble
										* volumn2
										- this.tradeService
												.computeAmountWithRounding(priceDouble
														* volumn2,
														this.useCommission);
							} else if ("CNY".equals(market)) {
								total = priceDouble
										* volumn2
										- this.tradeService.computeAmount(
												priceDouble * volumn2,
												typeString);
							} else if ("SGT".equals(market)) {
								total = priceDouble
										* volumn2
										- this.tradeService.computeAmount(
												priceDouble * volumn2,
												typeString);
							}
							this.totalText.setText(NumberUtils
									.formatDecimal(total, 2));
						}
					}
				}
			}
		}
		Log.e("TAG", "end_onFocusChange");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			TableLayout keyPanel = (TableLayout) findViewById(MarketConfig.getResourceId(this.resources, "keyTableLayout", "id"));
			if (keyPanel.getVisibility() == 0) {
				keyPanel.setVisibility(View.GONE);
				return true;
			} else if (this.clickPriceScroll.getVisibility() == 0) {
				this.clickPriceScroll.setVisibility(View.GONE);
				return true;

			} else if (this.updateAction.equals(this.type)) {
				this.pendingType = this.updateDataAction;
				this.codeEdit.setText("");
				this.volumeEdit.setText("");
				this.priceEdit.setText("");
				this.nameText.setText("- -");
				this.maxText.setText("- -");
				this.totalText.setText("- -");
				this.priceButton.setText(">");

				this.clearQuoteFields();
				if (currentRequest != null) {
					marketService.requestStock(currentRequest.code, 0, 3);
					currentRequest = null;
				}
				quote = null;
				quoteResponse = null;
				onResume();
				return true;
			}
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	public boolean onKeyUp(int paramInt, KeyEvent keyEvent) {
		if (paramInt == KeyEvent.KEYCODE_ENTER) {
			if (this.codeEdit.isFocused()) {
				if (!isNoQuote(this.priceTypeSpinner.getSelectedItemPosition())) {
					this.priceEdit.requestFocus();
				} else {
					this.volumeEdit.requestFocus();
				}
			} else if (this.priceEdit.isFocused()) {
				this.volumeEdit.requestFocus();
			}
		}
		return super.onKeyUp(paramInt, keyEvent);
	}

	@Override
	protected void onPause() {
		if (this.marketService.activity != null) {
			if (this.currentRequest != null) {
				this.marketService.requestStock(this.currentRequest.code, 0, 3);
			}
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		this.codeEdit.setText("");
		this.priceEdit.setText("");
		this.volumeEdit.setText("");
		this.maxText.setText("- -");
		this.marketService = HistoryDownloader.getInstance(0);
		tradeService = TradeApi.getInstance(0);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		this.stockCode = bundle.getString("stockCode");
		if (this.stockCode == null) {
			this.stockCode = bundle.getString("code");
		}
		if (this.stockCode == null || "".equals(this.stockCode.trim())) {
			this.stockCode = codeEdit.getText().toString();
			if (!"".equals(stockCode.trim())) {
				MarketConfig.isTradeOpen = true;
			}
		}

		// Re-attaches the activity and quoteHandler, asks again for the extended result and
		// subscribes to quoteResponse.name, then clears MarketConfig.isTradeOpen so the next
		// resume rebuilds.
		if (marketService != null && currentRequest != null && quoteResponse != null && MarketConfig.isTradeOpen) {
			marketService.activity = this;
			marketService.setHandler(quoteHandler);
			marketService.requestExtendedResult(this.quoteResponse);
			marketService.requestStock(quoteResponse.name, 1, 3);
			MarketConfig.isTradeOpen = false;

		} else {
			this.type = bundle.getString("type");
			this.orderInfo = (OrderEntry) bundle.get("orderInfo");
			// pendingType wins over the intent's type and clears stockCode and orderInfo;
			// selectedOrder then fills orderInfo. This order lets an order picked by
			// loadSelectedOrder survive the reset.
			if (this.pendingType != null) {
				this.type = this.pendingType;
				this.stockCode = null;
				this.orderInfo = null;
				this.pendingType = null;
			}
			if (this.orderInfo == null && this.selectedOrder != null) {
				this.orderInfo = this.selectedOrder;
				this.selectedOrder = null;
			}
			if (this.buyType.equals(this.type)) {
				this.toolBar.setSelectedItem(MarketConfig.getResourceId(
						this.resources, "trade_buy_alert_ok", "string"));
			} else if (this.saleType.equals(this.type)) {
				this.toolBar.setSelectedItem(MarketConfig.getResourceId(
						this.resources, "trade_sale_alert_ok", "string"));
			} else if (this.updateAction.equals(this.type)
					|| this.updateDataAction.equals(this.type)) {
				this.toolBar.setSelectedItem(MarketConfig.getResourceId(
						this.resources, "trade_bottom_change", "string"));
			}
			// Runs after type is final, since the type decides which price types are kept.
			initPriceTypes();
			String title = "";
			RelativeLayout downOrderLayout = (RelativeLayout) findViewById(MarketConfig
					.getResourceId(this.resources,
							"downOrderRelativeLayout", "id"));
			LinearLayout updataLayout = (LinearLayout) findViewById(MarketConfig
					.getResourceId(this.resources,
							"updateDataLinearLayout", "id"));
			// UPDATEDATA shows the update-data view with its title and the progress helper and
			// sets up nothing of the order form.
			if (this.type != null && this.type.equals(this.updateDataAction)) {
				updataLayout.setVisibility(View.VISIBLE);
				downOrderLayout.setVisibility(View.GONE);
				String changeTitle = this.resources.getString(MarketConfig.getResourceId(
						this.resources, "trade_bottom_change", "string"));
				this.topToolBar = (ToolBar) findViewById(MarketConfig
						.getResourceId(this.resources, "topToolBar", "id"));
				this.topToolBar.setTitle(changeTitle + "[" + TradeConfig.stockCode
						+ "]");
				this.topToolBar.setActionResId(MarketConfig.getResourceId(
						this.resources, "inquiry_text", "string"));
				this.topToolBar.setListener(new BuyOrSaleInquiryListener(this));
				this.refreshCount = 1;
				showProgress();
				this.refreshToolBar();
			} else {
				// The order form looks up the click-price views and gives all of them one shared
				// BuyOrSaleClickListener.
				updataLayout.setVisibility(View.GONE);
				downOrderLayout.setVisibility(View.VISIBLE);
				this.orderSideLayout.setVisibility(View.GONE);
				BuyOrSaleClickListener listener = new BuyOrSaleClickListener(this);
				clickPriceScroll = (ScrollView) findViewById(MarketConfig
						.getResourceId(resources, "clickPriceScrollView", "id"));
				clickPriceUpdateButton = (Button) findViewById(MarketConfig
						.getResourceId(resources, "clickPriceUpdate", "id"));
				clickPriceCloseButton = (Button) findViewById(MarketConfig
						.getResourceId(resources, "clickPriceClose", "id"));
				clickPriceBalance = (TextView) findViewById(MarketConfig
						.getResourceId(resources, "clickPriceBalance", "id"));
				clickPriceTime = (TextView) findViewById(MarketConfig
						.getResourceId(resources, "clickPriceTime", "id"));
				clickPriceScope = (TextView) findViewById(MarketConfig
						.getResourceId(resources, "clickPriceScope", "id"));
				clickPriceSumNumber = (TextView) findViewById(MarketConfig
						.getResourceId(resources, "clickPriceSumNumber", "id"));
				clickPriceSumPrice = (TextView) findViewById(MarketConfig
						.getResourceId(resources, "clickPriceSumPrice", "id"));
				buyOne = (Button) findViewById(MarketConfig.getResourceId(
						resources, "clickPriceBuyOne", "id"));
				buyTwo = (Button) findViewById(MarketConfig.getResourceId(
						resources, "clickPriceBuyTwo", "id"));
				buyThree = (Button) findViewById(MarketConfig.getResourceId(
						resources, "clickPriceBuyThree", "id"));
				buyFour = (Button) findViewById(MarketConfig.getResourceId(
						resources, "clickPriceBuyFour", "id"));
				buyFive = (Button) findViewById(MarketConfig.getResourceId(
						resources, "clickPriceBuyFive", "id"));
				buySix = (Button) findViewById(MarketConfig.getResourceId(
						resources, "clickPriceBuySix", "id"));
				buySeven = (Button) findViewById(MarketConfig.getResourceId(
						resources, "clickPriceBuySeven", "id"));
				buyEight = (Button) findViewById(MarketConfig.getResourceId(
						resources, "clickPriceBuyEight", "id"));
				buyNine = (Button) findViewById(MarketConfig.getResourceId(
						resources, "clickPriceBuyNine", "id"));
				buyTen = (Button) findViewById(MarketConfig.getResourceId(
						resources, "clickPriceBuyTen", "id"));
				saleOne = (Button) findViewById(MarketConfig.getResourceId(
						resources, "clickPriceSaleOne", "id"));
				saleTwo = (Button) findViewById(MarketConfig.getResourceId(
						resources, "clickPriceSaleTwo", "id"));
				saleThree = (Button) findViewById(MarketConfig.getResourceId(
						resources, "clickPriceSaleThree", "id"));
				saleFour = (Button) findViewById(MarketConfig.getResourceId(
						resources, "clickPriceSaleFour", "id"));
				saleFive = (Button) findViewById(MarketConfig.getResourceId(
						resources, "clickPriceSaleFive", "id"));
				saleSix = (Button) findViewById(MarketConfig.getResourceId(
						resources, "clickPriceSaleSix", "id"));
				saleSeven = (Button) findViewById(MarketConfig.getResourceId(
						resources, "clickPriceSaleSeven", "id"));
				saleEight = (Button) findViewById(MarketConfig.getResourceId(
						resources, "clickPriceSaleEight", "id"));
				saleNine = (Button) findViewById(MarketConfig.getResourceId(
						resources, "clickPriceSaleNine", "id"));
				saleTen = (Button) findViewById(MarketConfig.getResourceId(
						resources, "clickPriceSaleTen", "id"));
				highPrice = (Button) findViewById(MarketConfig.getResourceId(
						resources, "clickPriceHighPrice", "id"));
				lowPrice = (Button) findViewById(MarketConfig.getResourceId(
						resources, "clickPriceLowPrice", "id"));
				closePrice = (Button) findViewById(MarketConfig.getResourceId(
						resources, "clickPriceClosePrice", "id"));
				openPrice = (Button) findViewById(MarketConfig.getResourceId(
						resources, "clickPriceOpenPrice", "id"));
				normalPrice = (Button) findViewById(MarketConfig.getResourceId(
						resources, "clickPriceNormalPrice", "id"));
				this.clickPriceUpdateButton.setOnClickListener(listener);
				this.clickPriceCloseButton.setOnClickListener(listener);
				this.buyOne.setOnClickListener(listener);
				this.buyTwo.setOnClickListener(listener);
				this.buyThree.setOnClickListener(listener);
				this.buyFour.setOnClickListener(listener);
				this.buyFive.setOnClickListener(listener);
				this.buySix.setOnClickListener(listener);
				this.buySeven.setOnClickListener(listener);
				this.buyEight.setOnClickListener(listener);
				this.buyNine.setOnClickListener(listener);
				this.buyTen.setOnClickListener(listener);
				this.saleOne.setOnClickListener(listener);
				this.saleTwo.setOnClickListener(listener);
				this.saleThree.setOnClickListener(listener);
				this.saleFour.setOnClickListener(listener);
				this.saleFive.setOnClickListener(listener);
				this.saleSix.setOnClickListener(listener);
				this.saleSeven.setOnClickListener(listener);
				this.saleEight.setOnClickListener(listener);
				this.saleNine.setOnClickListener(listener);
				this.saleTen.setOnClickListener(listener);
				this.highPrice.setOnClickListener(listener);
				this.lowPrice.setOnClickListener(listener);
				this.closePrice.setOnClickListener(listener);
				this.openPrice.setOnClickListener(listener);
				this.normalPrice.setOnClickListener(listener);
				// Selecting position 0 is guarded because initPriceTypes can leave the spinner
				// empty. Its listener must not run before addButton and the others below are set.
				if (typeNames != null && typeNames.length > 0 && typeNames[0] != null) {
					this.priceTypeSpinner.setSelection(0, false);
				}
				TextView maxBuyOrSale = (TextView) findViewById(MarketConfig
						.getResourceId(this.resources, "maxBuyOrSale", "id"));
				TextView buyMoneyTextView = (TextView) findViewById(MarketConfig
						.getResourceId(this.resources, "BuyMoneyTextView",
								"id"));
				// B and S re-enable the code field and spinner, which the UPDATE form disables.
				if (this.buyType.equals(this.type)
						|| this.saleType.equals(this.type)) {
					this.codeEdit.setEnabled(true);
					this.priceTypeSpinner.setEnabled(true);
				}
				// Focus goes to the code field when there is no code and to the price field
				// otherwise; each focus change fires onFocusChange.
				if (stockCode == null || "".equals(stockCode.trim())) {
					this.codeEdit.requestFocus();
				} else {
					this.priceEdit.requestFocus();
				}
				if (this.buyType.equals(type)) {
					title = this.resources.getString(MarketConfig
							.getResourceId(this.resources, "trade_buy",
									"string"));
					maxBuyOrSale.setText(MarketConfig.getResourceId(
							this.resources, "trade_buy_max", "string"));
					buyMoneyTextView.setText(MarketConfig.getResourceId(
							this.resources, "trade_buy_money", "string"));
					// loadHandler message 0 is sent for new buys and sells.
					this.loadHandler.sendEmptyMessage(0);
				} else if (this.saleType.equals(this.type)) {
					title = this.resources.getString(MarketConfig
							.getResourceId(this.resources, "trade_sale",
									"string"));
					maxBuyOrSale.setText(MarketConfig.getResourceId(
							this.resources, "trade_sale_max", "string"));
					buyMoneyTextView.setText(MarketConfig.getResourceId(
							this.resources, "trade_sale_getmoney", "string"));
					this.loadHandler.sendEmptyMessage(0);
				} else if ("UPDATE".equals(this.type)) {
					// The UPDATE form is filled from orderInfo: the price with 3 decimals, the
					// full quantity and the code, with the code field and price type locked.
					this.priceEdit.requestFocus();
					this.orderSideLayout.setVisibility(View.VISIBLE);
					this.priceEdit.requestFocus();
					title = this.resources.getString(MarketConfig
							.getResourceId(this.resources,
									"trade_bottom_change", "string"));
					if (this.buyFlag.equals(this.orderInfo.side)) {
						maxBuyOrSale.setText(MarketConfig.getResourceId(
								this.resources, "trade_buy_max", "string"));
						buyMoneyTextView.setText(MarketConfig.getResourceId(
								this.resources, "trade_buy_money", "string"));
						this.orderSideText.setText(MarketConfig.getResourceId(
								this.resources, "trade_buy", "string"));
						// Buy shows in red and sell in green here, independent of sortMode.
						this.orderSideText.setTextColor(Color.RED);
					} else if (this.sellFlag.equals(this.orderInfo.side)) {
						maxBuyOrSale.setText(MarketConfig.getResourceId(
								this.resources, "trade_sale_max", "string"));
						buyMoneyTextView.setText(MarketConfig.getResourceId(
								this.resources, "trade_sale_getmoney",
								"string"));
						this.orderSideText.setText(MarketConfig.getResourceId(
								this.resources, "trade_sale", "string"));
						this.orderSideText.setTextColor(Color.GREEN);
					}
					this.priceEdit.setText(NumberUtils.formatDecimal(
							NumberUtils.parseDoubleOrDefault(
									this.orderInfo.price, 0), 3));
					double updataVolume = NumberUtils.parseDoubleOrDefault(this.orderInfo.quantity, 0);
					this.volumeEdit.setText(NumberUtils.formatAbbreviated(updataVolume, false));
					this.codeEdit.setText(this.orderInfo.stockCode);
					this.stockCode = this.orderInfo.stockCode;
					this.codeEdit.setEnabled(false);
					this.priceTypeSpinner.setEnabled(false);
					String[] priceTypeList;
					if (market.equals("CNY") || market.equals("SGT")) {
						priceTypeList = this.resources.getStringArray(MarketConfig
										.getResourceId(
												this.resources,
												"iasia_trade_downorder_tradetypelist",
												"array"));
					} else {
						priceTypeList = this.resources.getStringArray(MarketConfig
										.getResourceId(
												this.resources,
												"trade_downorder_tradetypelist",
												"array"));
					}
					// The order's price-type code is found in the full resource list and its index
					// sent to loadHandler. initPriceTypes keeps every entry in UPDATE mode, so
					// this index also matches the spinner.
					for (int i = 0; i < priceTypeList.length; i++) {
						String priceStr = "" + priceTypeList[i];
						if (priceStr
								.substring(0, priceStr.indexOf(":"))
								.equals(this.orderInfo.orderType)) {
							this.loadHandler.sendEmptyMessage(i);
							break;
						}
					}
				}
				this.topToolBar = (ToolBar) findViewById(MarketConfig
						.getResourceId(this.resources, "topToolBar", "id"));
				this.topToolBar.setTitle(title + "[" + TradeConfig.stockCode
						+ "]");
				this.topToolBar.setActionResId(MarketConfig.getResourceId(
						this.resources, "inquiry_text", "string"));
				this.topToolBar.setListener(new InquiryMenuListener(this));
				ToolBar toolBar = (ToolBar) findViewById(MarketConfig
						.getResourceId(this.resources, "bottomToolBar", "id"));
				// onResume runs on every return, so the bottom menu items are added only while the
				// bar is still empty.
				if (toolBar.getItems().size() == 0) {
					toolBar.addItem(new MenuItemData(MarketConfig
							.getResourceId(this.resources,
									"bottom_menu_position", "string"),
							MarketConfig.getResourceId(this.resources,
									"menu_chicang1", "drawable"),
							MarketConfig.getResourceId(this.resources,
									"menu_chicang2", "drawable")));
					toolBar.addItem(new MenuItemData(MarketConfig
							.getResourceId(this.resources,
									"bottom_menu_order", "string"),
							MarketConfig.getResourceId(this.resources,
									"menu_xiadan2", "drawable"),
							MarketConfig.getResourceId(this.resources,
									"menu_xiadan2", "drawable")));
					toolBar.addItem(new MenuItemData(MarketConfig
							.getResourceId(this.resources,
									"bottom_menu_query", "string"),
							MarketConfig.getResourceId(this.resources,
									"menu_chaxun1", "drawable"),
							MarketConfig.getResourceId(this.resources,
									"menu_chaxun2", "drawable")));
					toolBar.addItem(new MenuItemData(MarketConfig
							.getResourceId(this.resources,
									"bottom_menu_setting", "string"),
							MarketConfig.getResourceId(this.resources,
									"menu_shezhi1", "drawable"),
							MarketConfig.getResourceId(this.resources,
									"menu_shezhi2", "drawable")));
					toolBar.addItem(new MenuItemData(MarketConfig
							.getResourceId(this.resources,
									"bottom_menu_refresh", "string"),
							MarketConfig.getResourceId(this.resources,
									"menu_shuanxin1", "drawable"),
							MarketConfig.getResourceId(this.resources,
									"menu_shuanxin2", "drawable")));
					toolBar.addItem(new MenuItemData(MarketConfig
							.getResourceId(this.resources,
									"bottom_menu_back", "string"),
							MarketConfig.getResourceId(this.resources,
									"menu_fanhui1", "drawable"),
							MarketConfig.getResourceId(this.resources,
									"menu_fanhui2", "drawable")));
					toolBar.setListener(new BuyOrSaleMenuListener(this));
				}
				this.layoutParams.weight = 1.0F;
				// sortMode 0 uses #66ff00 for up and #ff232d for down; any other value swaps them.
				if (MarketConfig.sortMode == 0) {
					this.upColor = "#66ff00";
					this.downColor = "#ff232d";
				} else {
					this.upColor = "#ff232d";
					this.downColor = "#66ff00";
				}
				this.priceEdit.addTextChangedListener(this);
				this.addButton = (Button) findViewById(MarketConfig
						.getResourceId(this.resources, "ButtonAdd", "id"));
				this.addButton.setOnClickListener(this);
				this.subtractButton = (Button) findViewById(MarketConfig
						.getResourceId(this.resources, "ButtonSubtract", "id"));
				this.subtractButton.setOnClickListener(this);
				this.priceButton = (Button) findViewById(MarketConfig
						.getResourceId(this.resources, "ButtonPrice", "id"));
				this.priceButton.setOnClickListener(this);
				((Button) findViewById(MarketConfig.getResourceId(
						this.resources, "ButtonVolumnAdd", "id")))
						.setOnClickListener(this);
				((Button) findViewById(MarketConfig.getResourceId(
						this.resources, "ButtonVolumnSubtract", "id")))
						.setOnClickListener(this);
				findViewById(MarketConfig.getResourceId(
						this.resources, "ButtonMore", "id"))
						.setOnClickListener(this);
				this.volumeEdit.addTextChangedListener(this);
				this.maxText = (TextView) findViewById(MarketConfig
						.getResourceId(this.resources, "maxTextView", "id"));
				this.totalText = (TextView) findViewById(MarketConfig
						.getResourceId(this.resources, "totalTextView", "id"));
				this.diffText = (TextView) findViewById(MarketConfig
						.getResourceId(this.resources, "diffTextView", "id"));
				this.lotText = (TextView) findViewById(MarketConfig
						.getResourceId(this.resources, "lotTextView", "id"));
				Paint.FontMetrics fontMetrics = this.priceButton.getPaint()
						.getFontMetrics();
				double dFontHeight = Math.ceil(fontMetrics.descent
						- fontMetrics.top);
				Button kft;
				Button exitbtn;
				Button webPriceButton;
				// Both branches set the order and clear buttons the same way; only with
				// MarketConfig.isLoaded is webPriceButton shown and wired.
				if (MarketConfig.isLoaded) {
					kft = (Button) findViewById(MarketConfig.getResourceId(
							this.resources, "buyButton", "id"));
					kft.setVisibility(View.VISIBLE);
					kft.setTextColor(Color.parseColor("#FF0000"));
					if (this.buyType.equals(this.type)) {
						kft.setText(MarketConfig.getResourceId(resources,
								"trade_buy", "string"));
					} else if (this.saleType.equals(this.type)) {
						kft.setText(MarketConfig.getResourceId(resources,
								"trade_sale", "string"));
					} else if (this.updateAction.equals(this.type)) {
						// In UPDATE mode for CNY and SGT the order button gets grey text, matching
						// onClick, which ignores it there.
						if (market.equals("CNY") || market.equals("SGT")) {
							kft.setTextColor(Color.parseColor("#9C999C"));
						}
						kft.setText(MarketConfig.getResourceId(this.resources,
								"trade_changeorcancel_order_handle_changeorder",
								"string"));
					}
					kft.setOnClickListener(this);
					exitbtn = (Button) findViewById(MarketConfig.getResourceId(
							this.resources, "clearButton", "id"));
					if (this.updateAction.equals(this.type)) {
						exitbtn
								.setText(MarketConfig
										.getResourceId(this.resources,
												"trade_cancelorder_alert_ok",
												"string"));
					} else {
						exitbtn.setText(MarketConfig.getResourceId(
								this.resources, "clear_input", "string"));
					}
					exitbtn.setOnClickListener(this);
					webPriceButton = (Button) findViewById(MarketConfig
							.getResourceId(this.resources, "webPriceButton",
									"id"));
					webPriceButton.setVisibility(View.VISIBLE);
					webPriceButton
							.setText(MarketConfig.getResourceId(this.resources,
									"trade_common_downorder_clickprice",
									"string"));
					webPriceButton.setOnClickListener(this);
				} else {
					kft = (Button) findViewById(MarketConfig.getResourceId(
							this.resources, "buyButton", "id"));
					kft.setVisibility(View.VISIBLE);
					kft.setTextColor(Color.parseColor("#FF0000"));
					if (this.buyType.equals(this.type)) {
						kft.setText(MarketConfig.getResourceId(resources,
								"trade_buy", "string"));
					} else if (this.saleType.equals(this.type)) {
						kft.setText(MarketConfig.getResourceId(resources,
								"trade_sale", "string"));
					} else if (this.updateAction.equals(this.type)) {
						if (market.equals("CNY") || market.equals("SGT")) {
							kft.setTextColor(Color.parseColor("#9C999C"));
						}
						kft.setText(MarketConfig.getResourceId(this.resources,
								"trade_changeorcancel_order_handle_changeorder",
								"string"));
					}
					kft.setOnClickListener(this);
					exitbtn = (Button) findViewById(MarketConfig.getResourceId(
							this.resources, "clearButton", "id"));
					if (this.updateAction.equals(this.type)) {
						exitbtn
								.setText(MarketConfig
										.getResourceId(this.resources,
												"trade_cancelorder_alert_ok",
												"string"));
					} else {
						exitbtn.setText(MarketConfig.getResourceId(
								this.resources, "clear_input", "string"));
					}
					exitbtn.setOnClickListener(this);
					webPriceButton = (Button) findViewById(MarketConfig
							.getResourceId(this.resources, "webPriceButton",
									"id"));
					webPriceButton.setVisibility(View.GONE);

				}
				// priceItems are rebuilt for the current market and quote.
				this.updatePriceSelection();
				// A code from the intent picks the market by shape: 5 or fewer characters are
				// zero-padded to 5 with prefix "E" (market 0), a code starting with "6" gets "B"
				// (market 1), and anything else "A" (market 2). Example: "5" becomes "E00005" and
				// "600000" becomes "B600000".
				if (this.stockCode != null
						&& !this.stockCode.trim().equals("")) {
					int zeroCount = 5 - this.stockCode.length();
					if (this.stockCode.length() <= 5) {
						for (int i = 0; i < zeroCount; i++) {
							this.stockCode = "0" + this.stockCode;
						}
						this.stockCode = "E" + this.stockCode;
						this.marketIndex = 0;
					} else if (this.stockCode.startsWith("6")) {
						this.stockCode = "B" + this.stockCode;
						this.marketIndex = 1;
					} else {
						this.stockCode = "A" + this.stockCode;
						this.marketIndex = 2;
					}
					this.market = this.marketCodes[this.marketIndex];
					this.marketList.setText(this.marketNames[this.marketIndex]);
					this.startQuery(this.stockCode);
				}

				// The quote fields reset right after the query starts; its reply arrives later
				// through the handler.
				this.clearQuoteFields();

				super.setupOverlays(this);
				super.getTelImageView().setVisibility(View.GONE);
				TableLayout kt = (TableLayout) findViewById(MarketConfig
						.getResourceId(this.resources, "keyTableLayout", "id"));
				if (kt.getVisibility() == 0) {
					kt.setVisibility(View.GONE);
				}
				// The delay tip on topToolBar is on for B, S and UPDATE screens and off otherwise.
				if (this.type.equals(this.buyType)
						|| this.type.equals(this.saleType)
						|| this.type.equals(this.updateAction)) {
					this.topToolBar.setDelayTipEnabled(true);
				} else {
					this.topToolBar.setDelayTipEnabled(false);
				}
				this.refreshToolBar();
			}
		}
	}

	/**
	 * Text reactions happen only in afterTextChanged.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void run() {
		// This runs on the worker thread started by submitOrder(2). Modifications reuse the
		// order's number, code, price type and market. New orders send an empty order number with
		// the fields from this screen. The result is left in orderResult and announced with runHandler
		// message 0.
		String orderSide = "";
		// Thread.start in submitOrder follows the writes of the order fields, so this thread sees
		// them. Sides map to "1" for buy and "2" for sell; any other side is sent as an empty
		// string.
		if (this.updateAction.equals(this.type)) {
			if (this.buyFlag.equals(this.orderInfo.side)) {
				orderSide = "1";
			} else if (this.sellFlag.equals(this.orderInfo.side)) {
				orderSide = "2";
			}
			this.orderResult = this.tradeService.buildOrderRequest(
					this.orderInfo.orderNo, this.orderType, orderSide,
					this.orderInfo.stockCode, this.orderPrice,
					this.orderInfo.orderType, this.orderVolume,
					this.needsConfirm, this.orderInfo.market);
		} else {
			if (this.buyType.equals(this.type)) {
				orderSide = "1";
			} else if (this.saleType.equals(this.type)) {
				orderSide = "2";
			}
			this.orderResult = this.tradeService.buildOrderRequest("",
					this.orderType, orderSide, this.stockCode, this.orderPrice,
					this.orderPriceType, this.orderVolume, this.needsConfirm,
					this.market);
		}
		this.runHandler.sendEmptyMessage(0);
	}

}
