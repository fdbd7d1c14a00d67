/*
 * Keeps one shared client for a binary market-data protocol. It logs in over a SocketConnection,
 * builds fixed-layout little-endian request packets, and parses replies and pushed updates into
 * the model objects that the open screens display. Most requests start with a 4-byte length, a
 * 2-byte command number and the 33-byte session key held in MarketConfig.keyBuffer; the request
 * object is then stored in pendingRequest and the bytes are queued. Incoming packets reach
 * dispatch, which applies pushed updates to the current activity and, once a key of the right size
 * exists, hands replies to a parser that fills pendingRequest and moves its state from 0 to 1 or
 * another nonzero value. run polls that state and signals the Handler, so callers set the request,
 * start run and wait for the message. A login variant must succeed first, because it creates
 * keyBuffer and sets MarketConfig.currentIndex to 0, which dispatch requires.
 */
package com.fennoto.common.market.feed;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.market.ActivityLifecycleHelper;
import com.fennoto.common.market.ActivityStats;
import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.CodeFilter;
import com.fennoto.common.market.DetailList;
import com.fennoto.common.market.DetailTrend;
import com.fennoto.common.market.KLineActivity;
import com.fennoto.common.market.PriceDetail;
import com.fennoto.common.market.TeletextActivity;
import com.fennoto.common.market.data.BoardList;
import com.fennoto.common.market.data.Category;
import com.fennoto.common.market.data.ChartSeries;
import com.fennoto.common.market.data.CodeList2;
import com.fennoto.common.market.data.CodeList;
import com.fennoto.common.market.data.DetailQuote;
import com.fennoto.common.market.data.ExtendedResult;
import com.fennoto.common.market.data.IdLabel;
import com.fennoto.common.market.data.IndexQuote;
import com.fennoto.common.market.data.KLineList;
import com.fennoto.common.market.data.ListResult;
import com.fennoto.common.market.data.MarketItem;
import com.fennoto.common.market.data.MemberInfo;
import com.fennoto.common.market.data.NewsList;
import com.fennoto.common.market.data.NoticeItem;
import com.fennoto.common.market.data.PendingRequest;
import com.fennoto.common.market.data.PriceBand;
import com.fennoto.common.market.data.PriceRange;
import com.fennoto.common.market.data.QuoteItem;
import com.fennoto.common.market.data.QuoteSnapshot;
import com.fennoto.common.market.data.RankList2;
import com.fennoto.common.market.data.ResultGroup;
import com.fennoto.common.market.data.SearchPage;
import com.fennoto.common.market.data.StockId;
import com.fennoto.common.market.data.StockInfo;
import com.fennoto.common.market.data.SymbolId;
import com.fennoto.common.market.data.TickData;
import com.fennoto.common.market.data.TimeSeries;
import com.fennoto.common.market.data.TradeInfo;
import com.fennoto.common.market.util.NetworkException;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

public final class HistoryDownloader implements Runnable {

	/**
	 * The single instance handed out by getInstance. It is created on the first call, and
	 * getInstance never replaces it afterwards.
	 */
	public static HistoryDownloader instance;
	/**
	 * Wall-clock milliseconds of the last call to dispatch. It is set before any validation, so
	 * even a null or one-byte packet refreshes it.
	 */
	public long lastUpdate;
	/**
	 * The screen that pushed updates are applied to. dispatch overwrites it with
	 * BaseActivity.getCurrentActivity() whenever that is non-null, and requestStock clears it when
	 * mode is 0.
	 */
	public Activity activity;
	/**
	 * The one outstanding request. Request builders store their model object here before queuing
	 * bytes, and each reply parser fills it only when its runtime type matches the reply and its
	 * state is still 0. A newer request therefore replaces an older one that has not been
	 * answered, and a late reply for the older one is ignored.
	 */
	public PendingRequest pendingRequest;
	/**
	 * Passed to the SocketConnection constructor each time login() opens a connection. getInstance
	 * may change it, and the change takes effect on the next connection, not on a live one.
	 */
	private int status;
	private Handler handler;
	/**
	 * The device-information packet built by sendDeviceInfo. login(String, String, byte[], int)
	 * writes it to its own socket before the caller's request, so sendDeviceInfo has to run before
	 * that method.
	 */
	private byte[] buffer;
	/**
	 * Poll counter for run. It grows by 2 per 20 ms sleep and the wait stops at 30000, which is
	 * after 15000 sleeps or about 300 seconds.
	 */
	public int count;
	/**
	 * The socket to the market server. Only login() replaces it, closing the old one first;
	 * request builders queue onto it only while isConnected() is true.
	 */
	public SocketConnection connection = null;

	/**
	 * Get instance of history downloader
	 * @param status status to use
	 * @return the shared instance
	 */
	public static HistoryDownloader getInstance(int status) {
		if (instance == null) {
			instance = new HistoryDownloader(status);
		} else {
			// A later call with another status only updates the field. A connection already open
			// keeps running, and the new value is used when login() next builds a
			// SocketConnection.
			if (instance.status != status) {
				instance.status = status;
			}
		}
		return instance;
	}

	/**
	 * @param status initial status
	 */
	private HistoryDownloader(int status) {
		this.status = status;
	}

	/**
	 * Difference in minutes between two HHMMSS times
	 * 
	 * @param c calendar used for the computation
	 * @param i start time as HHMMSS
	 * @param j end time as HHMMSS
	 * @return minutes from i to j
	 */
	private static int minutesBetween(Calendar c, int i, int j) {
		// Both times are set on the same Calendar, so the date part cancels and only the clock
		// difference remains. Example: i = 93000 (09:30:00) and j = 113000 (11:30:00) differ by
		// 7,200,000 ms, so 120 is returned. The integer division truncates, so 093000 to 093059
		// gives 0.
		c.set(Calendar.HOUR_OF_DAY, i / 10000);
		c.set(Calendar.MINUTE, (i % 10000) / 100);
		c.set(Calendar.SECOND, (i % 10000) % 100);
		i = (int) c.getTimeInMillis();
		c.set(Calendar.HOUR_OF_DAY, j / 10000);
		c.set(Calendar.MINUTE, (j % 10000) / 100);
		c.set(Calendar.SECOND, (j % 10000) % 100);
		j = (int) c.getTimeInMillis();
		return (j - i) / 60000;
	}

	/**
	 * Fill one-minute slots for charting, carrying the last price forward
	 * @param j number of slots plus one
	 * @param i HHMMSS time to start after
	 * @param f price used when the vector is empty
	 */
	private static void fillTimeSlots(Calendar c, int j, int i, float f, Vector intradayVector) {
		// Appends j - 1 slots, because k runs from 1 to j - 1, each one minute after the previous
		// and starting one minute after i. Example: j = 4 and i = 92900 add 093000, 093100 and
		// 093200. A j of 1 or less adds nothing.
		int k, l;
		k = 1;
		int v = 0;
		// When the vector already holds bands, the last band's price and trade count are carried
		// forward and the f argument is ignored. That is why callers pass 0.0F when filling
		// between existing bands and a real price only when the vector may be empty.
		if (intradayVector.size() > 0) {
			PriceBand pb = (PriceBand) intradayVector.get(intradayVector.size() - 1);
			f = pb.price;
			v = pb.tradeCount;
		}
		for (; k < j; k++) {
			c.set(Calendar.HOUR_OF_DAY, i / 10000);
			// Adding one to the minute relies on the Calendar's lenient normalisation. Minute 60
			// of hour 9 becomes 10:00, so a slot after 095930 is 100030 rather than an invalid
			// time.
			c.set(Calendar.MINUTE, ((i % 10000) / 100) + 1);
			c.set(Calendar.SECOND, ((i % 10000) % 100));
			l = c.get(Calendar.HOUR_OF_DAY) * 10000 + c.get(Calendar.MINUTE)
					* 100 + c.get(Calendar.SECOND);
			PriceBand pb = new PriceBand();
			pb.time = l;
			pb.price = f;
			pb.tradeCount = v;
			// Filler slots carry zero volume and amount, so sums taken over the series are
			// unchanged by the padding.
			pb.volume = 0;
			pb.amount = 0; // no change
			intradayVector.add(pb);
			// Each new slot becomes the base for the next, so the added times form an unbroken
			// minute sequence.
			i = l;
		}
	}

	/**
	 * Parses the full quote snapshot reply, which dispatch routes here for command 15007, into the
	 * pending ExtendedResult. Replies begin with the 2-byte command and the 33-byte key at offset
	 * 2, so the 4-byte status sits at 2 + 33 = 35 and the record starts at 39. Status 0 fills the
	 * payload and -1 finishes the request with no payload. Any other status leaves state at 0, so
	 * run keeps waiting.
	 */
	private void parseSnapshot(byte[] buffer, int msgtype) {
		boolean isAfterHourData = false;
		// Command 15064 inserts extra fields into several groups. This method is called with
		// 15007, so on that path the after-hours blocks are skipped.
		isAfterHourData = msgtype == 15064;
		int status = NumberUtils.readSignedIntLittleEndian(buffer, 35, 4);
		if (pendingRequest != null && pendingRequest instanceof ExtendedResult
				&& pendingRequest.state == 0) {
			if (status == 0) { // success
				// The reply carries a refreshed session key, and copying it into
				// MarketConfig.keyBuffer makes later requests send the newest key.
				NumberUtils.copyBytesFrom(buffer, MarketConfig.keyBuffer, 2);
				ExtendedResult er = (ExtendedResult) pendingRequest;
				QuoteSnapshot qs = null;
				int i = 39;
				// Only the first byte past the header is checked here. The plain record is 201
				// bytes, ending at offset 240, and the after-hours form adds 104 more.
				if (i < buffer.length) { // only if there are data
					qs = new QuoteSnapshot();
					qs.id = NumberUtils.readSignedIntLittleEndian(buffer, i, 4);
					i += 4;
					qs.kind = NumberUtils.readSignedIntLittleEndian(buffer, i, 4);
					i += 4;
					// Code and name are fixed-width fields of 11 and 32 bytes read with
					// readCString. The offset advances by the full width whatever the text length.
					qs.code = NumberUtils.readCString(buffer, i, 11, "UTF-8");
					i += 11;
					qs.name = NumberUtils.readCString(buffer, i, 32, "UTF-8");
					i += 32;
					qs.status = NumberUtils.readSignedIntLittleEndian(buffer, i, 1);
					i += 1;
					qs.preClose = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.openPrice = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.highPrice = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.lowPrice = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.totalVolume = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.totalAmount = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.buyPrice1 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.sellPrice1 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.upperLimit = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.lowerLimit = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.maxPrice = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.minPrice = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					// The after-hours form places five summary floats between the price block and
					// the depth levels, so every later offset shifts by 20 bytes.
					if (isAfterHourData) {
						qs.afterHourSummary1 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.afterHourSummary2 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.afterHourSummary3 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.afterHourSummary4 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.afterHourSummary5 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
					}
					// Depth arrives as buy volumes, sell volumes and price levels, five of each,
					// with levels 6 to 10 following each group only in the after-hours form.
					// Reading in exactly this order is what keeps i aligned with the packet.
					qs.buyVolume1 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.buyVolume2 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.buyVolume3 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.buyVolume4 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.buyVolume5 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					if (isAfterHourData) {
						qs.buyVolume6 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.buyVolume7 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.buyVolume8 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.buyVolume9 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.buyVolume10 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
					}
					qs.sellVolume1 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.sellVolume2 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.sellVolume3 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.sellVolume4 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.sellVolume5 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					if (isAfterHourData) {
						qs.sellVolume6 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.sellVolume7 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.sellVolume8 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.sellVolume9 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.sellVolume10 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
					}
					qs.priceLevel1 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.priceLevel2 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.priceLevel3 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.priceLevel4 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.priceLevel5 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					if (isAfterHourData) {
						qs.priceLevel6 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.priceLevel7 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.priceLevel8 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.priceLevel9 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.priceLevel10 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
					}
					// Trade count and stock kind are 4-byte integers, while the order counts that
					// follow take 2 bytes each.
					qs.tradeCount = NumberUtils.readSignedIntLittleEndian(buffer, i, 4);
					i += 4;
					qs.stockKind = NumberUtils.readSignedIntLittleEndian(buffer, i, 4);
					i += 4;
					qs.buyOrder1 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					qs.buyOrder2 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					qs.buyOrder3 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					qs.buyOrder4 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					qs.buyOrder5 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					if (isAfterHourData) {
						qs.buyOrder6 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
						qs.buyOrder7 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
						qs.buyOrder8 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
						qs.buyOrder9 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
						qs.buyOrder10 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
					}
					qs.sellOrder1 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					qs.sellOrder2 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					qs.sellOrder3 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					qs.sellOrder4 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					qs.sellOrder5 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					if (isAfterHourData) {
						qs.sellOrder6 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
						qs.sellOrder7 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
						qs.sellOrder8 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
						qs.sellOrder9 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
						qs.sellOrder10 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
					}
					qs.tradeStatus = NumberUtils.readSignedIntLittleEndian(buffer, i, 4);
					i += 4;
					// decimalDigits is a single byte, which is why i moves by 1 before the last
					// two floats.
					qs.decimalDigits = NumberUtils.readSignedIntLittleEndian(buffer, i, 1);
					i += 1;
					qs.basePrice = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.lastPrice = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					if (isAfterHourData) {
						// afterHourTotal is the final field, so i is not advanced after it.
						qs.afterHourTotal = NumberUtils.readSignedIntLittleEndian(buffer, i, 4);
					}
				}
				// Without MarketConfig.isLoaded or a status code, a code starting with "N" keeps
				// only its code and name. The screen then gets the symbol but none of the parsed
				// prices.
				if (!MarketConfig.isLoaded && !MarketConfig.hasStatusCode()) {
					if (qs != null && qs.code.startsWith("N")) {
						// keep only the code and name of this record
						QuoteSnapshot tmpQs = new QuoteSnapshot();
						tmpQs.code = qs.code;
						tmpQs.name = qs.name;
						qs = tmpQs;
					}
				}
				er.payload = qs;
				er.state = 1;
				// offset and responseType both record the reply command. The push handlers check
				// offset for 15007 or 15064 before they cast payload to QuoteSnapshot.
				er.offset = msgtype;
				er.responseType = msgtype;
				if (!MarketConfig.isRunning)
					pendingRequest = er;
			} else if (status == -1) { // nodata
				// -1 means no data. state becomes 1 so run stops waiting, while payload keeps
				// whatever it held before.
				pendingRequest.state = 1;
			}
		}
	}
	
	
	/**
	 * Walks the same layout as parseSnapshot and is reached from dispatch for command 15064, so
	 * isAfterHourData is true and the ten-level blocks are read. Unlike parseSnapshot it applies
	 * no "N"-code reduction, so the full record is kept whatever MarketConfig.isLoaded says.
	 */
	private void parseSnapshotLite(byte[] buffer, int msgtype) {
		boolean isAfterHourData = false;
		isAfterHourData = msgtype == 15064;
		int status = NumberUtils.readSignedIntLittleEndian(buffer, 35, 4);
		if (pendingRequest != null && pendingRequest instanceof ExtendedResult
				&& pendingRequest.state == 0) {
			if (status == 0) { // success
				NumberUtils.copyBytesFrom(buffer, MarketConfig.keyBuffer, 2);
				ExtendedResult er = (ExtendedResult) pendingRequest;
				QuoteSnapshot qs = null;
				int i = 39;
				// With the after-hours extras the record is 305 bytes, from offset 39 through 343.
				if (i < buffer.length) { // only if there are data
					qs = new QuoteSnapshot();
					qs.id = NumberUtils.readSignedIntLittleEndian(buffer, i, 4);
					i += 4;
					qs.kind = NumberUtils.readSignedIntLittleEndian(buffer, i, 4);
					i += 4;
					qs.code = NumberUtils.readCString(buffer, i, 11, "UTF-8");
					i += 11;
					qs.name = NumberUtils.readCString(buffer, i, 32, "UTF-8");
					i += 32;
					qs.status = NumberUtils.readSignedIntLittleEndian(buffer, i, 1);
					i += 1;
					qs.preClose = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.openPrice = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.highPrice = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.lowPrice = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.totalVolume = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.totalAmount = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.buyPrice1 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.sellPrice1 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.upperLimit = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.lowerLimit = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.maxPrice = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.minPrice = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					if (isAfterHourData) {
						qs.afterHourSummary1 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.afterHourSummary2 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.afterHourSummary3 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.afterHourSummary4 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.afterHourSummary5 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
					}
					qs.buyVolume1 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.buyVolume2 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.buyVolume3 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.buyVolume4 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.buyVolume5 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					if (isAfterHourData) {
						qs.buyVolume6 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.buyVolume7 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.buyVolume8 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.buyVolume9 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.buyVolume10 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
					}
					qs.sellVolume1 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.sellVolume2 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.sellVolume3 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.sellVolume4 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.sellVolume5 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					if (isAfterHourData) {
						qs.sellVolume6 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.sellVolume7 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.sellVolume8 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.sellVolume9 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.sellVolume10 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
					}
					qs.priceLevel1 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.priceLevel2 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.priceLevel3 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.priceLevel4 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.priceLevel5 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					if (isAfterHourData) {
						qs.priceLevel6 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.priceLevel7 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.priceLevel8 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.priceLevel9 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.priceLevel10 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
					}
					qs.tradeCount = NumberUtils.readSignedIntLittleEndian(buffer, i, 4);
					i += 4;
					qs.stockKind = NumberUtils.readSignedIntLittleEndian(buffer, i, 4);
					i += 4;
					qs.buyOrder1 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					qs.buyOrder2 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					qs.buyOrder3 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					qs.buyOrder4 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					qs.buyOrder5 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					if (isAfterHourData) {
						qs.buyOrder6 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
						qs.buyOrder7 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
						qs.buyOrder8 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
						qs.buyOrder9 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
						qs.buyOrder10 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
					}
					qs.sellOrder1 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					qs.sellOrder2 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					qs.sellOrder3 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					qs.sellOrder4 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					qs.sellOrder5 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					if (isAfterHourData) {
						qs.sellOrder6 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
						qs.sellOrder7 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
						qs.sellOrder8 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
						qs.sellOrder9 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
						qs.sellOrder10 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
					}
					qs.tradeStatus = NumberUtils.readSignedIntLittleEndian(buffer, i, 4);
					i += 4;
					qs.decimalDigits = NumberUtils.readSignedIntLittleEndian(buffer, i, 1);
					i += 1;
					qs.basePrice = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.lastPrice = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					if (isAfterHourData) {
						qs.afterHourTotal = NumberUtils.readSignedIntLittleEndian(buffer, i, 4);
					}
				}
				er.payload = qs;
				er.state = 1;
				er.offset = msgtype;
				er.responseType = msgtype;
				if (!MarketConfig.isRunning)
					pendingRequest = er;
			} else if (status == -1) { // nodata
				pendingRequest.state = 1;
			}
		}
	}
	
	


    /**
     * Opens a new SocketConnection and sends the fixed 54-byte handshake. It returns the server's
     * result code, 0 on success, or -100 when no connected socket exists. Each public login
     * variant calls this first and sends its own credential packet only when it returns 0.
     */
    private int login() {
        byte[] resource;
        // Layout: the 4-byte length 54 at 0, command 15000 at 4, a 20-byte padded name at 6, 8
        // bytes from pointZeroOneBytes at 26, and two 10-byte fixed fields at 34 and 44, each
        // passed through invertBytes. 4 + 2 + 20 + 8 + 10 + 10 = 54.
        byte[] reader = NumberUtils.intToBytes(54, 4);
        byte[] visibleBounds = NumberUtils.intToBytes(15000, 2);
        byte[] selection = NumberUtils.resizeBytes("ThirdPartyProxy".getBytes(), 20);
        byte[] firstLine = NumberUtils.pointZeroOneBytes();
        byte[] interactive = NumberUtils.invertBytes(NumberUtils.resizeBytes("test".getBytes(), 10));
        byte[] asBoolean = NumberUtils.invertBytes(NumberUtils.resizeBytes("YOUR_PASSWORD".getBytes(), 10));
        byte[] message = new byte[54];
        NumberUtils.copyBytesTo(reader, message, 0);
        NumberUtils.copyBytesTo(visibleBounds, message, 4);
        NumberUtils.copyBytesTo(selection, message, 6);
        NumberUtils.copyBytesTo(firstLine, message, 26);
        NumberUtils.copyBytesTo(interactive, message, 34);
        NumberUtils.copyBytesTo(asBoolean, message, 44);
        try {
            // The previous connection is closed before a new one is built, so this instance drives
            // one socket at a time.
            if (this.connection != null) {
                this.connection.close();
            }
            this.connection = new SocketConnection(this.status, this);
        }
        catch (NetworkException e) {
            // A NetworkException is only printed. The isConnected check below then decides, and
            // without a connected socket the method returns -100.
            e.printStackTrace();
        }
        if (this.connection != null && this.connection.isConnected()) {
            // The handshake runs in mode 0. The credential logins switch the connection to mode 1
            // only after a session key has been stored.
            this.connection.setMode(0);
            resource = this.connection.sendAndReceive2(message);
        } else {
            return -100;
        }
        // The result code sits in the last four bytes of the reply
        return NumberUtils.readSignedIntLittleEndian(resource, resource.length - 4, 4);
    }

    /**
     * Handles commands 30010 and 30068. It reads a 2-byte count at 38 and copies up to five 4-byte
     * codes into MarketConfig.statusCodes, taking the first four bytes of each 12-byte entry at 40
     * + 12 * i. Example: count 3 on a 76-byte packet reads codes at 40, 52 and 64, and the third
     * fits because 12 * 2 + 44 = 68 <= 76.
     */
    private static void parseServices(byte[] data) {
        // Packets shorter than 40 bytes are ignored, and the codes already stored stay as they
        // were.
        if (data == null || data.length < 40) {
            return;
        }
        NumberUtils.readCString(data, 6, 30, "UTF-8").trim();
        int count = NumberUtils.readSignedIntLittleEndian(data, 38, 2);
        // The loop stops at the reported count, at five entries, or at the first entry whose code
        // would run past the end, whichever comes first.
        for (int i = 0; i < count && i < 5 && 12 * i + 44 <= data.length; ++i) {
            MarketConfig.statusCodes[i] = NumberUtils.readSignedIntLittleEndian(data, 12 * i + 40, 4);
            System.out.println("analys    GlobalUtil.servicePkg[i]" + MarketConfig.statusCodes[i]);
        }
    }

    /**
     * Fills the pending ChartSeries from reply 15011 or 15070. The status is at 50 and records
     * start at 54. Each record is an index (4 bytes), a type byte, price, high and low (4 each)
     * and a volume byte, plus a 2-byte amount for 15070, so 18 or 20 bytes.
     */
    private void handleDetailPacket(byte[] data, int type) {
        if (data == null || data.length < 54) {
            return;
        }
        int errno = NumberUtils.readSignedIntLittleEndian(data, 50, 4);
        if (this.pendingRequest == null || !(this.pendingRequest instanceof ChartSeries)) {
            return;
        }
        if (this.pendingRequest.state != 0) {
            return;
        }
        // requestType records which of the two commands answered, so the reader of the series can
        // tell which record form was used.
        this.pendingRequest.requestType = type;
        if (errno == 0) {
            ChartSeries series = (ChartSeries)this.pendingRequest;
            NumberUtils.copyBytesFrom(data, MarketConfig.keyBuffer, 2);
            Vector<TickData> list = new Vector<TickData>();
            int index = 54;
            // Records are read while 18 bytes remain. Bytes after the last record may hold the
            // 4-byte ratio read further down.
            while (index + 18 <= data.length) {
                TickData item = new TickData();
                item.index = NumberUtils.readSignedIntLittleEndian(data, index, 4);
                index += 4;
                item.type = NumberUtils.readSignedIntLittleEndian(data, index, 1);
                index += 1;
                item.price = NumberUtils.readFloatLittleEndian(data, index);
                index += 4;
                item.high = NumberUtils.readFloatLittleEndian(data, index);
                index += 4;
                item.low = NumberUtils.readFloatLittleEndian(data, index);
                index += 4;
                if (type == 15070) {
                    item.volume = NumberUtils.readSignedIntLittleEndian(data, index, 1);
                    index += 1;
                    item.amount = NumberUtils.readSignedIntLittleEndian(data, index, 2);
                    index += 2;
                } else {
                    item.volume = NumberUtils.readSignedIntLittleEndian(data, index, 1);
                    index += 1;
                }
                // Entries for "N" codes are skipped unless enabled
                if (!MarketConfig.isLoaded && !MarketConfig.hasStatusCode() && series.name.startsWith("N")) {
                    continue;
                }
                list.add(item);
            }
            Vector existing = series.points;
            // With MarketConfig.isLoaded set and a series name starting with 'E', only the last
            // four records are kept. Example: 10 records give n2 = 6 removals from the front,
            // leaving records 7 to 10.
            if (MarketConfig.isLoaded && series.name.charAt(0) == 'E') {
                if (list.size() > 4) {
                    int n2 = list.size() - 4;
                    int n3 = 0;
                    while (n3 < n2) {
                        list.remove(0);
                        ++n3;
                    }
                    series.points = list;
                } else {
                    series.points = list;
                }
            } else {
                series.points = list;
            }
            // The ratio is optional. If fewer than four bytes remain, the previous value stays on
            // the series.
            if (index + 4 <= data.length) {
                series.ratio = NumberUtils.readFloatLittleEndian(data, index);
            }
            series.state = 1;
            // The previous points vector is emptied after the swap, so any screen still holding it
            // sees an empty list rather than stale points.
            existing.removeAllElements();
            if (!MarketConfig.isRunning) {
                this.pendingRequest = series;
            }
        } else if (errno == -1) {
            // -1 ends the wait and leaves the old points untouched. Other nonzero statuses leave
            // state at 0.
            this.pendingRequest.state = 1;
        }
    }

    /**
     * Handles reply 15005 for a pending NewsList. The reply is accepted only when the status at 50
     * is 0 and the 11-byte code at 35 equals the list's title. Members are then read as 45-byte
     * records from 54: an 11-byte name, a 32-byte code, a level byte and a count byte.
     */
    private void handleSearchResult(byte[] data) {
        Log.i("smx", "search result: " + Arrays.toString(data));
        if (data == null || data.length < 54) {
            return;
        }
        int errno = NumberUtils.readSignedIntLittleEndian(data, 50, 4);
        if (errno != 0) {
            return;
        }
        if (this.pendingRequest == null || !(this.pendingRequest instanceof NewsList)) {
            return;
        }
        if (this.pendingRequest.state != 0) {
            return;
        }
        // The key is refreshed before the title check, so a reply for another title still updates
        // keyBuffer.
        NumberUtils.copyBytesFrom(data, MarketConfig.keyBuffer, 2);
        String title = NumberUtils.readCString(data, 35, 11, "UTF-8");
        NewsList container = (NewsList)this.pendingRequest;
        // A reply for another title is dropped with state left at 0, so run keeps waiting for the
        // matching one.
        if (!title.equals(container.title)) {
            return;
        }
        Vector list = new Vector();
        int offset = 54;
        while (offset + 45 <= data.length) {
            MemberInfo m = new MemberInfo();
            m.name = NumberUtils.readCString(data, offset, 11, "UTF-8").trim();
            offset += 11;
            m.code = NumberUtils.readCString(data, offset, 32, "UTF-8").trim();
            offset += 32;
            m.level = NumberUtils.readSignedIntLittleEndian(data, offset, 1);
            offset += 1;
            m.count = NumberUtils.readSignedIntLittleEndian(data, offset, 1);
            offset += 1;
            // The rules are tried in order. With MarketConfig.isRealtime, a name starting with 'N'
            // is kept. If indexes are hidden and lockLevel is 1, everything is kept. If lockLevel
            // is not 1, names starting with 'E' are kept. Otherwise a record is kept only when
            // showIndexes is set. Example: showIndexes false, lockLevel 2 and isRealtime false
            // keep only 'E' names.
            if (MarketConfig.isRealtime && 'N' == m.name.charAt(0)) {
                list.add(m);
                continue;
            }
            if (!MarketConfig.showIndexes && MarketConfig.lockLevel == 1) {
                list.add(m);
                continue;
            }
            if (MarketConfig.lockLevel != 1 && 'E' == m.name.charAt(0)) {
                list.add(m);
                continue;
            }
            if (MarketConfig.showIndexes) {
                list.add(m);
            }
        }
        // source records the title that produced the new items. The old vector is emptied after
        // the swap so holders of it see no stale members.
        Vector oldItems = container.items;
        container.items = list;
        container.source = title;
        container.state = 1;
        oldItems.removeAllElements();
        if (!MarketConfig.isRunning) {
            this.pendingRequest = container;
        }
    }

    /**
     * Applies one pushed trade to whichever trade list or intraday chart the current screen shows.
     * Layout: a 2-byte time code at 6, an 11-byte code at 8, a type byte at 19, a price float at
     * 20, a 4-byte integer at 24, a float at 28, a direction byte at 34 and a 2-byte count at 35.
     */
    private void handleTickPacket(byte[] data, int type) {
        // dispatch routes only 11040 here, so isAddition is true on that path and packets must
        // hold at least 37 bytes.
        boolean isAddition = type == 11040;
        if (data == null || data.length < (isAddition ? 37 : 35)) {
            return;
        }
        // The teletext check is a separate if, so a screen that is also a DetailList or
        // DetailTrend is updated by both blocks.
        if (this.activity instanceof TeletextActivity) {
            TeletextActivity act = (TeletextActivity)this.activity;
            String name = NumberUtils.readCString(data, 8, 11, "UTF-8");
            ChartSeries dl = act.getTradeList();
            if (dl != null && dl.name.equals(name)) {
                TickData tick = new TickData();
                int code = NumberUtils.readSignedIntLittleEndian(data, 6, 2);
                // Convert the packed time code into an hhmmss-style value
                int timePart = code / 1800 * 10000 + code % 1800 / 30 * 100;
                // Example: code 17130 gives 9 hours (17130 / 1800), 31 minutes (930 / 30) and 0
                // seconds, so index becomes 93100, read as 09:31:00.
                tick.index = code % 30 + timePart;
                tick.type = NumberUtils.readSignedIntLittleEndian(data, 19, 1);
                tick.price = NumberUtils.readFloatLittleEndian(data, 20);
                tick.high = NumberUtils.readSignedIntLittleEndian(data, 24, 4);
                tick.low = NumberUtils.readFloatLittleEndian(data, 28);
                tick.volume = NumberUtils.readSignedIntLittleEndian(data, 34, 1);
                // Direction values other than 0 and 1 are folded into 2.
                if (tick.volume != 0 && tick.volume != 1) {
                    tick.volume = 2;
                }
                if (isAddition) {
                    tick.amount = NumberUtils.readSignedIntLittleEndian(data, 35, 2);
                }
                act.addTrade(tick);
            }
        }
        // DetailList gets the same decoding as the teletext block and receives the tick through
        // addItem.
        if (this.activity instanceof DetailList) {
            DetailList act = (DetailList)this.activity;
            String name = NumberUtils.readCString(data, 8, 11, "UTF-8");
            ChartSeries dl = act.getTrade();
            if (dl != null && dl.name.equals(name)) {
                TickData tick = new TickData();
                int code = NumberUtils.readSignedIntLittleEndian(data, 6, 2);
                int timePart = code / 1800 * 10000 + code % 1800 / 30 * 100;
                tick.index = code % 30 + timePart;
                tick.type = NumberUtils.readSignedIntLittleEndian(data, 19, 1);
                tick.price = NumberUtils.readFloatLittleEndian(data, 20);
                tick.high = NumberUtils.readSignedIntLittleEndian(data, 24, 4);
                tick.low = NumberUtils.readFloatLittleEndian(data, 28);
                tick.volume = NumberUtils.readSignedIntLittleEndian(data, 34, 1);
                if (tick.volume != 0 && tick.volume != 1) {
                    tick.volume = 2;
                }
                if (isAddition) {
                    tick.amount = NumberUtils.readSignedIntLittleEndian(data, 35, 2);
                }
                act.addItem(tick);
            }
        } else if (this.activity instanceof DetailTrend) {
            // The intraday chart takes the tick as a minute band: price from 20, volume from the
            // integer at 24, amount from the float at 28 and tradeCount from 35.
            DetailTrend act = (DetailTrend)this.activity;
            String name = NumberUtils.readCString(data, 8, 11, "UTF-8");
            SearchPage page = act.getTimeGraphics();
            // The chart needs its session table and a matching code. indices[0] and indices[1]
            // bound the first session, and indices[2] and indices[3] bound the second, all as
            // HHMMSS.
            if (page != null && page.indices != null && page.title.equals(name)) {
                PriceBand band = new PriceBand();
                int code = NumberUtils.readSignedIntLittleEndian(data, 6, 2);
                int timePart = code / 1800 * 10000 + code % 1800 / 30 * 100;
                band.time = code % 30 + timePart;
                band.price = NumberUtils.readFloatLittleEndian(data, 20);
                band.volume = NumberUtils.readSignedIntLittleEndian(data, 24, 4);
                band.amount = NumberUtils.readFloatLittleEndian(data, 28);
                band.direction = NumberUtils.readSignedIntLittleEndian(data, 34, 1);
                if (band.direction != 0 && band.direction != 1) {
                    band.direction = 2;
                }
                if (isAddition) {
                    band.tradeCount = NumberUtils.readSignedIntLittleEndian(data, 35, 2);
                }
                Calendar calendar = Calendar.getInstance();
                if (band.time < page.indices[0]) {
                    // Ticks before the session opens are accumulated for the first slot
                    MarketConfig.chartScale[0] = MarketConfig.chartScale[0] + band.volume;
                    MarketConfig.chartScale[1] = MarketConfig.chartScale[1] + band.amount;
                } else {
                    if (page.entries.size() == 0) {
                        // A first tick exactly at the open absorbs the carried totals, and they
                        // are reset so they are counted only once.
                        if (band.time == page.indices[0]) {
                            band.volume += MarketConfig.chartScale[0];
                            band.amount += MarketConfig.chartScale[1];
                            MarketConfig.chartScale[0] = 0.0F;
                            MarketConfig.chartScale[1] = 0.0F;
                        } else {
                            // Start one minute before the session opening time
                            int start = page.indices[0];
                            // Calendar fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND.
                            // Minute minus one is normalised leniently, so an open of 090000 gives
                            // 085900.
                            calendar.set(11, start / 10000);
                            int startRest = start % 10000;
                            calendar.set(12, startRest / 100 - 1);
                            calendar.set(13, startRest % 100);
                            int startTime = calendar.get(11) * 10000 + calendar.get(12) * 100 + calendar.get(13);
                            // A first tick already in the second session fills the whole first
                            // session before the afternoon. With an open of 093000 and a close of
                            // 113000 that is 120 + 1 = 121, adding 120 slots from 093100 to
                            // 113000. Slots then run from one minute before indices[2] up to the
                            // tick.
                            if (band.time >= page.indices[2]) {
                                fillTimeSlots(calendar, minutesBetween(calendar, startTime, page.indices[1]) + 1, startTime, page.ratio, page.entries);
                                int resume = page.indices[2];
                                calendar.set(11, resume / 10000);
                                int resumeRest = resume % 10000;
                                calendar.set(12, resumeRest / 100 - 1);
                                calendar.set(13, resumeRest % 100);
                                int resumeTime = calendar.get(11) * 10000 + calendar.get(12) * 100 + calendar.get(13);
                                fillTimeSlots(calendar, minutesBetween(calendar, resumeTime, band.time), resumeTime, page.ratio, page.entries);
                            } else {
                                // Otherwise only the minutes before the tick are filled. Example:
                                // open 093000 and tick 093300 give startTime 092900 and a gap of
                                // 4. That adds 093000, 093100 and 093200 before the tick itself is
                                // appended.
                                fillTimeSlots(calendar, minutesBetween(calendar, startTime, band.time), startTime, page.ratio, page.entries);
                            }
                        }
                    } else {
                        // Ticks in the break or after the close are merged into the last slot
                        if (band.time > page.indices[1] && band.time < page.indices[2] || band.time > page.indices[3]) {
                            // price takes the latest value, volume and amount are summed into the
                            // slot.
                            PriceBand last = (PriceBand)page.entries.get(page.entries.size() - 1);
                            last.price = band.price;
                            last.volume += band.volume;
                            last.amount += band.amount;
                            act.setTimeGraphics(page);
                            // Returning here keeps a break or after-close tick from becoming a
                            // slot of its own.
                            return;
                        }
                        // lastLevel is the time of the newest slot. A tick at or before it updates
                        // an existing slot, and a later tick may open new slots.
                        int lastLevel = ((PriceBand)page.entries.get(page.entries.size() - 1)).time;
                        if (band.time <= lastLevel) {
                            // If no slot has the same time, the loop ends and the band is
                            // appended after the last slot.
                            for (int k = page.entries.size() - 1; k >= 0; --k) {
                                PriceBand item = (PriceBand)page.entries.get(k);
                                if (item.time == band.time) {
                                    item.price = band.price;
                                    item.volume += band.volume;
                                    item.amount += band.amount;
                                    act.setTimeGraphics(page);
                                    return;
                                }
                            }
                        } else {
                            // gap counts the minutes from the newest slot to the tick, and
                            // fillTimeSlots adds gap - 1 slots so the tick's own minute is left
                            // for the band. Example: last 100000 and tick 100300 give 3 and add
                            // 100100 and 100200.
                            int gap = minutesBetween(calendar, lastLevel, band.time);
                            // When the tick crosses the midday break, the rest of the first
                            // session is filled first, then the second session from one minute
                            // before it resumes. Example: last 112800 and close 113000 give
                            // morningGap 2, raised to 3, which adds 112900 and 113000.
                            if (lastLevel <= page.indices[1] && band.time >= page.indices[2]) {
                                int morningGap = minutesBetween(calendar, lastLevel, page.indices[1]);
                                if (morningGap > 1) {
                                    morningGap++;
                                    fillTimeSlots(calendar, morningGap, lastLevel, 0.0F, page.entries);
                                }
                                int resume = page.indices[2];
                                calendar.set(11, resume / 10000);
                                int resumeRest = resume % 10000;
                                calendar.set(12, resumeRest / 100 - 1);
                                calendar.set(13, resumeRest % 100);
                                int resumeTime = calendar.get(11) * 10000 + calendar.get(12) * 100 + calendar.get(13);
                                // Example: a resume time of 130000 gives resumeTime 125900, and a
                                // tick at 130200 yields 3 and adds 130000 and 130100.
                                int afternoonGap = minutesBetween(calendar, resumeTime, band.time);
                                if (afternoonGap > 1) {
                                    fillTimeSlots(calendar, afternoonGap, resumeTime, page.ratio, page.entries);
                                }
                            } else if (gap > 1) {
                                fillTimeSlots(calendar, gap, lastLevel, 0.0F, page.entries);
                            }
                        }
                    }
                    page.entries.add(band);
                    // setTimeGraphics hands the mutated page back to the screen after the band is
                    // appended.
                    act.setTimeGraphics(page);
                }
            }
        }
    }

    /**
     * Parses member lists the same way as handleSearchResult, for reply 15038. Here the status
     * sits at 70 and records start at 74, twenty bytes later than in 15005.
     */
    private void handleExtendedSearch(byte[] data) {
        if (data == null || data.length < 74) {
            return;
        }
        int errno = NumberUtils.readSignedIntLittleEndian(data, 70, 4);
        if (errno != 0) {
            return;
        }
        if (this.pendingRequest == null || !(this.pendingRequest instanceof NewsList)) {
            return;
        }
        if (this.pendingRequest.state != 0) {
            return;
        }
        // As in handleSearchResult, the key is refreshed before the title comparison.
        NumberUtils.copyBytesFrom(data, MarketConfig.keyBuffer, 2);
        String title = NumberUtils.readCString(data, 35, 11, "UTF-8");
        NewsList container = (NewsList)this.pendingRequest;
        if (!title.equals(container.title)) {
            return;
        }
        Vector list = new Vector();
        int offset = 74;
        while (offset + 45 <= data.length) {
            MemberInfo m = new MemberInfo();
            m.name = NumberUtils.readCString(data, offset, 11, "UTF-8").trim();
            offset += 11;
            m.code = NumberUtils.readCString(data, offset, 32, "UTF-8").trim();
            offset += 32;
            m.level = NumberUtils.readSignedIntLittleEndian(data, offset, 1);
            offset += 1;
            m.count = NumberUtils.readSignedIntLittleEndian(data, offset, 1);
            offset += 1;
            // The same four filtering rules as in handleSearchResult decide which members are
            // kept.
            if (MarketConfig.isRealtime && 'N' == m.name.charAt(0)) {
                list.add(m);
                continue;
            }
            if (!MarketConfig.showIndexes && MarketConfig.lockLevel == 1) {
                list.add(m);
                continue;
            }
            if (MarketConfig.lockLevel != 1 && 'E' == m.name.charAt(0)) {
                list.add(m);
                continue;
            }
            if (MarketConfig.showIndexes) {
                list.add(m);
            }
        }
        Vector oldItems = container.items;
        container.items = list;
        container.source = title;
        container.state = 1;
        oldItems.removeAllElements();
        if (!MarketConfig.isRunning) {
            this.pendingRequest = container;
        }
    }


	/**
	 * Parses a pushed depth update, either 11022 or the ten-level form 11041, and merges it into
	 * the quote on the current screen. In the five-level form the 11-byte code is at 10, buy
	 * prices start at 21, buy volumes at 41, sell prices at 61 and sell volumes at 81. Buy order
	 * counts start at 101 and sell counts at 111. In 11041 each group has ten entries, so every
	 * block after the first shifts.
	 */
	private void parseQuote(byte[] buffer, int offset1) {
		// message 11041 carries five extra entries in every group
		boolean flag = offset1 == 11041;
		String name = NumberUtils.readCString(buffer, 10, 11, "UTF-8");
		float value2 = NumberUtils.readFloatLittleEndian(buffer, 21);
		float value3 = NumberUtils.readFloatLittleEndian(buffer, 25);
		float value4 = NumberUtils.readFloatLittleEndian(buffer, 29);
		float value5 = NumberUtils.readFloatLittleEndian(buffer, 33);
		float value6 = NumberUtils.readFloatLittleEndian(buffer, 37);
		int offset = 41;
		float value7 = 0.0F;
		float value8 = 0.0F;
		float value9 = 0.0F;
		float value10 = 0.0F;
		float value11 = 0.0F;
		if (flag) {
			value7 = NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
			value8 = NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
			value9 = NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
			value10 = NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
			value11 = NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
		}
		// Volumes arrive divided by 100 and are multiplied back here, while prices are used as
		// sent. Example: a wire value of 12.5 becomes 1250.
		float value12 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
		offset += 4;
		float value13 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
		offset += 4;
		float value14 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
		offset += 4;
		float value15 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
		offset += 4;
		float value16 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
		offset += 4;
		float value17 = 0.0F;
		float value18 = 0.0F;
		float value19 = 0.0F;
		float value20 = 0.0F;
		float value21 = 0.0F;
		if (flag) {
			value17 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
			value18 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
			value19 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
			value20 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
			value21 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
		}
		float f1 = NumberUtils.readFloatLittleEndian(buffer, offset);
		offset += 4;
		float f2 = NumberUtils.readFloatLittleEndian(buffer, offset);
		offset += 4;
		float f3 = NumberUtils.readFloatLittleEndian(buffer, offset);
		offset += 4;
		float f4 = NumberUtils.readFloatLittleEndian(buffer, offset);
		offset += 4;
		float f5 = NumberUtils.readFloatLittleEndian(buffer, offset);
		offset += 4;
		float f6 = 0.0F;
		float f7 = 0.0F;
		float f8 = 0.0F;
		float f9 = 0.0F;
		float f10 = 0.0F;
		if (flag) {
			f6 = NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
			f7 = NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
			f8 = NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
			f9 = NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
			f10 = NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
		}
		float f11 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
		offset += 4;
		float f12 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
		offset += 4;
		float f13 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
		offset += 4;
		float f14 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
		offset += 4;
		float f15 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
		offset += 4;
		float f16 = 0.0F;
		float f17 = 0.0F;
		float f18 = 0.0F;
		float f19 = 0.0F;
		float f20 = 0.0F;
		if (flag) {
			f16 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
			f17 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
			f18 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
			f19 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
			f20 = 100F * NumberUtils.readFloatLittleEndian(buffer, offset);
			offset += 4;
		}
		// Order counts are 2-byte signed values. In the five-level form the ten counts occupy
		// offsets 101 to 120.
		int j = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
		offset += 2;
		int k = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
		offset += 2;
		int l = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
		offset += 2;
		int i1 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
		offset += 2;
		int j1 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
		offset += 2;
		int k1 = 0;
		int l1 = 0;
		int i2 = 0;
		int j2 = 0;
		int k2 = 0;
		if (flag) {
			k1 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
			offset += 2;
			l1 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
			offset += 2;
			i2 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
			offset += 2;
			j2 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
			offset += 2;
			k2 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
			offset += 2;
		}
		int l2 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
		offset += 2;
		int i3 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
		offset += 2;
		int j3 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
		offset += 2;
		int k3 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
		offset += 2;
		int l3 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
		offset += 2;
		int i4 = 0;
		int j4 = 0;
		int k4 = 0;
		int l4 = 0;
		int i5 = 0;
		if (flag) {
			i4 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
			offset += 2;
			j4 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
			offset += 2;
			k4 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
			offset += 2;
			l4 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
			offset += 2;
			// The last count is read without advancing offset because nothing follows it.
			i5 = NumberUtils.readSignedIntLittleEndian(buffer, offset, 2);
		}
		QuoteSnapshot snapshot = new QuoteSnapshot();
		snapshot.buyPrice1 = value2;
		snapshot.buyPrice2 = value3;
		snapshot.buyPrice3 = value4;
		snapshot.buyPrice4 = value5;
		snapshot.buyPrice5 = value6;
		// Levels 6 to 10 are copied only for 11041. In the five-level form they are left unset on
		// the new snapshot.
		if (flag) {
			snapshot.buyPrice6 = value7;
			snapshot.buyPrice7 = value8;
			snapshot.buyPrice8 = value9;
			snapshot.buyPrice9 = value10;
			snapshot.buyPrice10 = value11;
		}
		snapshot.buyVolume1 = value12;
		snapshot.buyVolume2 = value13;
		snapshot.buyVolume3 = value14;
		snapshot.buyVolume4 = value15;
		snapshot.buyVolume5 = value16;
		if (flag) {
			snapshot.buyVolume6 = value17;
			snapshot.buyVolume7 = value18;
			snapshot.buyVolume8 = value19;
			snapshot.buyVolume9 = value20;
			snapshot.buyVolume10 = value21;
		}
		snapshot.sellPrice1 = f1;
		snapshot.sellPrice2 = f2;
		snapshot.sellPrice3 = f3;
		snapshot.sellPrice4 = f4;
		snapshot.sellPrice5 = f5;
		if (flag) {
			snapshot.sellPrice6 = f6;
			snapshot.sellPrice7 = f7;
			snapshot.sellPrice8 = f8;
			snapshot.sellPrice9 = f9;
			snapshot.sellPrice10 = f10;
		}
		snapshot.sellVolume1 = f11;
		snapshot.sellVolume2 = f12;
		snapshot.sellVolume3 = f13;
		snapshot.sellVolume4 = f14;
		snapshot.sellVolume5 = f15;
		if (flag) {
			snapshot.sellVolume6 = f16;
			snapshot.sellVolume7 = f17;
			snapshot.sellVolume8 = f18;
			snapshot.sellVolume9 = f19;
			snapshot.sellVolume10 = f20;
		}
		snapshot.buyOrder1 = j;
		snapshot.buyOrder2 = k;
		snapshot.buyOrder3 = l;
		snapshot.buyOrder4 = i1;
		snapshot.buyOrder5 = j1;
		if (flag) {
			snapshot.buyOrder6 = k1;
			snapshot.buyOrder7 = l1;
			snapshot.buyOrder8 = i2;
			snapshot.buyOrder9 = j2;
			snapshot.buyOrder10 = k2;
		}
		snapshot.sellOrder1 = l2;
		snapshot.sellOrder2 = i3;
		snapshot.sellOrder3 = j3;
		snapshot.sellOrder4 = k3;
		snapshot.sellOrder5 = l3;
		if (flag) {
			snapshot.sellOrder6 = i4;
			snapshot.sellOrder7 = j4;
			snapshot.sellOrder8 = k4;
			snapshot.sellOrder9 = l4;
			snapshot.sellOrder10 = i5;
		}

		// Only quotes loaded as snapshots, with offset 15007 or 15064, are merged. A 15008 index
		// quote has a different payload type and is skipped.
		if (activity instanceof TeletextActivity) {
			TeletextActivity teletextActivity = (TeletextActivity) activity;
			ExtendedResult result1 = teletextActivity.getStockPrice();
			if ((result1 != null) && (result1.name.equals(name))
					&& (result1.offset == 15007 || result1.offset == 15064)) {
				// QuoteSnapshot.copyFrom receives the screen's payload, the parsed snapshot and
				// flag. setStockPrice then hands the same ExtendedResult back to the screen.
				QuoteSnapshot.copyFrom((QuoteSnapshot) result1.payload, snapshot, flag);
				teletextActivity.setStockPrice(result1);
			}
		}

		// This chain is separate from the teletext if, so a teletext screen that is none of these
		// types also reaches the final else.
		if (activity instanceof PriceDetail) {
			PriceDetail priceDetail = (PriceDetail) activity;
			ExtendedResult result1 = priceDetail.getStockPrice();
			if ((result1 != null) && (result1.name.equals(name))
					&& (result1.offset == 15007 || result1.offset == 15064)) {
				QuoteSnapshot.copyFrom((QuoteSnapshot) result1.payload, snapshot, flag);
				priceDetail.setStockPrice(result1);
			}
		} else if (activity instanceof DetailTrend) {
			DetailTrend detailTrend = (DetailTrend) activity;
			ExtendedResult result1 = detailTrend.getStockPrice();
			if (result1 != null && result1.name.equals(name)
					&& (result1.offset == 15007 || result1.offset == 15064)) {
				QuoteSnapshot.copyFrom((QuoteSnapshot) result1.payload, snapshot, flag);
				detailTrend.setStockPrice(result1);
			}
		} else if (activity instanceof KLineActivity) {
			KLineActivity arbitrageActivity = (KLineActivity) activity;
			ExtendedResult result1 = arbitrageActivity.getStockPrice();
			if ((result1 != null) && (result1.name.equals(name))
					&& (result1.offset == 15007 || result1.offset == 15064)) {
				QuoteSnapshot.copyFrom((QuoteSnapshot) result1.payload, snapshot, flag);
				arbitrageActivity.setStockPrice(result1);
			}
		} else {
			try {
				// Order-entry screens are recognised by class names held in MarketConfig and
				// loaded with Class.forName. A missing class ends this branch with a printed stack
				// trace.
				if (MarketConfig.lockScreenEnabled && ((Class.forName(MarketConfig.buyClassName)
						.isInstance(activity)) || (Class.forName(MarketConfig.saleClassName).isInstance(activity))
						|| (Class.forName(MarketConfig.changeOrderClassName).isInstance(activity)))) {
					if ((pendingRequest != null) && (pendingRequest instanceof ExtendedResult)) {
						ExtendedResult result = (ExtendedResult) pendingRequest;
						// Here the pending request must be a 15030 or 15064 result holding a
						// QuoteSnapshot. Its payload is replaced by the new snapshot and the
						// Handler is signalled, instead of a screen setter being called.
						if (result.name.equals(name)
								&& (result.offset == 15030 || result.offset == 15064)) {
							if (result.payload instanceof QuoteSnapshot) {
								result.payload = snapshot;
								pendingRequest = result;
								handler.sendEmptyMessage(0);
							}
						}
					}
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the intraday minute chart for a pending SearchPage from reply 15013. Layout: a 2-byte
	 * record count at 50, the status at 52, then 17-byte records from 56 holding time, price,
	 * volume, amount and a direction byte. Then come ratio, startIndex and endIndex (4 bytes
	 * each), and a pair count followed by 4-byte HHMMSS session bounds. Gaps between trades are
	 * filled with carry-forward minute slots.
	 */
	private void parseTrend(byte buffer[]) {
		int i = NumberUtils.readSignedIntLittleEndian(buffer, 52, 4);
		if ((pendingRequest != null) && (pendingRequest instanceof SearchPage)
				&& (pendingRequest.state == 0)) {
			if (i == 0) {
				NumberUtils.copyBytesFrom(buffer, MarketConfig.keyBuffer, 2);
				SearchPage page = (SearchPage) pendingRequest;
				Vector<PriceBand> vector = new Vector<PriceBand>();
				Vector<PriceBand> bands = new Vector<PriceBand>();
				int j = NumberUtils.readSignedIntLittleEndian(buffer, 50, 2);
				int k = 56;
				// Rejects a negative count or one whose records plus the 12 trailer bytes do not
				// fit. Example: j = 10 needs 10 * 17 + 12 = 182 bytes after offset 56. A rejected
				// reply still sets state 1, so the caller stops waiting.
				if (j < 0 || (j > 0 && j * 17 + 12 > buffer.length - k)) {
					pendingRequest.state = 1;
					return;
				}
				// With j = 0 no session table is read and the page receives an empty list.
				if (j > 0) {
					for (int j1 = 0; j1 < j; j1++) {
						PriceBand band = new PriceBand();
						band.time = NumberUtils.readSignedIntLittleEndian(buffer, k, 4);
						k += 4;
						band.price = NumberUtils.readFloatLittleEndian(buffer, k);
						k += 4;
						band.volume = NumberUtils.readFloatLittleEndian(buffer, k);
						k += 4;
						band.amount = NumberUtils.readFloatLittleEndian(buffer, k);
						k += 4;
						band.direction = NumberUtils.readSignedIntLittleEndian(buffer, k, 1);
						k++;
						bands.add(band);
					}

					page.ratio = NumberUtils.readFloatLittleEndian(buffer, k);
					k += 4;
					page.startIndex = NumberUtils.readSignedIntLittleEndian(buffer, k, 4);
					k += 4;
					page.endIndex = NumberUtils.readSignedIntLittleEndian(buffer, k, 4);
					k += 4;
					Calendar calendar = Calendar.getInstance();
					// trading session bounds as HHMMSS, in start/end pairs
					int times[] = null;
					if (k + 2 < buffer.length) {
						// The session count is doubled because it counts start/end pairs. The
						// table is accepted only when that many 4-byte values fit in the rest of
						// the packet.
						int k1 = NumberUtils.readSignedIntLittleEndian(buffer, k, 2) * 2;
						k += 2;
						if (k1 > 0 && k1 <= (buffer.length - k) / 4) {
							times = new int[k1];

							for (int l1 = 0; l1 < k1; l1++) {
								times[l1] = NumberUtils.readSignedIntLittleEndian(buffer, k, 4);
								k += 4;
							}
						}

					}
					if (times == null) {
						// Without a session table the gap filling cannot run, so the request is
						// finished with its old entries left in place.
						pendingRequest.state = 1;
						return;
					}
					// The table stays on the page as indices, which handleTickPacket later reads
					// when live ticks arrive.
					page.indices = times;
					// i2 tracks the time of the previous band, starting at the first open, and j2
					// indexes the session pair being filled.
					int i2 = times[0];
					int j2 = 0;

					// fill the minutes without trades, skipping the breaks between sessions
					for (int k2 = 0; k2 < bands.size(); k2++) {
						PriceBand band = bands.get(k2);
						// band.time is compared with the session times, so it uses the same
						// HHMMSS form.
						if (band.time > times[j2]) {
							// For the first band, slots start one minute before the open so that
							// fillTimeSlots emits the open minute itself. A first band exactly at
							// the open fails the outer test and needs no filler.
							if (k2 == 0) {
								calendar.set(11, times[j2] / 10000);
								calendar.set(12, times[j2] % 10000 / 100 - 1);
								calendar.set(13, times[j2] % 10000 % 100);
								int l1 = calendar.get(11) * 10000 + calendar.get(12) * 100 + calendar.get(13);

								// If the first band already lies in the next session, the first
								// session is filled through its close and the next one from a
								// minute before it resumes. Example with sessions 093000 to 113000
								// and 130000 to 150000 and a first band at 130200: 121 + 1 = 122
								// adds 121 slots from 093000 to 113000. Then resumeTime 125900 and
								// 3 add 130000 and 130100.
								if ((times.length > j2 + 2) && (band.time >= times[j2 + 2])) {
									int i3 = minutesBetween(calendar, l1, times[j2 + 1]) + 1;

									// The vector is still empty at this point, so these slots take
									// page.ratio as their price.
									fillTimeSlots(calendar, i3, l1, page.ratio, vector);

									calendar.set(11, times[j2 + 2] / 10000);
									calendar.set(12, times[j2 + 2] % 10000 / 100 - 1);
									calendar.set(13, times[j2 + 2] % 10000 % 100);
									int resumeTime = calendar.get(11) * 10000 + calendar.get(12) * 100
											+ calendar.get(13);
									i3 = minutesBetween(calendar, resumeTime, band.time);

									fillTimeSlots(calendar, i3, resumeTime, page.ratio, vector);
								} else {
									int j3 = minutesBetween(calendar, l1, band.time);
									fillTimeSlots(calendar, j3, l1, page.ratio, vector);
								}
							} else {
								// Later bands fill from the previous band's time. The break after
								// the following session (j2 + 3 and j2 + 4) is tested first, then
								// the break after the current one (j2 + 1 and j2 + 2).
								int j3 = minutesBetween(calendar, i2, band.time);
								if ((times.length > j2 + 4) && (i2 <= times[j2 + 3])
										&& (band.time >= times[j2 + 4])) {
									int gap = minutesBetween(calendar, i2, times[j2 + 3]);
									if (gap > 1) {
										// The increment makes the fill reach the session end
										// itself. A gap of 2 from 112800 to 113000 becomes 3 and
										// adds 112900 and 113000.
										gap++;
										fillTimeSlots(calendar, gap, i2, 0.0F, vector);
									}
									calendar.set(11, times[j2 + 4] / 10000);
									calendar.set(12, times[j2 + 4] % 10000 / 100 - 1);
									calendar.set(13, times[j2 + 4] % 10000 % 100);
									int l3 = calendar.get(11) * 10000 + calendar.get(12) * 100
											+ calendar.get(13);
									int resumeSlots = minutesBetween(calendar, l3, band.time);
									// Slots from the resume point are added only when more than
									// one minute separates it from the band.
									if (resumeSlots > 1) {
										fillTimeSlots(calendar, resumeSlots, l3, page.ratio, vector);
									}
								} else if ((times.length > j2 + 2) && (i2 <= times[j2 + 1])
										&& (band.time >= times[j2 + 2])) {
									int gap = minutesBetween(calendar, i2, times[j2 + 1]);
									if (gap > 1) {
										gap++;
										fillTimeSlots(calendar, gap, i2, 0.0F, vector);
									}
									calendar.set(11, times[j2 + 2] / 10000);
									calendar.set(12, times[j2 + 2] % 10000 / 100 - 1);
									calendar.set(13, times[j2 + 2] % 10000 % 100);
									int i4 = calendar.get(11) * 10000 + calendar.get(12) * 100
											+ calendar.get(13);
									int resumeSlots = minutesBetween(calendar, i4, band.time);
									if (resumeSlots > 1) {
										fillTimeSlots(calendar, resumeSlots, i4, page.ratio, vector);
									}
								} else if (j3 > 1) {
									// Within one session, a gap of n minutes adds n - 1 slots, so
									// a band in the very next minute adds none.
									fillTimeSlots(calendar, j3, i2, 0.0F, vector);
								}
							}
						}
						// The band is appended after any filler, which keeps the vector in time
						// order.
						vector.add(band);

						i2 = band.time;

						// j2 moves to the next session pair once a band passes the end of the
						// following session and a third pair exists. With only two sessions it
						// stays 0.
						if (times.length > j2 + 3 && i2 > times[j2 + 3] && times.length > j2 + 5) {
							j2 += 2;
						}
					}

					// Trailing fill toward endIndex. If endIndex lies inside a session before the
					// last, slots run up to the minute before it. If it lies in a break, or past
					// the final close, they stop short of the preceding close. Example: last band
					// 100000 and endIndex 100500 inside the first session give 5 and add 100100 to
					// 100400.
					if (i2 < page.endIndex) {
						int k3 = 0;
						if (page.endIndex <= times[times.length - 1]) {
							for (int l4 = 0; l4 < times.length - 2; l4 += 2) {
								if (page.endIndex >= times[l4]
										&& page.endIndex <= times[l4 + 1]) {
									k3 = minutesBetween(calendar, i2, page.endIndex);

									break;
								}

								if ((page.endIndex <= times[l4 + 1])
										|| (page.endIndex >= times[l4 + 2])) {
									continue;
								}

								k3 = minutesBetween(calendar, i2, times[l4 + 1]) - 1;

								break;
							}

						} else {
							k3 = minutesBetween(calendar, i2, times[times.length - 1]) - 1;
						}

						if (k3 > 0) {
							fillTimeSlots(calendar, k3, i2, 0.0F, vector);
						}
					}
				}
				// The new list is swapped in. "N" titles get an empty list unless
				// MarketConfig.isLoaded or a status code is set. The previous list object is
				// cleared afterwards.
				Vector<PriceBand> list = page.entries;

				if (MarketConfig.isLoaded
						|| MarketConfig.hasStatusCode()
						|| !page.title.startsWith("N")) {
					page.entries = vector;
				} else {
					page.entries = new Vector<PriceBand>();
				}

				page.state = 1;

				list.removeAllElements();

				if (!MarketConfig.isRunning) {
					pendingRequest = page;
				}

			} else if (i == -1) {
				pendingRequest.state = 1;
			}
		}
	}


    /**
     * Fills a pending BoardList from reply 15015 with 28-byte price records. Each holds an index
     * and the open, close, high, low, volume and amount floats, starting at 56 after the status at
     * 52.
     */
    private void parseTickList(byte[] buffer) {
        PendingRequest data = pendingRequest;
        int errorCode = NumberUtils.readSignedIntLittleEndian(buffer, 52, 4);
        if(data != null && data instanceof BoardList && data.state == 0) {
            if(errorCode == 0) {
                // parse price list from buffer
                BoardList board = (BoardList) data;
                Vector<PriceRange> prices = new Vector<PriceRange>();
                NumberUtils.copyBytesFrom(buffer, MarketConfig.keyBuffer, 2);
                // Records are read while a full 28 bytes remain, so a 112-byte packet yields
                // exactly two.
                for(int k = 56; k + 28 <= buffer.length;) {
                    PriceRange label = new PriceRange();
                    label.index = NumberUtils.readSignedIntLittleEndian(buffer, k, 4);
                    k += 4;
                    label.open = NumberUtils.readFloatLittleEndian(buffer, k);
                    k += 4;
                    label.close = NumberUtils.readFloatLittleEndian(buffer, k);
                    k += 4;
                    label.high = NumberUtils.readFloatLittleEndian(buffer, k);
                    k += 4;
                    label.low = NumberUtils.readFloatLittleEndian(buffer, k);
                    k += 4;
                    label.volume = NumberUtils.readFloatLittleEndian(buffer, k);
                    k += 4;
                    label.amount = NumberUtils.readFloatLittleEndian(buffer, k);
                    k += 4;
                    prices.add(label);
                }
                // replace label items with 'prices'
                Vector<PriceRange> sections = board.entries;
                // 'N' boards get an empty list unless loaded or a status code is set
                if(!MarketConfig.isLoaded && !MarketConfig.hasStatusCode() && board.name.startsWith("N")) {
                    prices = new Vector<PriceRange>();
                }
                board.entries = prices;
                board.state = 1;
                // The old entries vector is emptied only after the new one is installed, so a
                // screen holding it sees it empty.
                sections.removeAllElements();
                if(!MarketConfig.isRunning) {
                    pendingRequest = board;
                }
            } else {
                // -1 finishes the request without changes. Other error codes leave it waiting.
                if(errorCode == -1) {
                    data.state = 1;
                }
            }
        }
    }

    // ---------------------------------------------------------------------------
    // private

    private void parseCodeTable(byte[] buffer) {
        // Handles reply 15017 for a pending KLineList. The status is at 42, and the three
        // single-byte values at 37, 38 and 39 must equal the list's openFlag, closeFlag and count.
        // That check drops a reply sent for a request with other parameters.
        PendingRequest data = pendingRequest;
        int errorCode = NumberUtils.readSignedIntLittleEndian(buffer, 42, 4);
        if(errorCode == 0 && data instanceof KLineList) {
            NumberUtils.copyBytesFrom(buffer, MarketConfig.keyBuffer, 2);
            char openFlag = (char) NumberUtils.readSignedIntLittleEndian(buffer, 37, 1);
            char closeFlag = (char) NumberUtils.readSignedIntLittleEndian(buffer, 38, 1);
            char count = (char) NumberUtils.readSignedIntLittleEndian(buffer, 39, 1);
            KLineList codeTable = (KLineList) data;
            if(data.state == 0 && codeTable.openFlag == openFlag && codeTable.closeFlag == closeFlag && codeTable.count == count) {
                Vector<MarketItem> codes = new Vector<MarketItem>();
                // Each record is 57 bytes: an 11-byte code, a 32-byte name, type and market bytes,
                // then the price, change and change-rate floats.
                for(int k = 46; k + 57 <= buffer.length;) {
                    MarketItem dataLoad = new MarketItem();
                    dataLoad.code = NumberUtils.readCString(buffer, k, 11, "UTF-8");
                    k += 11;
                    dataLoad.name = NumberUtils.readCString(buffer, k, 32, "UTF-8");
                    k += 32;
                    dataLoad.type = NumberUtils.readSignedIntLittleEndian(buffer, k, 1);
                    k++;
                    dataLoad.market = NumberUtils.readSignedIntLittleEndian(buffer, k, 1);
                    k++;
                    dataLoad.price = NumberUtils.readFloatLittleEndian(buffer, k);
                    k += 4;
                    dataLoad.change = NumberUtils.readFloatLittleEndian(buffer, k);
                    k += 4;
                    dataLoad.changeRate = NumberUtils.readFloatLittleEndian(buffer, k);
                    k += 4;
                    // 'N' codes show no prices unless loaded or a status code is set
                    if(!MarketConfig.isLoaded && !MarketConfig.hasStatusCode() && dataLoad.code.startsWith("N")) {
                        dataLoad.price = 0;
                        dataLoad.change = 0;
                        dataLoad.changeRate = 0;
                    }
                    codes.add(dataLoad);
                }
                Vector<MarketItem> items = codeTable.bars;
                codeTable.bars = codes;
                codeTable.state = 1;
                codeTable.highFlag = openFlag;
                codeTable.lowFlag = closeFlag;
                codeTable.total = count;
                items.removeAllElements();
                if(!MarketConfig.isRunning) {
                    pendingRequest = codeTable;
                }
            }
        }
    }

    // ---------------------------------------------------------------------------
    // private

    private void parseStockList(byte[] buffer) {
        // Handles reply 15034 for the CodeList2 sent by sendBatchRequest. The status follows 11
        // bytes per requested code, at 39 + 11 * count, so for 3 codes it is at 72 and records
        // start at 76. Each record is a 32-byte name plus type and market bytes, paired in order
        // with keys.codes.
        PendingRequest data = pendingRequest;
        if(data instanceof CodeList2) {
            // parse stock list response
            CodeList2 keys = (CodeList2) data;
            int k = 39 + keys.count * 11;
            int errorCode = NumberUtils.readSignedIntLittleEndian(buffer, k, 4);
            k += 4;
            if(errorCode == 0) {
                NumberUtils.copyBytesFrom(buffer, MarketConfig.keyBuffer, 2);
                // The key is refreshed even when the list is no longer waiting.
                if(data.state == 0) {
                    // parse items
                    Vector<QuoteItem> quotes = new Vector<QuoteItem>();
                    for(int j = 0; j < keys.count; j++) {
                        QuoteItem quote = new QuoteItem();
                        quote.code = keys.codes[j];
                        quote.name = NumberUtils.readCString(buffer, k, 32, "UTF-8");
                        k += 32;
                        quote.type = NumberUtils.readSignedIntLittleEndian(buffer, k, 1);
                        k++;
                        quote.market = NumberUtils.readSignedIntLittleEndian(buffer, k, 1);
                        k++;
                        quotes.add(quote);
                    }
                    // copy into keys item
                    Vector<QuoteItem> items = keys.entries;
                    keys.entries = quotes;
                    keys.state = 1;
                    // The previous entries vector is emptied after the swap. parseStockDetails
                    // later writes prices into the new QuoteItem objects.
                    items.removeAllElements();
                    if(!MarketConfig.isRunning) {
                        pendingRequest = keys;
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------------------
    // private

    private void parseStockDetails(byte[] buffer) {
        // Handles reply 15036 for the CodeList2 sent by requestCodeList. It writes prices into the
        // QuoteItem objects already in keys.entries, so a parseStockList reply must have filled
        // them first. Each written entry uses a 68-byte record: eleven floats, trade date and
        // time, two 2-byte values, a 4-byte status and two more floats.
        PendingRequest data = pendingRequest;
        if(data instanceof CodeList2) {
            // parse stock detail response
            CodeList2 keys = (CodeList2) data;
            // The offset uses codes.length, matching requestCodeList, which writes one 11-byte
            // slot per element of codes.
            int k = 39 + 11 * keys.codes.length;
            int errorCode = NumberUtils.readSignedIntLittleEndian(buffer, k, 4);
            k += 4;
            if(errorCode == 0) {
                NumberUtils.copyBytesFrom(buffer, MarketConfig.keyBuffer, 2);
                if(data.state == 0) {
                    for(int j = 0; j < keys.entries.size(); j++) {
                        QuoteItem entry = (QuoteItem) keys.entries.get(j);
                        // 'N' codes are skipped unless loaded or a status code is set
                        if(MarketConfig.isLoaded || MarketConfig.hasStatusCode() || !entry.code.startsWith("N")) {
                            // copy data into stock details item
                            entry.lastPrice = NumberUtils.readFloatLittleEndian(buffer, k);
                            k += 4; // f0
                            entry.change = NumberUtils.readFloatLittleEndian(buffer, k);
                            k += 4; // f1
                            entry.changeRate = NumberUtils.readFloatLittleEndian(buffer, k);
                            k += 4; // f2
                            entry.open = NumberUtils.readFloatLittleEndian(buffer, k);
                            k += 4; // f3
                            entry.high = NumberUtils.readFloatLittleEndian(buffer, k);
                            k += 4; // f4
                            entry.low = NumberUtils.readFloatLittleEndian(buffer, k);
                            k += 4; // f5
                            entry.prevClose = NumberUtils.readFloatLittleEndian(buffer, k);
                            k += 4; // f6
                            entry.volume = NumberUtils.readFloatLittleEndian(buffer, k);
                            k += 4; // f7
                            entry.amount = NumberUtils.readFloatLittleEndian(buffer, k);
                            k += 4; // f8
                            entry.ratio = NumberUtils.readFloatLittleEndian(buffer, k);
                            k += 4; // f9
                            entry.value = NumberUtils.readFloatLittleEndian(buffer, k);
                            k += 4; // f10
                            entry.tradeDate = NumberUtils.readSignedIntLittleEndian(buffer, k, 4);
                            k += 4; // f11
                            entry.tradeTime = NumberUtils.readSignedIntLittleEndian(buffer, k, 4);
                            k += 4; // f12
                            entry.decimals = NumberUtils.readSignedIntLittleEndian(buffer, k, 2);
                            k += 2; // f13
                            entry.flagB = NumberUtils.readSignedIntLittleEndian(buffer, k, 2);
                            k += 2; // f14
                            entry.status = NumberUtils.readSignedIntLittleEndian(buffer, k, 4);
                            k += 4; // f15
                            entry.floatA = NumberUtils.readFloatLittleEndian(buffer, k);
                            k += 4; // f16
                            entry.floatB = NumberUtils.readFloatLittleEndian(buffer, k);
                            k += 4; // f17
                        }
                    }
                    // state becomes 1 even when no entry was written, for example when entries is
                    // empty.
                    keys.state = 1;
                    if(!MarketConfig.isRunning) {
                        pendingRequest = keys;
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------------------
    // private

    private void parseSectorList(byte[] buffer) {
        // Fills a pending ListResult from reply 15040. After the status at 37 comes a 2-byte count
        // at 41, then from 43 a run of 4-byte id, 2-byte name length and name bytes.
        PendingRequest data = pendingRequest;
        if(data instanceof ListResult) {
            ListResult list = (ListResult) data;
            int errorCode = NumberUtils.readSignedIntLittleEndian(buffer, 37, 4);
            if(errorCode == 0) {
                NumberUtils.copyBytesFrom(buffer, MarketConfig.keyBuffer, 2);
                if(data.state == 0) {
                    // parse key items from buffer
                    Vector<StockId> items = new Vector<StockId>();
                    int count = NumberUtils.readSignedIntLittleEndian(buffer, 41, 2);
                    // Records have variable length. The loop stops at the count, when fewer than
                    // six header bytes remain, or at a name length that is negative or runs past
                    // the end. Example: id 7 with a 4-byte name uses 10 bytes, so the next record
                    // starts 10 bytes later.
                    for(int k = 43, j = 0; j < count && k + 6 <= buffer.length; j++) {
                        StockId item = new StockId();
                        item.id = NumberUtils.readSignedIntLittleEndian(buffer, k, 4);
                        k += 4;
                        int itemNameSize = NumberUtils.readSignedIntLittleEndian(buffer, k, 2);
                        k += 2;
                        if(itemNameSize < 0 || k + itemNameSize > buffer.length) {
                            break;
                        }
                        item.name = NumberUtils.readCString(buffer, k, itemNameSize, "UTF-8");
                        k += itemNameSize;
                        items.add(item);
                    }
                    // swap in the new items
                    Vector<StockId> keyItems = list.items;
                    list.items = items;
                    list.state = 1;
                    keyItems.removeAllElements();
                    if(!MarketConfig.isRunning) {
                        pendingRequest = list;
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------------------
    // private

    private void parseTimeSeries(byte[] buffer) {
        // Fills a pending RankList2 from reply 15042. After the status at 47 come total (4 bytes
        // at 51), sortField (4 bytes at 55) and a 2-byte value at 59. That value is stored as
        // sortOrder and also used as the record count; records start at 61.
        PendingRequest data = pendingRequest;
        if(data instanceof RankList2) {
            RankList2 items = (RankList2) data;
            int errorCode = NumberUtils.readSignedIntLittleEndian(buffer, 47, 4);
            if(errorCode == 0) {
                NumberUtils.copyBytesFrom(buffer, MarketConfig.keyBuffer, 2);
                if(data.state == 0) {
                    // parse RankList items from buffer
                    Vector<StockInfo> stocks = new Vector<StockInfo>();
                    items.total = NumberUtils.readSignedIntLittleEndian(buffer, 51, 4);
                    items.sortField = NumberUtils.readSignedIntLittleEndian(buffer, 55, 4);
                    items.sortOrder = NumberUtils.readSignedIntLittleEndian(buffer, 59, 2);
                    StockInfo item;
                    String left;
                    String right;
                    int size, pos, k, count = items.sortOrder;
                    for(k = 61, pos = 0; pos < count && k + 12 <= buffer.length; pos++) {
                        item = new StockInfo();
                        item.type = NumberUtils.readSignedIntLittleEndian(buffer, k, 4);
                        k += 4;
                        item.lotSize = NumberUtils.readSignedIntLittleEndian(buffer, k, 4);
                        // The last four decimal digits of the 4-byte value become a two-part
                        // label. Example: 20240315 leaves 315, giving "03" and "15", joined as
                        // "03-15".
                        size = item.lotSize % 10000;
                        left = String.valueOf(size / 100);
                        if(left.length() < 2) {
                            // 0 + left is string concatenation, so a single digit gets one leading
                            // zero.
                            left = 0 + left;
                        }
                        right = String.valueOf(size % 100);
                        if(right.length() < 2) {
                            right = 0 + right;
                        }
                        item.name = new StringBuilder(left).append("-").append(right).toString();
                        k += 4;
                        // The next 2-byte value is split the same way but joined with a colon, so
                        // 930 becomes "09:30".
                        size = NumberUtils.readSignedIntLittleEndian(buffer, k, 2);
                        left = String.valueOf(size / 100);
                        if(left.length() < 2) {
                            left = 0 + left;
                        }
                        right = String.valueOf(size % 100);
                        if(right.length() < 2) {
                            right = 0 + right;
                        }
                        item.pinyin = new StringBuilder(left).append(":").append(right).toString();
                        k += 2;
                        size = NumberUtils.readSignedIntLittleEndian(buffer, k, 2);
                        k += 2;
                        // The check on the market string also reserves the 2-byte length of the
                        // code string that follows, so that read stays in bounds.
                        if(size < 0 || k + size + 2 > buffer.length) {
                            break;
                        }
                        item.market = NumberUtils.readCString(buffer, k, size, "UTF-8");
                        k += size;
                        size = NumberUtils.readSignedIntLittleEndian(buffer, k, 2);
                        k += 2;
                        if(size < 0 || k + size > buffer.length) {
                            break;
                        }
                        item.code = NumberUtils.readCString(buffer, k, size, "UTF-8");
                        k += size;
                        stocks.add(item);
                    }
                    // copy items into RankList item
                    Vector<StockInfo> timeSeries = items.entries;
                    items.entries = stocks;
                    items.state = 1;
                    timeSeries.removeAllElements();
                    if(!MarketConfig.isRunning) {
                        pendingRequest = items;
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------------------
    // private

    private void parseMinuteBars(byte[] buffer) {
        // Parses records the same way as parseTimeSeries, for a pending TimeSeries answered by
        // 15046, with the header shifted. The status is at 55, high and low are 4-byte values at
        // 59 and 63, the record count is at 67 (stored in volume), and records start at 69.
        PendingRequest data = pendingRequest;
        if(data instanceof TimeSeries) {
            TimeSeries items = (TimeSeries) data;
            int errorCode = NumberUtils.readSignedIntLittleEndian(buffer, 55, 4);
            if(errorCode == 0) {
                NumberUtils.copyBytesFrom(buffer, MarketConfig.keyBuffer, 2);
                if(data.state == 0) {
                    // parse TimeSeries items from buffer
                    Vector<StockInfo> stocks = new Vector<StockInfo>();
                    items.high = NumberUtils.readSignedIntLittleEndian(buffer, 59, 4);
                    items.low = NumberUtils.readSignedIntLittleEndian(buffer, 63, 4);
                    items.volume = NumberUtils.readSignedIntLittleEndian(buffer, 67, 2);
                    StockInfo item;
                    String left;
                    String right;
                    int size, pos, k, count = items.volume;
                    for(k = 69, pos = 0; pos < count && k + 12 <= buffer.length; pos++) {
                        item = new StockInfo();
                        item.type = NumberUtils.readSignedIntLittleEndian(buffer, k, 4);
                        k += 4;
                        item.lotSize = NumberUtils.readSignedIntLittleEndian(buffer, k, 4);
                        size = item.lotSize % 10000;
                        left = String.valueOf(size / 100);
                        if(left.length() < 2) {
                            left = 0 + left;
                        }
                        right = String.valueOf(size % 100);
                        if(right.length() < 2) {
                            right = 0 + right;
                        }
                        item.name = new StringBuilder(left).append("-").append(right).toString();
                        k += 4;
                        size = NumberUtils.readSignedIntLittleEndian(buffer, k, 2);
                        left = String.valueOf(size / 100);
                        if(left.length() < 2) {
                            left = 0 + left;
                        }
                        right = String.valueOf(size % 100);
                        if(right.length() < 2) {
                            right = 0 + right;
                        }
                        item.pinyin = new StringBuilder(left).append(":").append(right).toString();
                        k += 2;
                        size = NumberUtils.readSignedIntLittleEndian(buffer, k, 2);
                        k += 2;
                        if(size < 0 || k + size + 2 > buffer.length) {
                            break;
                        }
                        item.market = NumberUtils.readCString(buffer, k, size, "UTF-8");
                        k += size;
                        size = NumberUtils.readSignedIntLittleEndian(buffer, k, 2);
                        k += 2;
                        if(size < 0 || k + size > buffer.length) {
                            break;
                        }
                        item.code = NumberUtils.readCString(buffer, k, size, "UTF-8");
                        k += size;
                        stocks.add(item);
                    }
                    // copy items into TimeSeries item
                    Vector<StockInfo> timeSeries = items.points;
                    items.points = stocks;
                    items.state = 1;
                    timeSeries.removeAllElements();
                    if(!MarketConfig.isRunning) {
                        pendingRequest = items;
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------------------
    // private

    private void parseTopicList(byte[] buffer) {
        // Fills a pending ResultGroup from reply 15056. The status is at 48 and the count at 52,
        // followed from 54 by length-prefixed labels, each numbered by its position from 0.
        PendingRequest data = pendingRequest;
        if(data instanceof ResultGroup) {
            ResultGroup groups = (ResultGroup) data;
            int errorCode = NumberUtils.readSignedIntLittleEndian(buffer, 48, 4);
            if(errorCode == 0) {
                NumberUtils.copyBytesFrom(buffer, MarketConfig.keyBuffer, 2);
                if(data.state == 0) {
                    // parse key items from buffer
                    Vector<IdLabel> items = new Vector<IdLabel>();
                    int count = NumberUtils.readSignedIntLittleEndian(buffer, 52, 2);
                    for(int k = 54, j = 0; j < count && k + 2 <= buffer.length; j++) {
                        IdLabel item = new IdLabel();
                        item.code = j;
                        int itemNameSize = NumberUtils.readSignedIntLittleEndian(buffer, k, 2);
                        k += 2;
                        if(itemNameSize < 0 || k + itemNameSize > buffer.length) {
                            break;
                        }
                        item.label = NumberUtils.readCString(buffer, k, itemNameSize, "UTF-8");
                        k += itemNameSize;
                        items.add(item);
                    }
                    // swap in the new items
                    Vector<IdLabel> keyItems = groups.items;
                    groups.items = items;
                    groups.state = 1;
                    keyItems.removeAllElements();
                    if(!MarketConfig.isRunning) {
                        pendingRequest = groups;
                    }
                }
            } else {
                // A nonzero status is stored as the state itself. That ends run's wait, because
                // only state 0 keeps it polling.
                data.state = errorCode;
            }
        }
    }
	/**
	 * buildStockRequest leaves a code of exactly this length unchanged.
	 */
	private static final int SHARCODE_LEN = 6; // 股票代码长度
	/**
	 * buildStockRequest left-pads any other code with zeros to this width and prefixes "E".
	 */
	private static final int INDEXCODE_LEN = 5; // 指数
	private int API_USERID;
	/**
	 * Command number of the 118-byte login sent by login(String, String, String, String).
	 */
	private static final int API_CLIENT = 15059; // Client
	
	// Applies one field update to the matching watch list item and to the quote or K-line on screen
	private void applyFieldUpdate(byte[] data) {
		// Layout of push 11007: a 4-byte date at 2, an 11-byte code at 10, a 2-byte field number
		// at 21 and the float value at 23.
		String code = NumberUtils.readCString(data, 10, 11, "UTF-8");
		int date = NumberUtils.readSignedIntLittleEndian(data, 2, 4);
		int field = NumberUtils.readSignedIntLittleEndian(data, 21, 2);
		float value = NumberUtils.readFloatLittleEndian(data, 23);
		// The watch list in MarketConfig.quoteInfo is updated first, once it has loaded (state not
		// 0). Only fields 4, 5 and 6 apply to it, and each item with the code is changed.
		if (MarketConfig.quoteInfo != null && MarketConfig.quoteInfo.state != 0) {
			for (QuoteItem item : (Vector<QuoteItem>) MarketConfig.quoteInfo.entries) {
				if (code.equals(item.code)) {
					switch (field) {
						case 4:
							item.lastPrice = value;
							break;
						case 5:
							item.volume = value;
							break;
						case 6:
							item.turnover = value;
							break;
						default:
							break;
					}
				}
			}
		}
		if (this.activity instanceof TeletextActivity) {
			TeletextActivity teletext = (TeletextActivity) this.activity;
			ExtendedResult result = teletext.getStockPrice();
			if (result != null && result.name.equals(code)) {
				// Field numbers map the same way for both payload types: 0 previous close, 1 open,
				// 2 high, 3 low, 4 last, 5 total volume and 6 total amount. Snapshot quotes also
				// take 7 and 8. A payload loaded by any other command is left alone.
				if (result.offset != 15007 && result.offset != 15064) {
					if (result.offset == 15008) {
						IndexQuote quote = (IndexQuote) result.payload;
						switch (field) {
							case 0:
								quote.preClose = value;
								break;
							case 1:
								quote.openPrice = value;
								break;
							case 2:
								quote.highPrice = value;
								break;
							case 3:
								quote.lowPrice = value;
								break;
							case 4:
								quote.lastPrice = value;
								break;
							case 5:
								quote.totalVolume = value;
								break;
							case 6:
								quote.totalAmount = value;
								break;
							default:
								break;
						}
						// The quote is edited in place. Writing it back and calling setStockPrice is
						// what makes the screen redraw.
						result.payload = quote;
						teletext.setStockPrice(result);
					}
				} else {
					QuoteSnapshot quote = (QuoteSnapshot) result.payload;
					switch (field) {
						case 0:
							quote.preClose = value;
							break;
						case 1:
							quote.openPrice = value;
							break;
						case 2:
							quote.highPrice = value;
							break;
						case 3:
							quote.lowPrice = value;
							break;
						case 4:
							quote.lastPrice = value;
							break;
						case 5:
							quote.totalVolume = value;
							break;
						case 6:
							quote.totalAmount = value;
							break;
						case 7:
							quote.averageTurnover = value;
							break;
						case 8:
							quote.basePrice = value;
							break;
						default:
							break;
					}
					result.payload = quote;
					teletext.setStockPrice(result);
				}
			}
		}
		// This is a separate if from the teletext block, as in parseQuote.
		if (this.activity instanceof PriceDetail) {
			PriceDetail priceDetail = (PriceDetail) this.activity;
			ExtendedResult result = priceDetail.getStockPrice();
			if (result != null && result.name.equals(code)) {
				if (result.offset != 15007 && result.offset != 15064) {
					if (result.offset == 15008) {
						IndexQuote quote = (IndexQuote) result.payload;
						switch (field) {
							case 0:
								quote.preClose = value;
								break;
							case 1:
								quote.openPrice = value;
								break;
							case 2:
								quote.highPrice = value;
								break;
							case 3:
								quote.lowPrice = value;
								break;
							case 4:
								quote.lastPrice = value;
								break;
							case 5:
								quote.totalVolume = value;
								break;
							case 6:
								quote.totalAmount = value;
								break;
							default:
								break;
						}
						result.payload = quote;
						priceDetail.setStockPrice(result);
					}
				} else {
					QuoteSnapshot quote = (QuoteSnapshot) result.payload;
					switch (field) {
						case 0:
							quote.preClose = value;
							break;
						case 1:
							quote.openPrice = value;
							break;
						case 2:
							quote.highPrice = value;
							break;
						case 3:
							quote.lowPrice = value;
							break;
						case 4:
							quote.lastPrice = value;
							break;
						case 5:
							quote.totalVolume = value;
							break;
						case 6:
							quote.totalAmount = value;
							break;
						case 7:
							quote.averageTurnover = value;
							break;
						case 8:
							quote.basePrice = value;
							break;
						default:
							break;
					}
					result.payload = quote;
					priceDetail.setStockPrice(result);
				}
			}
		} else if (this.activity instanceof DetailTrend) {
			DetailTrend detailTrend = (DetailTrend) this.activity;
			ExtendedResult result = detailTrend.getStockPrice();
			if (result != null && result.name.equals(code)) {
				if (result.offset != 15007 && result.offset != 15064) {
					if (result.offset == 15008) {
						IndexQuote quote = (IndexQuote) result.payload;
						switch (field) {
							case 0:
								quote.preClose = value;
								break;
							case 1:
								quote.openPrice = value;
								break;
							case 2:
								quote.highPrice = value;
								break;
							case 3:
								quote.lowPrice = value;
								break;
							case 4:
								quote.lastPrice = value;
								break;
							case 5:
								quote.totalVolume = value;
								break;
							case 6:
								quote.totalAmount = value;
								break;
							default:
								break;
						}
						result.payload = quote;
						detailTrend.setStockPrice(result);
					}
				} else {
					QuoteSnapshot quote = (QuoteSnapshot) result.payload;
					switch (field) {
						case 0:
							quote.preClose = value;
							break;
						case 1:
							quote.openPrice = value;
							break;
						case 2:
							quote.highPrice = value;
							break;
						case 3:
							quote.lowPrice = value;
							break;
						case 4:
							quote.lastPrice = value;
							break;
						case 5:
							quote.totalVolume = value;
							break;
						case 6:
							quote.totalAmount = value;
							break;
						case 7:
							quote.averageTurnover = value;
							break;
						case 8:
							quote.basePrice = value;
							break;
						default:
							break;
					}
					result.payload = quote;
					detailTrend.setStockPrice(result);
				}
			}
		} else if (this.activity instanceof KLineActivity) {
			KLineActivity kLineActivity = (KLineActivity) this.activity;
			BoardList kLineData = kLineActivity.getBoardList();
			// On the K-line screen only the newest bar is touched, and only when its index equals
			// the date read from offset 2. Field 0 has no bar counterpart and is ignored.
			if (kLineData != null && kLineData.name.equals(code) && kLineData.entries.size() > 0) {
				PriceRange bar = (PriceRange) kLineData.entries.get(kLineData.entries.size() - 1);
				// only the latest bar of the same date is updated
				if (bar.index == date) {
					switch (field) {
						case 1:
							bar.open = value;
							break;
						case 2:
							bar.high = value;
							break;
						case 3:
							bar.low = value;
							break;
						case 4:
							bar.close = value;
							break;
						case 5:
							bar.volume = value;
							break;
						case 6:
							bar.turnover = value;
							break;
						default:
							break;
					}
					kLineActivity.setBoardList(kLineData);
				}
			}
		}
	}

	// Passes the 40 queue entries and the flag at offset 19 to the teletext screen
	private void applyQueueUpdate(byte[] data) {
		// Layout of push 11018: a flag byte at 19 and 40 two-byte values from 20 to 99. The flag
		// reaches the screen as a boolean that is true only for 1.
		if (this.activity instanceof TeletextActivity) {
			TeletextActivity teletext = (TeletextActivity) this.activity;
			byte flag = (byte) NumberUtils.readSignedIntLittleEndian(data, 19, 1);
			int[] queue = new int[40];
			for (int i = 0; i < queue.length; i++) {
				queue[i] = NumberUtils.readSignedIntLittleEndian(data, i * 2 + 20, 2);
			}
			teletext.onTickData(queue, flag == 1);
		}
	}

	// Reads two lists of 40 ids followed by 80 length-prefixed names
	private void handleNameListResponse(byte[] data) {
		// Reply 15050 layout: the status at 48, 40 ids from 52 to 131, 40 more from 132 to 211,
		// then up to 80 length-prefixed names from 212 matched to the ids by position. Names for
		// ids of 0 or below are read but not registered.
		int offset = 212;
		int index = 0;
		// The command number at offset 0 is what ends up stored as requestId.
		int requestId = NumberUtils.readSignedIntLittleEndian(data, 0, 2);
		if (NumberUtils.readSignedIntLittleEndian(data, 48, 4) == 0) {
			int[] firstIds = new int[40];
			int[] secondIds = new int[40];
			for (int i = 0; i < 40; i++) {
				firstIds[i] = NumberUtils.readSignedIntLittleEndian(data, i * 2 + 52, 2);
			}
			for (int i = 0; i < 40; i++) {
				secondIds[i] = NumberUtils.readSignedIntLittleEndian(data, i * 2 + 132, 2);
			}
			CodeFilter registry = CodeFilter.getInstance();
			if (212 < data.length - 1) {
				for (; index < 80; index++) {
					// Each name needs two length bytes first. The loop stops at the first length
					// that is negative or longer than what remains.
					if (offset > data.length - 2) {
						break;
					}
					int length = NumberUtils.readSignedIntLittleEndian(data, offset, 2);
					offset += 2;
					if (length < 0 || length > data.length - offset) {
						break;
					}
					String name = NumberUtils.readCString(data, offset, length, "UTF-8");
					offset += length;
					if (index < 40) {
						if (firstIds[index] > 0) {
							registry.put(Integer.valueOf(firstIds[index]), name);
						}
					} else if (secondIds[index - 40] > 0) {
						registry.put(Integer.valueOf(secondIds[index - 40]), name);
					}
				}
			}
			// A pending response that is not a CodeList is left alone. The old codes are cleared
			// before both id lists are added.
			if (!(this.pendingRequest instanceof CodeList))
				return;
			CodeList codeList = (CodeList) this.pendingRequest;
			// The CodeList is emptied and refilled from both id arrays in order: first the 40 ids
			// at 52, then the 40 at 132.
			codeList.items.clear();
			codeList.addCodes(firstIds);
			codeList.addCodes(secondIds);
			codeList.state = 1;
			codeList.requestId = requestId;
			return;
		}
		// A nonzero status sets state 2, which ends run's wait, and still records the command
		// number.
		this.pendingRequest.state = 2;
		this.pendingRequest.requestId = requestId;
	}

	// Reads a list of ids with their names; the flag at offset 37 selects where they are stored
	private static void handleNameUpdate(byte[] data) {
		// Reply 15052 layout: a flag byte at 37, an id count at 38, 2-byte ids from 40, a 4-byte
		// status after them and then one length-prefixed name per id. Example: 3 ids sit at 40 to
		// 45, the status at 46, and names start at 50.
		int index = 0;
		if (data == null || data.length < 40) {
			return;
		}
		int flag = NumberUtils.readSignedIntLittleEndian(data, 37, 1);
		int total = NumberUtils.readSignedIntLittleEndian(data, 38, 2);
		// The bound ensures the ids and the status fit. For 3 ids, 3 * 2 + 44 = 50 bytes are
		// needed.
		if (total < 0 || total * 2 + 44 > data.length) {
			return;
		}
		int[] ids = new int[total];
		for (int i = 0; i < total; i++) {
			ids[i] = NumberUtils.readSignedIntLittleEndian(data, i * 2 + 40, 2);
		}
		int status = NumberUtils.readSignedIntLittleEndian(data, total * 2 + 40, 4);
		CodeFilter registry = CodeFilter.getInstance();
		if (status == 0) {
			int offset = total * 2 + 40 + 4;
			for (; index < total; index++) {
				if (offset > data.length - 2) {
					break;
				}
				int length = NumberUtils.readSignedIntLittleEndian(data, offset, 2);
				offset += 2;
				if (length < 0 || length > data.length - offset) {
					break;
				}
				String name = NumberUtils.readCString(data, offset, length, "UTF-8");
				offset += length;
				// Flag 1 stores into CodeFilter's secondary table and any other flag uses put.
				// sendCodeList asks CodeFilter.contains before requesting an id again.
				if (flag == 1) {
					registry.putSecondary(Integer.valueOf(ids[index]), name);
				} else {
					registry.put(Integer.valueOf(ids[index]), name);
				}
			}
		}
	}

	/**
	 * Runs the handshake through login() and then sends the 86-byte credential packet for command
	 * 15002. It returns 0 on success, the server's code on refusal, or 1 when there is no reply or
	 * an exception occurs.
	 */
	public int login(final String sPhoneNo, final String sID,
			final String sSigCode) {
		int nResult;
		try {
			nResult = login();
			if (nResult == 0) {
				// Layout: the length at 0, command at 4, a 10-byte client type at 6, 8 bytes at
				// 16, two inverted 20-byte fields at 24 and 44, the language at 64 and a 20-byte
				// field at 66; 66 + 20 = 86. The packet is also kept in MarketConfig.dataBuffer.
				MarketConfig.dataBuffer = new byte[86];
				byte[] lengt = NumberUtils.intToBytes(MarketConfig.dataBuffer.length, 4);
				byte[] cmd = NumberUtils.intToBytes(15002, 2);
				byte[] mobile = NumberUtils.resizeBytes("Mobile".getBytes(), 10);
				byte[] nUserIDA = NumberUtils.pointZeroOneBytes();// 8L;
				byte[] username = (sPhoneNo).getBytes();
				byte[] phoneNo = NumberUtils.invertBytes(NumberUtils.resizeBytes(username, 20));
				byte[] password = NumberUtils.invertBytes(NumberUtils.resizeBytes(sID.getBytes(), 20));
				byte[] sLanguage = NumberUtils.intToBytes(MarketConfig.languageIndex, 2);
				byte[] signCode = NumberUtils.resizeBytes(sSigCode.getBytes(), 20);
				NumberUtils.copyBytesTo(lengt, MarketConfig.dataBuffer, 0);
				NumberUtils.copyBytesTo(cmd, MarketConfig.dataBuffer, 4);
				NumberUtils.copyBytesTo(mobile, MarketConfig.dataBuffer, 6);
				NumberUtils.copyBytesTo(nUserIDA, MarketConfig.dataBuffer, 16);
				NumberUtils.copyBytesTo(phoneNo, MarketConfig.dataBuffer, 24);
				NumberUtils.copyBytesTo(password, MarketConfig.dataBuffer, 44);
				NumberUtils.copyBytesTo(sLanguage, MarketConfig.dataBuffer, 64);
				NumberUtils.copyBytesTo(signCode, MarketConfig.dataBuffer, 66);
				// currentIndex -1 makes dispatch drop pushed packets while the new key is pending.
				// keyBuffer is replaced with a fresh 33-byte array for the reply to fill.
				MarketConfig.currentIndex = -1;
				MarketConfig.keyBuffer = new byte[33];

				byte[] loginResponse = connection.sendAndReceive2(MarketConfig.dataBuffer);
				if (loginResponse != null) {
					// The result code is at 42, and on success the 33-byte session key starts at
					// 46.
					nResult = NumberUtils.readSignedIntLittleEndian(loginResponse, 42, 4);
					if (nResult == 0) {
						NumberUtils.copyBytesFrom(loginResponse, MarketConfig.keyBuffer, 46);
						MarketConfig.currentIndex = 0;
						// The switch to mode 1 follows the key copy, so a refused login leaves the
						// connection in handshake mode 0.
						connection.setMode(1);
					}
				} else
					nResult = 1;
			}
		} catch (final Exception e) {
			MarketConfig.currentIndex = -1;
			Log.w("DataService", "" + e);
			nResult = 1;
		}
		return nResult;
	}

	/**
	 * Uses the same flow as the three-argument login, with command 15059 and a 118-byte packet
	 * that adds the device id at 86, which leaves it up to 32 bytes.
	 */
	public int login(final String sPhoneNo, final String sID,
					 final String sDeviceId, final String sSigCode) {
		int nResult = 1;
		try {
			nResult = login();
			if (nResult == 0) {
				MarketConfig.dataBuffer = new byte[118];
				byte[] lengt = NumberUtils.intToBytes(MarketConfig.dataBuffer.length, 4);
				byte[] cmd = NumberUtils.intToBytes(API_CLIENT, 2);
				byte[] mobile = NumberUtils.resizeBytes("Mobile".getBytes(), 10);
				byte[] nUserIDA = NumberUtils.pointZeroOneBytes();// 8L;
				byte[] username = (sPhoneNo).getBytes();
				byte[] phoneNo = NumberUtils.invertBytes(NumberUtils.resizeBytes(username, 20));
				byte[] password = NumberUtils.invertBytes(NumberUtils.resizeBytes(sID.getBytes(), 20));
				byte[] sUserUniqueId = sDeviceId.getBytes();
				byte[] sLanguage = NumberUtils.intToBytes(MarketConfig.languageIndex, 2);
				byte[] signCode = NumberUtils.resizeBytes(sSigCode.getBytes(), 20);
				NumberUtils.copyBytesTo(lengt, MarketConfig.dataBuffer, 0);
				NumberUtils.copyBytesTo(cmd, MarketConfig.dataBuffer, 4);
				NumberUtils.copyBytesTo(mobile, MarketConfig.dataBuffer, 6);
				NumberUtils.copyBytesTo(nUserIDA, MarketConfig.dataBuffer, 16);
				NumberUtils.copyBytesTo(phoneNo, MarketConfig.dataBuffer, 24);
				NumberUtils.copyBytesTo(password, MarketConfig.dataBuffer, 44);
				NumberUtils.copyBytesTo(sLanguage, MarketConfig.dataBuffer, 64);
				NumberUtils.copyBytesTo(signCode, MarketConfig.dataBuffer, 66);
				NumberUtils.copyBytesTo(sUserUniqueId, MarketConfig.dataBuffer, 86);
				MarketConfig.currentIndex = -1;
				MarketConfig.keyBuffer = new byte[33];
				byte[] loginResponse = connection.sendAndReceive2(MarketConfig.dataBuffer);
				if (loginResponse != null) {
					nResult = NumberUtils.readSignedIntLittleEndian(loginResponse, 42, 4);
					if (nResult == 0) {
						NumberUtils.copyBytesFrom(loginResponse, MarketConfig.keyBuffer, 46);
						MarketConfig.currentIndex = 0;
						connection.setMode(1);
					}
				} else
					nResult = 1;
			}
		} catch (final Exception e) {
			Log.w("DataService", "" + e);
			nResult = 1;
		}
		return nResult;
	}

	/**
	 * Runs the handshake and sends a caller-built credential packet unchanged. It returns 1 for a
	 * null or empty packet or on any exception, and otherwise the result code, resetting
	 * currentIndex to -1 on refusal.
	 */
	public int login(final byte[] param) {
		if (param != null && param.length > 0) {
			try {
				int nResult = login();
				if (nResult == 0) {
					MarketConfig.currentIndex = -1;
					MarketConfig.keyBuffer = new byte[33];
					byte[] loginResponse = connection.sendAndReceive2(param);
					if (loginResponse != null) {
						nResult = NumberUtils.readSignedIntLittleEndian(loginResponse, 42, 4);
						if (nResult == 0) {
							NumberUtils.copyBytesFrom(loginResponse, MarketConfig.keyBuffer, 46);
							MarketConfig.currentIndex = 0;
							connection.setMode(1);
						} else
							MarketConfig.currentIndex = -1;
					} else
						nResult = 1;
				}
				return nResult;
			} catch (final Exception e) {
				MarketConfig.currentIndex = -1;
				Log.e("DataService", "" + e);
				e.printStackTrace();
			}
		}
		return 1;
	}

	/**
	 * 构造Request.
	 *
	 * @param strCode
	 *            : 代码
	 */
	public ExtendedResult buildStockRequest(String strCode,
			final String account) {
		// A code of any length other than six becomes an index code. Example: "1" is padded to
		// "00001" and prefixed to "E00001".
		if (strCode.length() != SHARCODE_LEN) {
			final int len = INDEXCODE_LEN - strCode.length();
			for (int i = 0; i < len; i++)
				strCode = "0" + strCode;
			strCode = "E" + strCode;
		}
		// The 21-byte packet holds the length, command 10006, a 4-byte 11 at 6, a 4-byte 1 at 10
		// and the 7-byte code at 14. It carries no session key and goes over the separate socket
		// of login(String, String, byte[], int) with recv_flag 0, so the reply is parsed into a
		// QuoteSnapshot.
		final byte[] length = NumberUtils.intToBytes(21, 4);
		final byte[] cmd = NumberUtils.intToBytes(10006, 2);
		final byte[] group = NumberUtils.intToBytes(11, 4);
		final byte[] opt = NumberUtils.intToBytes(1, 4);
		final byte[] code = NumberUtils.resizeBytes(strCode.getBytes(), 7);
		final byte[] xx = new byte[21];
		NumberUtils.copyBytesTo(length, xx, 0);
		NumberUtils.copyBytesTo(cmd, xx, 4);
		NumberUtils.copyBytesTo(group, xx, 6);
		NumberUtils.copyBytesTo(opt, xx, 10);
		NumberUtils.copyBytesTo(code, xx, 14);
		return login(account, "123456", xx, 0);		
	}


	
	/**
	 * Opens its own short-lived socket to the server chosen by MarketConfig.selectedPosition and
	 * performs a 64-byte logon. It then sends the device-info packet in buffer followed by
	 * requestData, and returns an ExtendedResult whose resultCode is the logon result, or -1 when
	 * the exchange fails.
	 */
	public final ExtendedResult login(String wifi, String QCID, byte[] requestData,
			int recv_flag) {
		int tmpPort = 10001;
		
		// The port number written into the header depends on whether wifi contains a fixed marker.
		// The socket itself connects to the port in the server-list entry.
		if (wifi.indexOf("GTJ") != -1){
			tmpPort = 32006;
		}else{
			tmpPort = 10001;
		}
		
		Socket socket = null;
		
		ExtendedResult localLoginResult1 = new ExtendedResult();
		localLoginResult1.resultCode = -1;

		InputStream in = null;
		OutputStream out = null;
		
		try {

			
			// Layout: the length 64 at 0, the port at 4, a 10-byte system name at 6, 8 bytes at
			// 16, wifi at 24 and QCID at 44, each of the last two 20 bytes.
			byte[] buf = new byte[64];
			byte[] lengthBuff = NumberUtils.intToBytes(64, 4); // 电文长度
			byte[] nPort = NumberUtils.intToBytes(tmpPort, 2); // 端口號
			byte[] sysTID = NumberUtils.resizeBytes("Trading".getBytes(), 10); // Trading
			byte[] nPackID = NumberUtils.pointZeroOneBytes();
			byte[] dataArray = NumberUtils.resizeBytes(wifi.getBytes(), 20); // wifi

			byte[] userArray = NumberUtils.resizeBytes(QCID.getBytes(), 20); // 帳戶號碼

			NumberUtils.copyBytesTo(lengthBuff, buf, 0);
			NumberUtils.copyBytesTo(nPort, buf, 4);
			NumberUtils.copyBytesTo(sysTID, buf, 6);
			NumberUtils.copyBytesTo(nPackID, buf, 16);
			NumberUtils.copyBytesTo(dataArray, buf, 24);
			NumberUtils.copyBytesTo(userArray, buf, 44);
			
			int selectPosition = MarketConfig.selectedPosition;
			Category category = (Category)MarketConfig.serverList.get(selectPosition);
			
			// Category.code and Category.level serve as host and port for the connection.
			socket = new Socket(category.code, category.level);
					
			if (socket.isConnected()) {
				out = socket.getOutputStream();
				out.write(buf);
				out.flush();

				in = socket.getInputStream();
				byte[] bLenBuf = new byte[4];
				// Packets are framed by a 4-byte little-endian length that counts itself, so
				// nPkgLen - 4 bytes follow. DataInputStream adds no buffering, so wrapping the
				// stream again for each read loses no bytes.
				new DataInputStream(in).readFully(bLenBuf);
				int nPkgLen = NumberUtils.readSignedIntLittleEndian(bLenBuf, 0, bLenBuf.length);

				byte[] bFirstPkg = null;
				
				if (nPkgLen > 4) {
					bFirstPkg = new byte[nPkgLen - 4];

					new DataInputStream(in).readFully(bFirstPkg);
				}
					
				if (bFirstPkg != null) {
					int nFuncNo = NumberUtils.readSignedIntLittleEndian(bFirstPkg, 0, 2);

					// If the first packet is command 32002, the logon reply is expected in the
					// next packet as command 10002, with its result at offset 2. Any other command
					// or an empty second packet returns -1.
					if (nFuncNo == 32002)
					{
						bLenBuf = new byte[4];
						
						new DataInputStream(in).readFully(bLenBuf);
						nPkgLen = NumberUtils.readSignedIntLittleEndian(bLenBuf, 0, bLenBuf.length);
						
						if( nPkgLen > 4 )
						{
							bFirstPkg = new byte[nPkgLen-4];
						
							new DataInputStream(in).readFully(bFirstPkg);
							nFuncNo = NumberUtils.readSignedIntLittleEndian(bFirstPkg, 0, 2);

							if(nFuncNo==10002)
							{
								int nLogonflag = NumberUtils.readSignedIntLittleEndian(bFirstPkg, 2, 4);
								localLoginResult1.resultCode = nLogonflag;
							}
							else
							{
								localLoginResult1.resultCode =-1;
								return localLoginResult1;
							}
						}
						else
						{
							localLoginResult1.resultCode = -1;
							return localLoginResult1;
						}
					}
					else
					{
						//首筆通訊為登入驗證電文回復
						ExtendedResult localLoginResult2 = localLoginResult1;
						int nLogonflag = NumberUtils.readSignedIntLittleEndian(bFirstPkg, 2, 4);
				    	localLoginResult2.resultCode = nLogonflag;
					}

					if (localLoginResult1.resultCode == 0) {
						// buffer holds the packet last built by sendDeviceInfo. If none was built,
						// the write throws, the exception is logged, and the logon result is
						// returned.
						out.write(this.buffer);
						out.flush();

						out.write(requestData);
						out.flush();

						bLenBuf = new byte[4];
						new DataInputStream(in).readFully(bLenBuf);
						nPkgLen = NumberUtils.readSignedIntLittleEndian(bLenBuf, 0, bLenBuf.length);

						if (nPkgLen > 4) {
							bFirstPkg = new byte[nPkgLen - 4];

							new DataInputStream(in).readFully(bFirstPkg);
						
							in.available();

							// recv_flag 1 returns only the 4-byte total at offset 28 of the reply.
							// recv_flag 0 parses the fixed quote layout. Other values fall through
							// and return the logon result.
							switch (recv_flag) {
								case 1:
									int nDataLen = NumberUtils.readSignedIntLittleEndian(bFirstPkg, 28, 4);
									ExtendedResult totalLoginResult = new ExtendedResult();
									totalLoginResult.total = nDataLen;
									totalLoginResult.resultCode = localLoginResult1.resultCode;

									return totalLoginResult;

								case 0:
									int i_NoCode = NumberUtils.readSignedIntLittleEndian(bFirstPkg, 6, 4);
									int i_NoDataIndic = NumberUtils.readSignedIntLittleEndian(bFirstPkg, 10, 4);
									float f_NowPri = NumberUtils.readFloatLittleEndian(bFirstPkg, 57);
									float f_Qty = NumberUtils.readFloatLittleEndian(bFirstPkg, 61);
									float f_TotQty = NumberUtils.readFloatLittleEndian(bFirstPkg, 65);
									float f_BuyPri = NumberUtils.readFloatLittleEndian(bFirstPkg, 69);
									float f_TotPri = NumberUtils.readFloatLittleEndian(bFirstPkg, 73);
									float f_SellPri = NumberUtils.readFloatLittleEndian(bFirstPkg, 77);
									float f_UpPri = NumberUtils.readFloatLittleEndian(bFirstPkg, 81);
									float f_TUpDnPerc = (f_TotPri - f_NowPri) / f_NowPri * 100;
									float f_DownPri = NumberUtils.readFloatLittleEndian(bFirstPkg, 85);
									
									float f_YDiffTgl = NumberUtils.readFloatLittleEndian(bFirstPkg, 89);
									float f_YUpDnPerc = NumberUtils.readFloatLittleEndian(bFirstPkg, 93);
									float f_LastCls = NumberUtils.readFloatLittleEndian(bFirstPkg, 97);
									
									float f_NeutPri = NumberUtils.readFloatLittleEndian(bFirstPkg, 101);
									
									float f_Vol = NumberUtils.readFloatLittleEndian(bFirstPkg, 105);
									float f_Spd = NumberUtils.readFloatLittleEndian(bFirstPkg, 109);
									float f_YTdDiff = NumberUtils.readFloatLittleEndian(bFirstPkg, 113);
									float f_YHPri = NumberUtils.readFloatLittleEndian(bFirstPkg, 117);
									float f_YLPri = NumberUtils.readFloatLittleEndian(bFirstPkg, 121);
									float f_BuyUpD = NumberUtils.readFloatLittleEndian(bFirstPkg, 125);
									float f_SellUpD = NumberUtils.readFloatLittleEndian(bFirstPkg, 129);
									float f_BuyDwD = NumberUtils.readFloatLittleEndian(bFirstPkg, 133);
									float f_SellDwD = NumberUtils.readFloatLittleEndian(bFirstPkg, 137);
									float f_AspLstPre = NumberUtils.readFloatLittleEndian(bFirstPkg, 141);
									float f_AspMQPri = NumberUtils.readFloatLittleEndian(bFirstPkg, 145);
									float f_AspMCPri = NumberUtils.readFloatLittleEndian(bFirstPkg, 149);
									float f_AspBestPre = NumberUtils.readFloatLittleEndian(bFirstPkg, 153);
									float f_AspM2LsP = NumberUtils.readFloatLittleEndian(bFirstPkg, 157);
									float f_AspM2HiP = NumberUtils.readFloatLittleEndian(bFirstPkg, 161);
									float f_AMBidLS = NumberUtils.readFloatLittleEndian(bFirstPkg, 165);
									float f_AMAskHS = NumberUtils.readFloatLittleEndian(bFirstPkg, 169);
									float f_AMBidLS2 = NumberUtils.readFloatLittleEndian(bFirstPkg, 173);
									float f_AMAskHS2 = NumberUtils.readFloatLittleEndian(bFirstPkg, 177);
									float f_AMBidLS3 = NumberUtils.readFloatLittleEndian(bFirstPkg, 181);
									float f_AMAskHS3 = NumberUtils.readFloatLittleEndian(bFirstPkg, 185);
									float f_AMBidLS4 = NumberUtils.readFloatLittleEndian(bFirstPkg, 189);
									float f_AMAskHS4 = NumberUtils.readFloatLittleEndian(bFirstPkg, 193);
									float f_AMBidLS5 = NumberUtils.readFloatLittleEndian(bFirstPkg, 197);
									float f_AMAskHS5 = NumberUtils.readFloatLittleEndian(bFirstPkg, 201);
									float f_ASpdRD = NumberUtils.readFloatLittleEndian(bFirstPkg, 205);
									float f_ASpdLD = NumberUtils.readFloatLittleEndian(bFirstPkg, 209);
									float f_AMidLRD = NumberUtils.readFloatLittleEndian(bFirstPkg, 213);
									float f_AMidLRS = NumberUtils.readFloatLittleEndian(bFirstPkg, 217);
									float f_AFRes = NumberUtils.readFloatLittleEndian(bFirstPkg, 221);
									float f_ASRes = NumberUtils.readFloatLittleEndian(bFirstPkg, 225);
									float f_AVCCV = NumberUtils.readFloatLittleEndian(bFirstPkg, 229);
									float f_ALSst = NumberUtils.readFloatLittleEndian(bFirstPkg, 233);
									float f_ALSRD = NumberUtils.readFloatLittleEndian(bFirstPkg, 237);
									float f_AYUCV = NumberUtils.readFloatLittleEndian(bFirstPkg, 241);

									// These twenty values are multiplied by 100 before they are
									// stored on the snapshot; the other floats are stored as read.
									f_BuyUpD = f_BuyUpD * 100;
									f_SellUpD = f_SellUpD * 100;
									f_BuyDwD = f_BuyDwD * 100;
									f_SellDwD = f_SellDwD * 100;
									f_AspLstPre = f_AspLstPre * 100;
									f_AspMQPri = f_AspMQPri * 100;
									f_AspMCPri = f_AspMCPri * 100;
									f_AspBestPre = f_AspBestPre * 100;
									f_AspM2LsP = f_AspM2LsP * 100;
									f_AspM2HiP = f_AspM2HiP * 100;

									f_ASpdRD = f_ASpdRD * 100;
									f_ASpdLD = f_ASpdLD * 100;
									f_AMidLRD = f_AMidLRD * 100;
									f_AMidLRS = f_AMidLRS * 100;
									f_AFRes = f_AFRes * 100;
									f_ASRes = f_ASRes * 100;
									f_AVCCV = f_AVCCV * 100;
									f_ALSst = f_ALSst * 100;
									f_ALSRD = f_ALSRD * 100;
									f_AYUCV = f_AYUCV * 100;
									
									ExtendedResult localLoginResult3 = new ExtendedResult();
									
									QuoteSnapshot localQuoteSnapshot = new QuoteSnapshot();
									localQuoteSnapshot.noCode = i_NoCode;
									localQuoteSnapshot.noDataIndic = i_NoDataIndic;
									localQuoteSnapshot.normalPrice = f_NowPri;
									localQuoteSnapshot.qty = f_Qty;
									localQuoteSnapshot.sumNumber = f_TotQty;
									localQuoteSnapshot.buyPrice1 = f_BuyPri;
									localQuoteSnapshot.sumPrice = f_TotPri;
									localQuoteSnapshot.sellPrice1 = f_SellPri;
									localQuoteSnapshot.upPri = f_UpPri;

									localQuoteSnapshot.downPri = f_DownPri;
									localQuoteSnapshot.yDiffTgl = f_YDiffTgl;
									localQuoteSnapshot.yUpDnPerc = f_YUpDnPerc;
									localQuoteSnapshot.close = f_LastCls;
									localQuoteSnapshot.neutPri = f_NeutPri;
									localQuoteSnapshot.vol = f_Vol;
									localQuoteSnapshot.spd = f_Spd;
									localQuoteSnapshot.yTdDiff = f_YTdDiff;
									localQuoteSnapshot.high = f_YHPri;
									localQuoteSnapshot.low = f_YLPri;

									localQuoteSnapshot.buyUpD = f_BuyUpD;
									localQuoteSnapshot.sellUpD = f_SellUpD;
									localQuoteSnapshot.buyDwD = f_BuyDwD;
									localQuoteSnapshot.sellDwD = f_SellDwD;
									localQuoteSnapshot.aspLstPre = f_AspLstPre;
									localQuoteSnapshot.aspMQPri = f_AspMQPri;
									localQuoteSnapshot.aspMCPri = f_AspMCPri;
									localQuoteSnapshot.aspBestPre = f_AspBestPre;
									localQuoteSnapshot.aspM2LsP = f_AspM2LsP;
									localQuoteSnapshot.aspM2HiP = f_AspM2HiP;

									localQuoteSnapshot.amBidLS = f_AMBidLS;
									localQuoteSnapshot.amAskHS = f_AMAskHS;
									localQuoteSnapshot.amBidLS2 = f_AMBidLS2;
									localQuoteSnapshot.amAskHS2 = f_AMAskHS2;
									localQuoteSnapshot.amBidLS3 = f_AMBidLS3;
									localQuoteSnapshot.amAskHS3 = f_AMAskHS3;
									localQuoteSnapshot.amBidLS4 = f_AMBidLS4;
									localQuoteSnapshot.amAskHS4 = f_AMAskHS4;
									localQuoteSnapshot.amBidLS5 = f_AMBidLS5;
									localQuoteSnapshot.amAskHS5 = f_AMAskHS5;

									localQuoteSnapshot.aSpdRD = f_ASpdRD;
									localQuoteSnapshot.aSpdLD = f_ASpdLD;
									localQuoteSnapshot.aMidLRD = f_AMidLRD;
									localQuoteSnapshot.aMidLRS = f_AMidLRS;
									localQuoteSnapshot.aFRes = f_AFRes;
									localQuoteSnapshot.aSRes = f_ASRes;
									localQuoteSnapshot.aVCCV = f_AVCCV;
									localQuoteSnapshot.aLSst = f_ALSst;
									localQuoteSnapshot.aLSRD = f_ALSRD;
									localQuoteSnapshot.aYUCV = f_AYUCV;

									localLoginResult3.resultCode = 1;
									localLoginResult3.payload = localQuoteSnapshot;
									localLoginResult3.resultCode = localLoginResult1.resultCode;
									
									//电文成功，返回数据
					   				return localLoginResult3;
								default:
									break;
							}
						}
					}
				}
			}

		} catch (Exception localException
		) {
			Log.e("DataService", "" + localException);
		} finally {
			// The finally block closes the output stream, the input stream and the socket on every
			// path, including the early returns above.
			try {
	            if (out != null){
	                out.close();
	            }
	            if (in != null){
	                in.close();
	            }
	            if (socket != null) {
	                socket.close();
	            }
	        } catch (Exception localExceptionClose) {
	            Log.e(getClass().getName() + "exec method error ! ", "" + localExceptionClose);
	        }
		}
		
		//返回登入结果
		return localLoginResult1;
	}
	
	/**
	 * Queues the 40-byte command 30009 carrying MarketConfig.serverName. Replies 30010 are parsed
	 * by parseServices into MarketConfig.statusCodes.
	 */
	public final void sendLoginId() {
		byte[] bLengthBuff = NumberUtils.intToBytes(40, 4); // 电文长度
		byte[] bLoginType = NumberUtils.intToBytes(30009, 2); // 權限類別
		byte[] bKeyBuff = MarketConfig.keyBuffer; // Key值
		byte[] bLoginId = NumberUtils.resizeBytes(MarketConfig.serverName.getBytes(), 30); // 帳戶號碼
		byte[] bBuff = new byte[40];

		System.out.println("##########################   GlobalUtil.loginId   " + MarketConfig.serverName );
		
		NumberUtils.copyBytesTo(bLengthBuff, bBuff, 0);
		NumberUtils.copyBytesTo(bLoginType, bBuff, 4);
		NumberUtils.copyBytesTo(bKeyBuff, bBuff, 6);
		// The 30-byte name written at 10 overlaps the key written at 6. Only the first four key
		// bytes remain, at 6 to 9, and the name fills 10 to 39.
		NumberUtils.copyBytesTo(bLoginId, bBuff, 10);

		// Nothing is queued while MarketConfig.isRunning is set or the socket is down, and no
		// pending request is recorded for this command.
		if (!MarketConfig.isRunning) {
			if (connection != null && connection.isConnected()) {
				System.out.println("##########################    getServicePkg");
				System.out.println("##########################    " + bBuff.length);
				connection.enqueue(bBuff);
			}
		}
	}

	public final void setHandler(Handler val) {
		this.handler = val;
	}

	/**
	 * Queues command 15012 for an intraday chart page. dispatch handles 15013 with parseTrend,
	 * which fills this SearchPage because it becomes pendingRequest.
	 */
	public final void sendQuery(SearchPage query) {
		byte[] lengthBuff = NumberUtils.intToBytes(56, 4); // 电文长度
		byte[] funcNo = NumberUtils.intToBytes(15012, 2); // 电文选择
		// The 33-byte session key occupies 6 to 38, so the payload starts at 6 + 33 = 39.
		byte[] keyBuff = MarketConfig.keyBuffer; // Key值
		byte[] queryBuff = NumberUtils.resizeBytes(query.title.getBytes(), 11); // 搜索内容
		byte[] indexBuff = NumberUtils.intToBytes(query.size, 2); // 起始偏移
		byte[] maxBuff = NumberUtils.intToBytes(query.count, 2); // 资料总笔数
		byte[] countBuff = NumberUtils.intToBytes(query.pageSize, 2); // 请求数量

		byte[] buff = new byte[56];

		NumberUtils.copyBytesTo(lengthBuff, buff, 0); // 电文长度
		NumberUtils.copyBytesTo(funcNo, buff, 4); // 电文功能
		NumberUtils.copyBytesTo(keyBuff, buff, 6); // Key值
		NumberUtils.copyBytesTo(queryBuff, buff, 39); // 搜索内容
		NumberUtils.copyBytesTo(indexBuff, buff, 50); // 起始索引
		NumberUtils.copyBytesTo(maxBuff, buff, 52); // 资料总笔数
		NumberUtils.copyBytesTo(countBuff, buff, 54); // 请求数量

		if (!MarketConfig.isRunning) {
			// pendingRequest is set even when the socket is down. run then waits until its limit
			// unless something else changes the state.
			this.pendingRequest = query;
			if (connection != null && connection.isConnected()) {
				connection.enqueue(buff);
			}
		}
	}

	/**
	 * Queues command 15069 for a ChartSeries. handleDetailPacket fills it from reply 15070 or
	 * 15011. The series is stamped with the current language before its fields are encoded.
	 */
	public final void sendNotify(ChartSeries series) {
		series.language = MarketConfig.languageIndex;

		byte[] lengthBuff = NumberUtils.intToBytes(54, 4); // 电文长度
		byte[] funcNo = NumberUtils.intToBytes(15069, 2); // 电文选择
		byte[] keyBuff = MarketConfig.keyBuffer; // Key值
		byte[] symBuff = NumberUtils.resizeBytes(series.name.getBytes(), 11); // 代码
		byte[] maxBuff = NumberUtils.intToBytes(series.seriesIndex, 2); // 第幾序列
		byte[] languageBuff = NumberUtils.intToBytes(series.language, 2); // 語言

		byte[] buff = new byte[54];

		NumberUtils.copyBytesTo(lengthBuff, buff, 0); // 电文长度
		NumberUtils.copyBytesTo(funcNo, buff, 4); // 电文功能
		NumberUtils.copyBytesTo(keyBuff, buff, 6); // Key值
		NumberUtils.copyBytesTo(symBuff, buff, 39); // 代码
		NumberUtils.copyBytesTo(maxBuff, buff, 50); // 第幾序列
		NumberUtils.copyBytesTo(languageBuff, buff, 52); // 語言

		if (!MarketConfig.isRunning) {
			this.pendingRequest = series;
			if (connection != null && connection.isConnected()) {
				connection.enqueue(buff);
			}
		}
	}

	/**
	 * Requests names only for ids in list that are positive and not yet in CodeFilter. Replies
	 * arrive as 15052 and are stored by handleNameUpdate without touching pendingRequest. Nothing
	 * is sent when no id needs a name.
	 */
	public final void sendCodeList(CodeList list) {
		CodeList localCodeList = new CodeList();
		for (int index=0;index < list.items.size(); index++){
			int code = ((SymbolId)list.items.get(index)).id;
			boolean isInclude = CodeFilter.getInstance().contains(code);
			if ((code>0) && (!isInclude)){
				localCodeList.items.add((SymbolId)list.items.get(index));
			}
		}
		int nLenth = localCodeList.items.size();
		if (nLenth > 0) {
			// The packet is 44 header bytes plus 2 per id. Example: 3 ids give 50 bytes, with ids
			// at 44, 46 and 48.
			byte[] sendBuf = new byte[2 * nLenth + 44];
			byte[] LenBuf = NumberUtils.intToBytes(sendBuf.length, 4);

			NumberUtils.copyBytesTo(LenBuf, sendBuf, 0);

			byte[] fensTag = NumberUtils.intToBytes(15051, 2);

			NumberUtils.copyBytesTo(fensTag, sendBuf, 4);

			NumberUtils.copyBytesTo(MarketConfig.keyBuffer, sendBuf, 6);

			// Language 0 is sent as 1, and other indexes pass through unchanged.
			int nLanguage = MarketConfig.languageIndex == 0?1:MarketConfig.languageIndex;			
			
			byte tmpLanguage[] = NumberUtils.intToBytes(nLanguage, 2);
			NumberUtils.copyBytesTo(tmpLanguage, sendBuf, 39);
			
			byte[] nChipSeries = NumberUtils.intToBytes(0, 1);
			NumberUtils.copyBytesTo(nChipSeries, sendBuf, 41);

			byte[] tmpBuf = NumberUtils.intToBytes(nLenth, 2);

			NumberUtils.copyBytesTo(tmpBuf, sendBuf, 42);

			for (int i = 0; i < nLenth; i++) {
				// Each id is written into a 2-byte slot.
				tmpBuf = NumberUtils.intToBytes(
						((SymbolId) localCodeList.items
								.get(i)).id, 2);

				NumberUtils.copyBytesTo(tmpBuf, sendBuf, 2 * i + 44);
			}

			if (this.connection != null && this.connection.isConnected()) {
				this.connection.enqueue(sendBuf);
			}
		}
	}

	/**
	 * Queues command 15014 for a BoardList page: the name at 39, offset at 50, count at 52 and
	 * pageSize at 54. parseTickList fills the list from reply 15015.
	 */
	public final void sendReport(BoardList boardList) {
		byte[] sendBuf = new byte[56];

		byte[] LenBuf = NumberUtils.intToBytes(56, 4);

		NumberUtils.copyBytesTo(LenBuf, sendBuf, 0);

		byte[] tmpSymbol = NumberUtils.intToBytes(15014, 2);

		NumberUtils.copyBytesTo(tmpSymbol, sendBuf, 4);

		NumberUtils.copyBytesTo(MarketConfig.keyBuffer, sendBuf, 6);

		byte[] sendBuf1 = NumberUtils.resizeBytes(boardList.name.getBytes(), 11);

		NumberUtils.copyBytesTo(sendBuf1, sendBuf, 39);

		int startIndex = boardList.offset;

		byte[] tmpC = NumberUtils.intToBytes(startIndex, 2);
		NumberUtils.copyBytesTo(tmpC, sendBuf, 50);
		int orderBy = boardList.count;

		byte[] orderByBuf = NumberUtils.intToBytes(orderBy, 2);
		NumberUtils.copyBytesTo(orderByBuf, sendBuf, 52);

		int count = boardList.pageSize;

		byte[] tmpB = NumberUtils.intToBytes(count, 2);
		NumberUtils.copyBytesTo(tmpB, sendBuf, 54);

		if (!MarketConfig.isRunning) {
			pendingRequest = boardList;
			if (this.connection != null && this.connection.isConnected()) {
				this.connection.enqueue(sendBuf);
			}
		}
	}

	/**
	 * Queues command 15033 with one 11-byte code slot per entry, so 11 * count + 43 bytes in all.
	 * Example: 2 codes give 65 bytes, with codes at 43 and 54. parseStockList uses the same count
	 * to find the status in reply 15034.
	 */
	public final void sendBatchRequest(CodeList2 codeList) {
		int length = 11 * codeList.count + 43;

		// pageSize is reused to carry the language index, which the packet sends at 39.
		codeList.pageSize = MarketConfig.languageIndex;

		byte[] sendBuf = new byte[length];

		byte[] LenBuf = NumberUtils.intToBytes(length, 4);

		NumberUtils.copyBytesTo(LenBuf, sendBuf, 0);

		byte[] tmpSymbol = NumberUtils.intToBytes(15033, 2);

		NumberUtils.copyBytesTo(tmpSymbol, sendBuf, 4);

		NumberUtils.copyBytesTo(MarketConfig.keyBuffer, sendBuf, 6);

		byte[] languageBuf = NumberUtils.intToBytes(codeList.pageSize, 2);
		NumberUtils.copyBytesTo(languageBuf, sendBuf, 39);

		byte[] countBuf = NumberUtils.intToBytes(codeList.count, 2);
		NumberUtils.copyBytesTo(countBuf, sendBuf, 41);

		for (int i = 0; i < codeList.count; i++) {
			byte[] tmpCode = NumberUtils
					.resizeBytes(codeList.codes[i].getBytes(), 11);
			NumberUtils.copyBytesTo(tmpCode, sendBuf, 11 * i + 43);
		}

		if (MarketConfig.isRunning) {
			return;
		}

		pendingRequest = codeList;
		if (this.connection != null && this.connection.isConnected()) {
			this.connection.enqueue(sendBuf);
		}
	}

    /** Whether {@code data} holds {@code length} bytes starting at {@code offset}. */
    private static boolean hasBytes(byte[] data, int offset, int length) {
        // Comparing against data.length - length avoids computing offset + length, which could
        // overflow for a huge length taken from a packet. Example: for 60 bytes, offset 53 with
        // length 7 passes and length 8 fails.
        return offset >= 0 && length >= 0 && offset <= data.length - length;
    }

    /** Routes an incoming packet by its protocol number and pushes the update to the open screen. */
    public final void dispatch(byte[] data) {
        // value ends up 33 when the session key has the expected size. In the response switch it
        // is reused to hold status codes.
        int value;
        this.lastUpdate = System.currentTimeMillis();
        if (data == null || data.length < 2) {
            return;
        }
        
        int cmd = NumberUtils.readSignedIntLittleEndian(data, 0, 2);
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>  protocal:"+cmd);
        // 服务器状态Begin
        if (cmd == 30004) {
        	// Server status push 30004 is handled before the login gate. When its 30-byte name
        	// matches MarketConfig.serverName and the status at 52 is 0 or 1, ActivityStats
        	// receives it and nothing else runs. Other 30004 packets continue to the checks below.
        	String servername = NumberUtils.readCString(data, 2, 30, "UTF-8");
        	String serverip = NumberUtils.readCString(data, 32, 20, "UTF-8");
        	int servestatus= NumberUtils.readSignedIntLittleEndian(data, 52, 4);
        	if(servername.equals(MarketConfig.serverName) ) {
        		if (servestatus == 0 || servestatus == 1) {
        			ActivityStats as =  ActivityStats.getInstance(null);
        			as.setState(servestatus);
        			as.sendEmptyMessage(0);
        			return;
        		}
        	}
        }

        
        // 服务器状态End
        if (MarketConfig.currentIndex != 0)
        	return;
        // Pushed updates are applied only after a login has set currentIndex to 0 and while a
        // current activity exists. activity is refreshed from BaseActivity on each such packet.
        if (BaseActivity.getCurrentActivity() != null) {
        this.activity = BaseActivity.getCurrentActivity();
        switch (cmd) {
        default: {
        	break;
        }
        // Depth pushes of five levels (11022) or ten levels (11041).
        case 11022:
        case 11041: {
        	parseQuote(data, cmd);
        	break;
        }
        case 11040: {
            handleTickPacket(data, cmd);
            break;
        }
        case 11021:{
            // 11021 carries a code at 10, floats at 21, 25, 29 and 33 (the second and fourth
            // multiplied by 100) and 2-byte counts at 37 and 39. In order the floats fill
            // buyPrice1, buyVolume1, sellPrice1 and sellVolume1, and the counts fill buyOrder1 and
            // sellOrder1.
            String stockCode = NumberUtils.readCString(data, 10, 11, "UTF-8");
            float lastPrice = NumberUtils.readFloatLittleEndian(data, 21);
            float percentChg = NumberUtils.readFloatLittleEndian(data, 25) * 100.0f;
            float chg = NumberUtils.readFloatLittleEndian(data, 29);
            float volume = NumberUtils.readFloatLittleEndian(data, 33) * 100.0f;
            int buyCount = NumberUtils.readSignedIntLittleEndian(data, 37, 2);
            int aGPanKouId = NumberUtils.readSignedIntLittleEndian(data, 39, 2);
            if (this.activity instanceof TeletextActivity) {
				TeletextActivity teletextActivity = (TeletextActivity) this.activity;
				ExtendedResult extendedResult = teletextActivity.getStockPrice();
				if (extendedResult != null
						&& extendedResult.name.equals(stockCode)
						&& (extendedResult.offset == 15007 || extendedResult.offset == 15064)) {
					final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
					quoteSnapshot.buyPrice1 = lastPrice;
					quoteSnapshot.buyVolume1 = percentChg;
					quoteSnapshot.buyOrder1 = buyCount;
					quoteSnapshot.sellPrice1 = chg;
					quoteSnapshot.sellVolume1 = volume;
					quoteSnapshot.sellOrder1 = aGPanKouId;
					extendedResult.payload = quoteSnapshot;
					teletextActivity.setStockPrice(extendedResult);
				}
			}
			if (this.activity instanceof PriceDetail) {
				PriceDetail priceDetailActivity = (PriceDetail) this.activity;
				ExtendedResult extendedResult = priceDetailActivity
						.getStockPrice();
				if (extendedResult != null
						&& extendedResult.name.equals(stockCode)
						&& (extendedResult.offset == 15007 || extendedResult.offset == 15064)) {
					final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
					quoteSnapshot.buyPrice1 = lastPrice;
					quoteSnapshot.buyVolume1 = percentChg;
					quoteSnapshot.buyOrder1 = buyCount;
					quoteSnapshot.sellPrice1 = chg;
					quoteSnapshot.sellVolume1 = volume;
					quoteSnapshot.sellOrder1 = aGPanKouId;
					extendedResult.payload = quoteSnapshot;
					priceDetailActivity.setStockPrice(extendedResult);
				}
				break;
			}
			else if (this.activity instanceof DetailTrend) {
				DetailTrend detailTrendActivity = (DetailTrend) this.activity;
				ExtendedResult extendedResult = detailTrendActivity
						.getStockPrice();
				if (extendedResult != null
						&& extendedResult.name.equals(stockCode)
						&& (extendedResult.offset == 15007 || extendedResult.offset == 15064)) {
					final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
					quoteSnapshot.buyPrice1 = lastPrice;
					quoteSnapshot.buyVolume1 = percentChg;
					quoteSnapshot.buyOrder1 = buyCount;
					quoteSnapshot.sellPrice1 = chg;
					quoteSnapshot.sellVolume1 = volume;
					quoteSnapshot.sellOrder1 = aGPanKouId;
					extendedResult.payload = quoteSnapshot;
					detailTrendActivity.setStockPrice(extendedResult);
				}
				break;
			}
			else {
				try {
					// On order-entry screens with lock-screen mode, only the two level-1 prices
					// reach the pending 15030 or 15064 result, and the Handler is signalled.
					if (!MarketConfig.lockScreenEnabled
							|| ((!Class.forName(MarketConfig.buyClassName).isInstance(
									this.activity) && !Class.forName(MarketConfig.saleClassName)
									.isInstance(this.activity)) && !Class.forName(
									MarketConfig.changeOrderClassName).isInstance(this.activity))
									|| this.pendingRequest == null) {
						break;
					}
					if (this.pendingRequest instanceof ExtendedResult) {
						final ExtendedResult request = (ExtendedResult) this.pendingRequest;
						if (request.name.equals(stockCode)
								&& (request.offset == 15030 || request.offset == 15064)
								&& request.payload instanceof QuoteSnapshot) {
							final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) request.payload;
							quoteSnapshot.buyPrice1 = lastPrice;
							quoteSnapshot.sellPrice1 = chg;
							this.pendingRequest = request;
							handler.sendEmptyMessage(0);
						}
					}
				} catch (ClassNotFoundException ex) {
					ex.printStackTrace();
				}
				break;
			}
        }
        case 11023: {
        	// 11023 writes a 4-byte value at 23 into the field chosen by the number at 21, and
        	// only field 9, tradeStatus, is applied.
        	final String stockCode = NumberUtils.readCString(data, 10, 11, "UTF-8");
			final int fieldType = NumberUtils.readSignedIntLittleEndian(data, 21, 2);
			final int fieldValue = NumberUtils.readSignedIntLittleEndian(data, 23, 4);
			if (this.activity instanceof TeletextActivity) {
				TeletextActivity teletextActivity = (TeletextActivity) this.activity;
				ExtendedResult extendedResult = teletextActivity.getStockPrice();
				if (extendedResult != null
						&& extendedResult.name.equals(stockCode)
						&& (extendedResult.offset == 15007 || extendedResult.offset == 15064)) {
					final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
					switch (fieldType) {
					case 9:
						quoteSnapshot.tradeStatus = fieldValue;
						break;
					default:
						break;
					}
					extendedResult.payload = quoteSnapshot;
					teletextActivity.setStockPrice(extendedResult);
				}
			}
			if (this.activity instanceof PriceDetail) {
				PriceDetail priceDetailActivity = (PriceDetail) this.activity;
				ExtendedResult extendedResult = priceDetailActivity
						.getStockPrice();
				if (extendedResult != null
						&& extendedResult.name.equals(stockCode)
						&& (extendedResult.offset == 15007 || extendedResult.offset == 15064)) {
					final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
					switch (fieldType) {
					case 9:
						quoteSnapshot.tradeStatus = fieldValue;
						break;
					default:
						break;
					}
					extendedResult.payload = quoteSnapshot;
					priceDetailActivity.setStockPrice(extendedResult);
				}
				break;
			}
			else if (this.activity instanceof DetailTrend) {
				DetailTrend detailTrendActivity = (DetailTrend) this.activity;
				ExtendedResult extendedResult = detailTrendActivity
						.getStockPrice();
				if (extendedResult != null
						&& extendedResult.name.equals(stockCode)
						&& (extendedResult.offset == 15007 || extendedResult.offset == 15064)) {
					final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
					switch (fieldType) {
					case 9:
						quoteSnapshot.tradeStatus = fieldValue;
						break;
					default:
						break;
					}
					extendedResult.payload = quoteSnapshot;
					detailTrendActivity.setStockPrice(extendedResult);
				}
				break;
			}
			else {
				break;
			}
        }
        case 11007: {
        	applyFieldUpdate(data);   
        	break;
        }
        case 11009:{
            // 11009 carries only the best buy and sell prices, at 21 and 25.
            final String stockCode = NumberUtils.readCString(data, 10, 11, "UTF-8");
            final float buyPrice = NumberUtils.readFloatLittleEndian(data, 21);
            final float sellPrice = NumberUtils.readFloatLittleEndian(data, 25);
            if (this.activity instanceof TeletextActivity) {
				TeletextActivity teletextActivity = (TeletextActivity) this.activity;
				ExtendedResult extendedResult = teletextActivity.getStockPrice();
				if (extendedResult != null
						&& extendedResult.name.equals(stockCode)
						&& (extendedResult.offset == 15007 || extendedResult.offset == 15064)) {
					final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
					quoteSnapshot.buyPrice1 = buyPrice;
					quoteSnapshot.sellPrice1 = sellPrice;
					extendedResult.payload = quoteSnapshot;
					teletextActivity.setStockPrice(extendedResult);
				}
			}
			if (this.activity instanceof PriceDetail) {
				PriceDetail priceDetailActivity = (PriceDetail) this.activity;
				ExtendedResult extendedResult = priceDetailActivity
						.getStockPrice();
				if (extendedResult != null
						&& extendedResult.name.equals(stockCode)
						&& (extendedResult.offset == 15007 || extendedResult.offset == 15064)) {
					final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
					quoteSnapshot.buyPrice1 = buyPrice;
					quoteSnapshot.sellPrice1 = sellPrice;
					extendedResult.payload = quoteSnapshot;
					priceDetailActivity.setStockPrice(extendedResult);
				}
				break;
			}
			else if (this.activity instanceof DetailTrend) {
				DetailTrend detailTrendActivity = (DetailTrend) this.activity;
				ExtendedResult extendedResult = detailTrendActivity
						.getStockPrice();
				if (extendedResult != null
						&& extendedResult.name.equals(stockCode)
						&& (extendedResult.offset == 15007 || extendedResult.offset == 15064)) {
					final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
					quoteSnapshot.buyPrice1 = buyPrice;
					quoteSnapshot.sellPrice1 = sellPrice;
					extendedResult.payload = quoteSnapshot;
					detailTrendActivity.setStockPrice(extendedResult);
				}
				break;
			}
			else {
				try {
					if (!MarketConfig.lockScreenEnabled
							|| ((!Class.forName(MarketConfig.buyClassName).isInstance(
									this.activity) && !Class.forName(MarketConfig.saleClassName)
									.isInstance(this.activity)) && !Class.forName(
									MarketConfig.changeOrderClassName).isInstance(this.activity))
									|| this.pendingRequest == null) {
						break;
					}
					if (this.pendingRequest instanceof ExtendedResult) {
						final ExtendedResult request = (ExtendedResult) this.pendingRequest;
						if (request.name.equals(stockCode)
								&& (request.offset == 15030 || request.offset == 15064)
								&& request.payload instanceof QuoteSnapshot) {
							final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) request.payload;
							quoteSnapshot.buyPrice1 = buyPrice;
							quoteSnapshot.sellPrice1 = sellPrice;
							this.pendingRequest = request;
							handler.sendEmptyMessage(0);
						}
					}
				} catch (ClassNotFoundException ex) {
					ex.printStackTrace();
				}
				break;
			}
        }
        case 11010:{
            // 11010 carries amount and turnover. On a K-line screen they go to the newest bar only
            // when its index equals the period at offset 2.
            final String stockCode = NumberUtils.readCString(data, 10, 11, "UTF-8");
            final int period = NumberUtils.readSignedIntLittleEndian(data, 2, 4);
            final float amount = NumberUtils.readFloatLittleEndian(data, 21);
            final float turnover = NumberUtils.readFloatLittleEndian(data, 25);
            if (this.activity instanceof TeletextActivity) {
				TeletextActivity teletextActivity = (TeletextActivity) this.activity;
				ExtendedResult extendedResult = teletextActivity.getStockPrice();
				if (extendedResult != null && extendedResult.name.equals(stockCode)) {
					if (extendedResult.offset == 15007
							|| extendedResult.offset == 15064) {
						final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
						quoteSnapshot.totalAmount = amount;
						quoteSnapshot.turnover = turnover;
						extendedResult.payload = quoteSnapshot;
						teletextActivity.setStockPrice(extendedResult);
					} else if (extendedResult.offset == 15008) {
						final IndexQuote indexQuote = (IndexQuote) extendedResult.payload;
						indexQuote.totalAmount = amount;
						indexQuote.turnover = turnover;
						extendedResult.payload = indexQuote;
						teletextActivity.setStockPrice(extendedResult);
					}
				}
			}
			if (this.activity instanceof PriceDetail) {
				PriceDetail priceDetailActivity = (PriceDetail) this.activity;
				ExtendedResult extendedResult = priceDetailActivity
						.getStockPrice();
				if (extendedResult != null && extendedResult.name.equals(stockCode)) {
					if (extendedResult.offset == 15007
							|| extendedResult.offset == 15064) {
						final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
						quoteSnapshot.totalAmount = amount;
						quoteSnapshot.turnover = turnover;
						extendedResult.payload = quoteSnapshot;
						priceDetailActivity.setStockPrice(extendedResult);
					} else if (extendedResult.offset == 15008) {
						final IndexQuote indexQuote = (IndexQuote) extendedResult.payload;
						indexQuote.totalAmount = amount;
						indexQuote.turnover = turnover;
						extendedResult.payload = indexQuote;
						priceDetailActivity.setStockPrice(extendedResult);
					}
				}
				break;
			}
			else if (this.activity instanceof DetailTrend) {
				DetailTrend detailTrendActivity = (DetailTrend) this.activity;
				ExtendedResult extendedResult = detailTrendActivity
						.getStockPrice();
				if (extendedResult != null && extendedResult.name.equals(stockCode)) {
					if (extendedResult.offset == 15007
							|| extendedResult.offset == 15064) {
						final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
						quoteSnapshot.totalAmount = amount;
						quoteSnapshot.turnover = turnover;
						extendedResult.payload = quoteSnapshot;
						detailTrendActivity.setStockPrice(extendedResult);
					} else if (extendedResult.offset == 15008) {
						final IndexQuote indexQuote = (IndexQuote) extendedResult.payload;
						indexQuote.totalAmount = amount;
						indexQuote.turnover = turnover;
						extendedResult.payload = indexQuote;
						detailTrendActivity.setStockPrice(extendedResult);
					}
				}
				break;
			}
			else if (this.activity instanceof KLineActivity) {
				KLineActivity kLineActivity = (KLineActivity) this.activity;
				BoardList boardList = kLineActivity.getBoardList();
				if (boardList != null && boardList.name.equals(stockCode)
						&& boardList.entries.size() > 0) {
					final PriceRange lastBar = (PriceRange) boardList.entries
							.get(boardList.entries.size() - 1);
					if (lastBar.index == period) {
						lastBar.amount = amount;
						lastBar.turnover = turnover;
						kLineActivity.setBoardList(boardList);
					}
				}
				break;
			}
			else {
				break;
			}
        }
        case 11012:{
            // 11012 is level-1 depth: prices at 21 and 29 and volumes at 25 and 33, multiplied by
            // 100.
            final String stockCode = NumberUtils.readCString(data, 10, 11, "UTF-8");
            final float buyPrice = NumberUtils.readFloatLittleEndian(data, 21);
            final float buyVolume = NumberUtils.readFloatLittleEndian(data, 25) * 100.0f;
            final float sellPrice = NumberUtils.readFloatLittleEndian(data, 29);
            final float sellVolume = NumberUtils.readFloatLittleEndian(data, 33) * 100.0f;
            if (this.activity instanceof TeletextActivity) {
				TeletextActivity teletextActivity = (TeletextActivity) this.activity;
				ExtendedResult extendedResult = teletextActivity.getStockPrice();
				if (extendedResult != null
						&& extendedResult.name.equals(stockCode)
						&& (extendedResult.offset == 15007 || extendedResult.offset == 15064)) {
					final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
					quoteSnapshot.buyPrice1 = buyPrice;
					quoteSnapshot.buyVolume1 = buyVolume;
					quoteSnapshot.sellPrice1 = sellPrice;
					quoteSnapshot.sellVolume1 = sellVolume;
					extendedResult.payload = quoteSnapshot;
					teletextActivity.setStockPrice(extendedResult);
				}
			}
			if (this.activity instanceof PriceDetail) {
				PriceDetail priceDetailActivity = (PriceDetail) this.activity;
				ExtendedResult extendedResult = priceDetailActivity
						.getStockPrice();
				if (extendedResult != null
						&& extendedResult.name.equals(stockCode)
						&& (extendedResult.offset == 15007 || extendedResult.offset == 15064)) {
					final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
					quoteSnapshot.buyPrice1 = buyPrice;
					quoteSnapshot.buyVolume1 = buyVolume;
					quoteSnapshot.sellPrice1 = sellPrice;
					quoteSnapshot.sellVolume1 = sellVolume;
					extendedResult.payload = quoteSnapshot;
					priceDetailActivity.setStockPrice(extendedResult);
				}
				break;
			}
			else if (this.activity instanceof DetailTrend) {
				DetailTrend detailTrendActivity = (DetailTrend) this.activity;
				ExtendedResult extendedResult = detailTrendActivity
						.getStockPrice();
				if (extendedResult != null
						&& extendedResult.name.equals(stockCode)
						&& (extendedResult.offset == 15007 || extendedResult.offset == 15064)) {
					final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
					quoteSnapshot.buyPrice1 = buyPrice;
					quoteSnapshot.buyVolume1 = buyVolume;
					quoteSnapshot.sellPrice1 = sellPrice;
					quoteSnapshot.sellVolume1 = sellVolume;
					extendedResult.payload = quoteSnapshot;
					detailTrendActivity.setStockPrice(extendedResult);
				}
				break;
			}
			else {
				try {
					if (!MarketConfig.lockScreenEnabled
							|| ((!Class.forName(MarketConfig.buyClassName).isInstance(
									this.activity) && !Class.forName(MarketConfig.saleClassName)
									.isInstance(this.activity)) && !Class.forName(
									MarketConfig.changeOrderClassName).isInstance(this.activity))
									|| this.pendingRequest == null) {
						break;
					}
					if (this.pendingRequest instanceof ExtendedResult) {
						final ExtendedResult request = (ExtendedResult) this.pendingRequest;
						if (request.name.equals(stockCode)
								&& (request.offset == 15030 || request.offset == 15064)
								&& request.payload instanceof QuoteSnapshot) {
							final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) request.payload;
							quoteSnapshot.buyPrice1 = buyPrice;
							quoteSnapshot.sellPrice1 = sellPrice;
							this.pendingRequest = request;
							handler.sendEmptyMessage(0);
						}
					}
				} catch (ClassNotFoundException ex) {
					ex.printStackTrace();
				}
				break;
			}
        }
        case 11013: {
        	// 11013 is five-level depth at the same offsets as the five-level form handled by
        	// parseQuote. Here the K-line screen also receives it through its snapshot.
        	final String stockCode = NumberUtils.readCString(data, 10, 11, "UTF-8");
			final float buyPrice1 = NumberUtils.readFloatLittleEndian(data, 21);
			final float buyPrice2 = NumberUtils.readFloatLittleEndian(data, 25);
			final float buyPrice3 = NumberUtils.readFloatLittleEndian(data, 29);
			final float buyPrice4 = NumberUtils.readFloatLittleEndian(data, 33);
			final float buyPrice5 = NumberUtils.readFloatLittleEndian(data, 37);
			final float buyVolume1 = NumberUtils.readFloatLittleEndian(data, 41) * 100.0f;
			final float buyVolume2 = NumberUtils.readFloatLittleEndian(data, 45) * 100.0f;
			final float buyVolume3 = NumberUtils.readFloatLittleEndian(data, 49) * 100.0f;
			final float buyVolume4 = NumberUtils.readFloatLittleEndian(data, 53) * 100.0f;
			final float buyVolume5 = NumberUtils.readFloatLittleEndian(data, 57) * 100.0f;
			final float sellPrice1 = NumberUtils.readFloatLittleEndian(data, 61);
			final float sellPrice2 = NumberUtils.readFloatLittleEndian(data, 65);
			final float sellPrice3 = NumberUtils.readFloatLittleEndian(data, 69);
			final float sellPrice4 = NumberUtils.readFloatLittleEndian(data, 73);
			final float sellPrice5 = NumberUtils.readFloatLittleEndian(data, 77);
			final float sellVolume1 = NumberUtils.readFloatLittleEndian(data, 81) * 100.0f;
			final float sellVolume2 = NumberUtils.readFloatLittleEndian(data, 85) * 100.0f;
			final float sellVolume3 = NumberUtils.readFloatLittleEndian(data, 89) * 100.0f;
			final float sellVolume4 = NumberUtils.readFloatLittleEndian(data, 93) * 100.0f;
			final float sellVolume5 = NumberUtils.readFloatLittleEndian(data, 97) * 100.0f;
			if (this.activity instanceof TeletextActivity) {
				TeletextActivity teletextActivity = (TeletextActivity) this.activity;
				ExtendedResult extendedResult = teletextActivity.getStockPrice();
				if (extendedResult != null
						&& extendedResult.name.equals(stockCode)
						&& (extendedResult.offset == 15007 || extendedResult.offset == 15064)) {
					final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
					quoteSnapshot.buyPrice1 = buyPrice1;
					quoteSnapshot.buyPrice2 = buyPrice2;
					quoteSnapshot.buyPrice3 = buyPrice3;
					quoteSnapshot.buyPrice4 = buyPrice4;
					quoteSnapshot.buyPrice5 = buyPrice5;
					quoteSnapshot.buyVolume1 = buyVolume1;
					quoteSnapshot.buyVolume2 = buyVolume2;
					quoteSnapshot.buyVolume3 = buyVolume3;
					quoteSnapshot.buyVolume4 = buyVolume4;
					quoteSnapshot.buyVolume5 = buyVolume5;
					quoteSnapshot.sellPrice1 = sellPrice1;
					quoteSnapshot.sellPrice2 = sellPrice2;
					quoteSnapshot.sellPrice3 = sellPrice3;
					quoteSnapshot.sellPrice4 = sellPrice4;
					quoteSnapshot.sellPrice5 = sellPrice5;
					quoteSnapshot.sellVolume1 = sellVolume1;
					quoteSnapshot.sellVolume2 = sellVolume2;
					quoteSnapshot.sellVolume3 = sellVolume3;
					quoteSnapshot.sellVolume4 = sellVolume4;
					quoteSnapshot.sellVolume5 = sellVolume5;
					extendedResult.payload = quoteSnapshot;
					teletextActivity.setStockPrice(extendedResult);
				}
			}
			if (this.activity instanceof PriceDetail) {
				PriceDetail priceDetailActivity = (PriceDetail) this.activity;
				ExtendedResult extendedResult = priceDetailActivity
						.getStockPrice();
				if (extendedResult != null
						&& extendedResult.name.equals(stockCode)
						&& (extendedResult.offset == 15007 || extendedResult.offset == 15064)) {
					final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
					quoteSnapshot.buyPrice1 = buyPrice1;
					quoteSnapshot.buyPrice2 = buyPrice2;
					quoteSnapshot.buyPrice3 = buyPrice3;
					quoteSnapshot.buyPrice4 = buyPrice4;
					quoteSnapshot.buyPrice5 = buyPrice5;
					quoteSnapshot.buyVolume1 = buyVolume1;
					quoteSnapshot.buyVolume2 = buyVolume2;
					quoteSnapshot.buyVolume3 = buyVolume3;
					quoteSnapshot.buyVolume4 = buyVolume4;
					quoteSnapshot.buyVolume5 = buyVolume5;
					quoteSnapshot.sellPrice1 = sellPrice1;
					quoteSnapshot.sellPrice2 = sellPrice2;
					quoteSnapshot.sellPrice3 = sellPrice3;
					quoteSnapshot.sellPrice4 = sellPrice4;
					quoteSnapshot.sellPrice5 = sellPrice5;
					quoteSnapshot.sellVolume1 = sellVolume1;
					quoteSnapshot.sellVolume2 = sellVolume2;
					quoteSnapshot.sellVolume3 = sellVolume3;
					quoteSnapshot.sellVolume4 = sellVolume4;
					quoteSnapshot.sellVolume5 = sellVolume5;
					extendedResult.payload = quoteSnapshot;
					priceDetailActivity.setStockPrice(extendedResult);
				}
				break;
			}
			else if (this.activity instanceof DetailTrend) {
				DetailTrend detailTrendActivity = (DetailTrend) this.activity;
				ExtendedResult extendedResult = detailTrendActivity
						.getStockPrice();
				if (extendedResult != null
						&& extendedResult.name.equals(stockCode)
						&& (extendedResult.offset == 15007 || extendedResult.offset == 15064)) {
					final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
					quoteSnapshot.buyPrice1 = buyPrice1;
					quoteSnapshot.buyPrice2 = buyPrice2;
					quoteSnapshot.buyPrice3 = buyPrice3;
					quoteSnapshot.buyPrice4 = buyPrice4;
					quoteSnapshot.buyPrice5 = buyPrice5;
					quoteSnapshot.buyVolume1 = buyVolume1;
					quoteSnapshot.buyVolume2 = buyVolume2;
					quoteSnapshot.buyVolume3 = buyVolume3;
					quoteSnapshot.buyVolume4 = buyVolume4;
					quoteSnapshot.buyVolume5 = buyVolume5;
					quoteSnapshot.sellPrice1 = sellPrice1;
					quoteSnapshot.sellPrice2 = sellPrice2;
					quoteSnapshot.sellPrice3 = sellPrice3;
					quoteSnapshot.sellPrice4 = sellPrice4;
					quoteSnapshot.sellPrice5 = sellPrice5;
					quoteSnapshot.sellVolume1 = sellVolume1;
					quoteSnapshot.sellVolume2 = sellVolume2;
					quoteSnapshot.sellVolume3 = sellVolume3;
					quoteSnapshot.sellVolume4 = sellVolume4;
					quoteSnapshot.sellVolume5 = sellVolume5;
					extendedResult.payload = quoteSnapshot;
					detailTrendActivity.setStockPrice(extendedResult);
				}
				break;
			}
			else if (this.activity instanceof KLineActivity) {
				KLineActivity kLineActivity = (KLineActivity) this.activity;
				ExtendedResult extendedResult = kLineActivity.getStockPrice();
				if (extendedResult != null
						&& extendedResult.name.equals(stockCode)
						&& (extendedResult.offset == 15007 || extendedResult.offset == 15064)) {
					final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
					quoteSnapshot.buyPrice1 = buyPrice1;
					quoteSnapshot.buyPrice2 = buyPrice2;
					quoteSnapshot.buyPrice3 = buyPrice3;
					quoteSnapshot.buyPrice4 = buyPrice4;
					quoteSnapshot.buyPrice5 = buyPrice5;
					quoteSnapshot.buyVolume1 = buyVolume1;
					quoteSnapshot.buyVolume2 = buyVolume2;
					quoteSnapshot.buyVolume3 = buyVolume3;
					quoteSnapshot.buyVolume4 = buyVolume4;
					quoteSnapshot.buyVolume5 = buyVolume5;
					quoteSnapshot.sellPrice1 = sellPrice1;
					quoteSnapshot.sellPrice2 = sellPrice2;
					quoteSnapshot.sellPrice3 = sellPrice3;
					quoteSnapshot.sellPrice4 = sellPrice4;
					quoteSnapshot.sellPrice5 = sellPrice5;
					quoteSnapshot.sellVolume1 = sellVolume1;
					quoteSnapshot.sellVolume2 = sellVolume2;
					quoteSnapshot.sellVolume3 = sellVolume3;
					quoteSnapshot.sellVolume4 = sellVolume4;
					quoteSnapshot.sellVolume5 = sellVolume5;
					extendedResult.payload = quoteSnapshot;
					kLineActivity.setStockPrice(extendedResult);
				}
				break;
			}
			else {
				try {
					if (!MarketConfig.lockScreenEnabled
							|| ((!Class.forName(MarketConfig.buyClassName).isInstance(
									this.activity) && !Class.forName(MarketConfig.saleClassName).isInstance(
									this.activity)) && !Class.forName(MarketConfig.changeOrderClassName)
									.isInstance(this.activity)) || this.pendingRequest == null) {
						break;
					}
					if (this.pendingRequest instanceof ExtendedResult) {
						final ExtendedResult request = (ExtendedResult) this.pendingRequest;
						if (request.name.equals(stockCode)
								&& (request.offset == 15030 || request.offset == 15064)
								&& request.payload instanceof QuoteSnapshot) {
							final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) request.payload;
							quoteSnapshot.buyPrice1 = buyPrice1;
							quoteSnapshot.sellPrice1 = sellPrice1;
							this.pendingRequest = request;
							handler.sendEmptyMessage(0);
						}
					}
				} catch (ClassNotFoundException ex) {
					ex.printStackTrace();
				}
				break;
			}
        }
        case 11011:{
            // 11011 carries volume, amount and turnover at 21, 25 and 29. In the lock-screen
            // branch the pending result must have offset 15007 or 15064, and only totalVolume is
            // copied.
            final String stockCode = NumberUtils.readCString(data, 10, 11, "UTF-8");
            final int period = NumberUtils.readSignedIntLittleEndian(data, 2, 4);
            final float volume = NumberUtils.readFloatLittleEndian(data, 21);
            final float amount = NumberUtils.readFloatLittleEndian(data, 25);
            final float turnover = NumberUtils.readFloatLittleEndian(data, 29);
            if (this.activity instanceof TeletextActivity) {
				TeletextActivity teletextActivity = (TeletextActivity) this.activity;
				ExtendedResult extendedResult = teletextActivity.getStockPrice();
				if (extendedResult != null && extendedResult.name.equals(stockCode)) {
					if (extendedResult.offset == 15007
							|| extendedResult.offset == 15064) {
						final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
						quoteSnapshot.totalVolume = volume;
						quoteSnapshot.totalAmount = amount;
						quoteSnapshot.turnover = turnover;
						extendedResult.payload = quoteSnapshot;
						teletextActivity.setStockPrice(extendedResult);
					} else if (extendedResult.offset == 15008) {
						final IndexQuote indexQuote = (IndexQuote) extendedResult.payload;
						indexQuote.totalVolume = volume;
						indexQuote.totalAmount = amount;
						indexQuote.turnover = turnover;
						extendedResult.payload = indexQuote;
						teletextActivity.setStockPrice(extendedResult);
					}
				}
			}
			if (this.activity instanceof PriceDetail) {
				PriceDetail priceDetailActivity = (PriceDetail) this.activity;
				ExtendedResult extendedResult = priceDetailActivity
						.getStockPrice();
				if (extendedResult != null && extendedResult.name.equals(stockCode)) {
					if (extendedResult.offset == 15007
							|| extendedResult.offset == 15064) {
						final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
						quoteSnapshot.totalVolume = volume;
						quoteSnapshot.totalAmount = amount;
						quoteSnapshot.turnover = turnover;
						extendedResult.payload = quoteSnapshot;
						priceDetailActivity.setStockPrice(extendedResult);
					} else if (extendedResult.offset == 15008) {
						final IndexQuote indexQuote = (IndexQuote) extendedResult.payload;
						indexQuote.totalVolume = volume;
						indexQuote.totalAmount = amount;
						indexQuote.turnover = turnover;
						extendedResult.payload = indexQuote;
						priceDetailActivity.setStockPrice(extendedResult);
					}
				}
				break;
			}
			else if (this.activity instanceof DetailTrend) {
				DetailTrend detailTrendActivity = (DetailTrend) this.activity;
				ExtendedResult extendedResult = detailTrendActivity
						.getStockPrice();
				if (extendedResult != null && extendedResult.name.equals(stockCode)) {
					if (extendedResult.offset == 15007
							|| extendedResult.offset == 15064) {
						final QuoteSnapshot quoteSnapshot = (QuoteSnapshot) extendedResult.payload;
						quoteSnapshot.totalVolume = volume;
						quoteSnapshot.totalAmount = amount;
						quoteSnapshot.turnover = turnover;
						extendedResult.payload = quoteSnapshot;
						detailTrendActivity.setStockPrice(extendedResult);
					} else if (extendedResult.offset == 15008) {
						final IndexQuote indexQuote = (IndexQuote) extendedResult.payload;
						indexQuote.totalVolume = volume;
						indexQuote.totalAmount = amount;
						indexQuote.turnover = turnover;
						extendedResult.payload = indexQuote;
						detailTrendActivity.setStockPrice(extendedResult);
					}
				}
				break;
			}
			else if (this.activity instanceof KLineActivity) {
				KLineActivity kLineActivity = (KLineActivity) this.activity;
				BoardList boardList = kLineActivity.getBoardList();
				if (boardList != null && boardList.name.equals(stockCode)
						&& boardList.entries.size() > 0) {
					final PriceRange lastBar = (PriceRange) boardList.entries
							.get(boardList.entries.size() - 1);
					if (lastBar.index == period) {
						lastBar.volume = volume;
						lastBar.amount = amount;
						lastBar.turnover = turnover;
						kLineActivity.setBoardList(boardList);
					}
				}
				break;
			}
			else {
				try {
					if (!MarketConfig.lockScreenEnabled
							|| ((!Class.forName(MarketConfig.buyClassName).isInstance(
									this.activity) && !Class.forName(MarketConfig.saleClassName).isInstance(
									this.activity)) && !Class.forName(MarketConfig.changeOrderClassName)
									.isInstance(this.activity)) || this.pendingRequest == null) {
						break;
					}
					if (this.pendingRequest instanceof ExtendedResult) {
						final ExtendedResult request = (ExtendedResult) this.pendingRequest;
						if (request.name.equals(stockCode)
								&& (request.offset == 15007 || request.offset == 15064)
								&& request.payload instanceof QuoteSnapshot) {
							((QuoteSnapshot) request.payload).totalVolume = volume;
							this.pendingRequest = request;
							handler.sendEmptyMessage(0);
						}
					}
				} catch (ClassNotFoundException ex) {
					ex.printStackTrace();
				}
				break;
			}
        }
        case 11018:{
        	this.applyQueueUpdate(data);
        	break;
        }
        case 15052:{
        	// Name updates and service codes are routed here because their handlers store results
        	// in CodeFilter and MarketConfig rather than in pendingRequest.
        	this.handleNameUpdate(data);
        	break;
        }
        case 30010:
        case 30068:{
        	HistoryDownloader.parseServices(data);
        	break;
        }
        }   
        }
        
        // Everything below needs at least the 2-byte command and the 33-byte key, which is 35
        // bytes.
        if(data == null || data.length < 35)
            return;
        byte[] keyCopy = new byte[33];
        NumberUtils.copyBytesFrom(data, keyCopy, 2);
        // value becomes 33 only when MarketConfig.keyBuffer exists with the same 33-byte size as
        // the key section of the packet.
        if (MarketConfig.keyBuffer != null && MarketConfig.keyBuffer.length == keyCopy.length)
            value = keyCopy.length;
        else
            value = 0;
        // 15054 answers sendCommand and is handled before the pending-request gate. After a
        // length-prefixed string at 37 comes a 4-byte flag. When the flag is 0, the key is
        // refreshed, four bytes are skipped and a second length-prefixed string becomes
        // MarketConfig.serverAddress.
        if (cmd == 15054) {
        	System.out.println(data.toString());
            int position = 37;
            if (!hasBytes(data, position, 2))
                return;
            int addrLen = NumberUtils.readSignedIntLittleEndian(data, position, 2);
            if (!hasBytes(data, position + 2, addrLen))
                return;
            position += 2 + addrLen;
            if (!hasBytes(data, position, 4))
                return;
            int isNew = NumberUtils.readSignedIntLittleEndian(data, position, 4);
            position += 4;
            if(isNew == 0) {
            	 NumberUtils.copyBytesFrom(data, MarketConfig.keyBuffer, 2);
            	 position += 4;
            	if (!hasBytes(data, position, 2))
            		return;
	            int addrLen2 = NumberUtils.readSignedIntLittleEndian(data, position, 2);
            	position += 2;
            	if (!hasBytes(data, position, addrLen2))
            		return;
	            String address = NumberUtils.readCString(data, position, addrLen2, "UTF-8");
	            MarketConfig.serverAddress = address;
                MarketConfig.serverKey.compareTo(address);
                // When compareVersion ranks MarketConfig.serverKey below the received value,
                // ActivityLifecycleHelper is signalled.
                if (MarketConfig.compareVersion(MarketConfig.serverKey, address) < 0 ) {
					ActivityLifecycleHelper ALH =  ActivityLifecycleHelper.getInstance(null);
					ALH.sendEmptyMessage(0);
				}

            }
        }
        // Replies are parsed only with a correctly sized key and a pending request; without
        // either, the packet ends here.
        if (value != keyCopy.length || this.pendingRequest == null)
            return;
        switch (cmd) {
        default:
        	break;
	        case 11024:{
	        	// 11024 has an 11-byte code at 2 and a 38-byte text at 13. The text is stored in
	        	// code only when the code matches, but state becomes 1 either way.
	        	if(this.pendingRequest == null || !(this.pendingRequest instanceof ExtendedResult)) return;
				ExtendedResult stockPrice =(ExtendedResult) this.pendingRequest;
	            String stockCode = NumberUtils.readCString(data, 2, 11, "utf-8");
	            String msg = NumberUtils.readCString(data, 13, 38, "utf-8");
	            Log.e("", stockCode +" teletext message>>"+ msg);
	            if(stockPrice.name!= null && stockPrice.name.equals(stockCode))
	            	stockPrice.code = msg;
	            stockPrice.state = 1;
	            break;
	        }
	        case 15005:{
	            this.handleSearchResult(data);
	            break;
	        }
	        case 15007:{
	        	parseSnapshot(data, cmd);
	            break;
	        }
	        case 15064:{
	        	parseSnapshotLite(data, cmd);
	            break;
	        }
	        case 15008:{
	            // Index quote reply: the status is at 35 and a fixed record starts at 39. It holds
	            // id, type, code, name, a status byte, then the open, high, low, previous close,
	            // volume, amount and turnover floats, the up, down and flat counts, and the last
	            // price.
	            value = NumberUtils.readSignedIntLittleEndian(data, 35, 4);
	            if (this.pendingRequest == null || !(this.pendingRequest instanceof ExtendedResult)
	                    || this.pendingRequest.state != 0)
                    return;
	            if (value == 0) {
	                ExtendedResult stockPrice = (ExtendedResult) this.pendingRequest;
	                NumberUtils.copyBytesFrom(data, MarketConfig.keyBuffer, 2);
	                IndexQuote indexQuote = null;
	                if (39 < data.length) {
	                    indexQuote = new IndexQuote();
	                    indexQuote.id = NumberUtils.readSignedIntLittleEndian(data, 39, 4);
	                    indexQuote.type = NumberUtils.readSignedIntLittleEndian(data, 43, 4);
	                    indexQuote.code = NumberUtils.readCString(data, 47, 11, "UTF-8");
	                    indexQuote.name = NumberUtils.readCString(data, 58, 32, "UTF-8");
	                    indexQuote.status = NumberUtils.readSignedIntLittleEndian(data, 90, 1);
	                    indexQuote.openPrice = NumberUtils.readFloatLittleEndian(data, 91);
	                    indexQuote.highPrice = NumberUtils.readFloatLittleEndian(data, 95);
	                    indexQuote.lowPrice = NumberUtils.readFloatLittleEndian(data, 99);
	                    indexQuote.preClose = NumberUtils.readFloatLittleEndian(data, 103);
	                    indexQuote.totalVolume = NumberUtils.readFloatLittleEndian(data, 107);
	                    indexQuote.totalAmount = NumberUtils.readFloatLittleEndian(data, 111);
	                    indexQuote.turnover = NumberUtils.readFloatLittleEndian(data, 115);
	                    indexQuote.upCount = NumberUtils.readSignedIntLittleEndian(data, 119, 4);
	                    indexQuote.downCount = NumberUtils.readSignedIntLittleEndian(data, 123, 4);
	                    indexQuote.flatCount = NumberUtils.readSignedIntLittleEndian(data, 127, 4);
	                    indexQuote.lastPrice = NumberUtils.readFloatLittleEndian(data, 131);
	                }
	                // As in parseSnapshot, an "N" index without MarketConfig.isLoaded or a status
	                // code keeps only its code and name.
	                if (!MarketConfig.isLoaded && !MarketConfig.hasStatusCode()
	                        && indexQuote != null && indexQuote.code.startsWith("N")) {
	                	IndexQuote aIndexQuote = new IndexQuote();
	                	aIndexQuote.code = indexQuote.code;
	                	aIndexQuote.name = indexQuote.name;
	                	indexQuote = aIndexQuote;
	                }
	                stockPrice.payload = indexQuote;
	                stockPrice.state = 1;
	                // Setting offset to 15008 is what later lets the push handlers treat payload
	                // as an IndexQuote.
	                stockPrice.offset = 15008;
	                stockPrice.requestType = 15008;
	                if (!MarketConfig.isRunning)
	                    this.pendingRequest = stockPrice;
                    return;
	            }
	            if (value == -1) {
	                // -1 ends the wait without a payload. Other nonzero statuses break out and
	                // leave the request waiting.
	                this.pendingRequest.state = 1;
                    return;
	            }
	            break;
	        }
	        case 15011:
	        case 15070:{
	        	this.handleDetailPacket(data, cmd);
	            break;
	        }
	        case 15013:{
	        	this.parseTrend(data);
	            break;
	        }
	        case 15015:{
	        	this.parseTickList(data);
	            break;
	        }
	        case 15017:{
	        	this.parseCodeTable(data);
	            break;
	        }
	        case 15030:{
	            // Detail quote reply: the status is at 50, then from 54 come a 32-byte name, a
	            // 10-byte text, two single bytes, a 4-byte value and three floats. A nonzero
	            // status is stored as the state.
	            value = NumberUtils.readSignedIntLittleEndian(data, 50, 4);
	            if (this.pendingRequest == null || !(this.pendingRequest instanceof DetailQuote)
	                    || this.pendingRequest.state != 0)
                    return;
	            if (value == 0) {
	                NumberUtils.copyBytesFrom(data, MarketConfig.keyBuffer, 2);
	                DetailQuote detailQuote = (DetailQuote) this.pendingRequest;
	                detailQuote.name = NumberUtils.readCString(data, 54, 32, "UTF-8");
	                detailQuote.pinyin = NumberUtils.readCString(data, 86, 10, "UTF-8");
	                detailQuote.open = NumberUtils.readSignedIntLittleEndian(data, 96, 1);
	                detailQuote.close = NumberUtils.readSignedIntLittleEndian(data, 97, 1);
	                NumberUtils.readCString(data, 97, 1, "UTF-8");
	                detailQuote.volume = NumberUtils.readSignedIntLittleEndian(data, 98, 4);
	                detailQuote.high = NumberUtils.readFloatLittleEndian(data, 102);
	                detailQuote.low = NumberUtils.readFloatLittleEndian(data, 106);
	                detailQuote.amount = NumberUtils.readFloatLittleEndian(data, 110);
	                detailQuote.state = 1;
	                detailQuote.requestType = 15030;
	                if (!MarketConfig.isRunning)
	                    this.pendingRequest = detailQuote;
                    return;
	            }
	            this.pendingRequest.state = value;
                break;
	        }
	        case 15032:{
	        	// 15032 only sets MarketConfig.fontScale from the float at 54 and does not
	        	// complete pendingRequest.
	        	MarketConfig.fontScale = NumberUtils.readFloatLittleEndian(data, 54);
	            break;
	        }
	        case 15034:{
	        	this.parseStockList(data);
	            break;
	        }
	        case 15036:{
	        	this.parseStockDetails(data);
	            break;
	        }
	        case 15038:{
	            this.handleExtendedSearch(data);
	            break;
	        }
	        case 15040:{
	        	this.parseSectorList(data);
	            break;
	        }
	        case 15042:{
	        	this.parseTimeSeries(data);
	            break;
	        }
	        case 15044:{
	            if (!(this.pendingRequest instanceof TradeInfo))
                    return;
	            final TradeInfo tradeInfo = (TradeInfo) this.pendingRequest;
	            // Trade info reply: the status is at 45, then a 4-byte remark length at 49 and the
	            // text from 53. hasBytes guards both reads, and a length that does not fit leaves
	            // state at 0.
	            value = NumberUtils.readSignedIntLittleEndian(data, 45, 4);
	            if (value == 0) {
	            	NumberUtils.copyBytesFrom(data, MarketConfig.keyBuffer, 2);
	                if (this.pendingRequest.state == 0) {
	                	if (!hasBytes(data, 49, 4))
	                		break;
	                	int remarkLength = NumberUtils.readSignedIntLittleEndian(data, 49, 4);
	                	if (!hasBytes(data, 53, remarkLength))
	                		break;
	                	tradeInfo.remark = NumberUtils.readCString(data, 53, remarkLength, "UTF-8");
	                    tradeInfo.state = 1;
	                    if (!MarketConfig.isRunning)
	                        this.pendingRequest = tradeInfo;
	                }
	            }
	            break;
	        }
	        case 15046:{
	        	this.parseMinuteBars(data);
	            break;
	        }
	        case 15050:{
	        	this.handleNameListResponse(data);
	            break;
	        }
	        case 15056:{
	        	this.parseTopicList(data);
	            break;
	        }
	        case 15058:{
	            if (!(this.pendingRequest instanceof NoticeItem))
                    return;
	            final NoticeItem noticeItem = (NoticeItem) this.pendingRequest;
	            // Notice reply: the status is at 50, a 4-byte content length at 54 and the text
	            // from 58. A nonzero status becomes the state.
	            value = NumberUtils.readSignedIntLittleEndian(data, 50, 4);
	            if (value == 0) {
	            	NumberUtils.copyBytesFrom(data, MarketConfig.keyBuffer, 2);
	                if (this.pendingRequest.state == 0) {
	                	if (!hasBytes(data, 54, 4))
	                		break;
	                	int contentLength = NumberUtils.readSignedIntLittleEndian(data, 54, 4);
	                	if (!hasBytes(data, 58, contentLength))
	                		break;
	                	noticeItem.content = NumberUtils.readCString(data, 58,
	                            contentLength, "UTF-8");
	                    noticeItem.state = 1;
	                    if (!MarketConfig.isRunning)
	                        this.pendingRequest = noticeItem;
	                }
	            } else
	                this.pendingRequest.state = value;
                break;
	        }
	}
}

    /**
     * Uses the same handshake-then-credentials flow as login(String, String, String), with command
     * 15073 and the same 86-byte layout. currentPassword fills the 20-byte field at 66.
     */
    public final int loginQuiet(String username, String password, String currentPassword) {
        int re;
        try {
            re = login();
            if (re == 0) {
                // 86-byte request: size, protocol, client type, version, inverted credentials, language, current password
                MarketConfig.dataBuffer = new byte[86];
                byte[] sizeBytes = NumberUtils.intToBytes(86, 4);
                byte[] protoBytes = NumberUtils.intToBytes(15073, 2);
                byte[] typeBytes = NumberUtils.resizeBytes("Mobile".getBytes(), 10);
                byte[] versionBytes = NumberUtils.pointZeroOneBytes();
                byte[] usernameBytes = NumberUtils.invertBytes(NumberUtils.resizeBytes(username.getBytes(), 20));
                byte[] passwordBytes = NumberUtils.invertBytes(NumberUtils.resizeBytes(password.getBytes(), 20));
                byte[] langBytes = NumberUtils.intToBytes(MarketConfig.languageIndex, 2);
                byte[] currentPwdBytes = NumberUtils.resizeBytes(currentPassword.getBytes(), 20);

                NumberUtils.copyBytesTo(sizeBytes, MarketConfig.dataBuffer, 0);
                NumberUtils.copyBytesTo(protoBytes, MarketConfig.dataBuffer, 4);
                NumberUtils.copyBytesTo(typeBytes, MarketConfig.dataBuffer, 6);
                NumberUtils.copyBytesTo(versionBytes, MarketConfig.dataBuffer, 16);
                NumberUtils.copyBytesTo(usernameBytes, MarketConfig.dataBuffer, 24);
                NumberUtils.copyBytesTo(passwordBytes, MarketConfig.dataBuffer, 44);
                NumberUtils.copyBytesTo(langBytes, MarketConfig.dataBuffer, 64);
                NumberUtils.copyBytesTo(currentPwdBytes, MarketConfig.dataBuffer, 66);

                MarketConfig.currentIndex = -1;
                MarketConfig.keyBuffer = new byte[33];
                byte[] respBuffer = connection.sendAndReceive2(MarketConfig.dataBuffer);
                if (respBuffer != null) {
                    // result code at offset 42, session key follows at 46
                    re = NumberUtils.readSignedIntLittleEndian(respBuffer, 42, 4);
                    if (re == 0) {
                        NumberUtils.copyBytesFrom(respBuffer, MarketConfig.keyBuffer, 46);
                        MarketConfig.currentIndex = 0;
                        connection.setMode(1);
                    } else {
                        // A refused login keeps dispatch gated by leaving currentIndex at -1.
                        MarketConfig.currentIndex = -1;
                    }
                } else {
                    re = 1;
                }
            }
        } catch (Exception e) {
            MarketConfig.currentIndex = -1;
            Log.e("DataService", "" + e);
            re = 1;
        }
        return re;
    }

    /**
     * Runs the handshake and sends a 96-byte packet for command 11051. Unlike the other variants,
     * the two 20-byte credential fields are not inverted, and the language string is copied raw at
     * 64, so it may fill the 32 bytes up to 96.
     */
    public final int unifiedLogin(String username, String password, String language) {
        int re = 1;
        try {
            re = login();
            if (re == 0) {
                // 96-byte request: size, protocol, client type, version, credentials, language
                MarketConfig.dataBuffer = new byte[96];
                byte[] sizeBytes = NumberUtils.intToBytes(96, 4);
                byte[] protoBytes = NumberUtils.intToBytes(11051, 2);
                byte[] typeBytes = NumberUtils.resizeBytes("Mobile".trim().getBytes(), 10);
                byte[] versionBytes = NumberUtils.pointZeroOneBytes();
                byte[] usernameBytes = NumberUtils.resizeBytes(username.getBytes(), 20);
                byte[] passwordBytes = NumberUtils.resizeBytes(password.getBytes(),20);
                byte[] langBytes = language.getBytes();
                NumberUtils.copyBytesTo(sizeBytes, MarketConfig.dataBuffer, 0);
                NumberUtils.copyBytesTo(protoBytes, MarketConfig.dataBuffer, 4);
                NumberUtils.copyBytesTo(typeBytes, MarketConfig.dataBuffer, 6);
                NumberUtils.copyBytesTo(versionBytes, MarketConfig.dataBuffer, 16);
                NumberUtils.copyBytesTo(usernameBytes, MarketConfig.dataBuffer, 24);
                NumberUtils.copyBytesTo(passwordBytes, MarketConfig.dataBuffer, 44);
                NumberUtils.copyBytesTo(langBytes, MarketConfig.dataBuffer, 64);
                MarketConfig.currentIndex = -1;
                MarketConfig.keyBuffer = new byte[33];
                byte[] respBuffer = connection.sendAndReceive2(MarketConfig.dataBuffer);
                if (respBuffer != null) {
                    // result code at offset 42, session key follows at 46
                    re = NumberUtils.readSignedIntLittleEndian(respBuffer, 42, 4);

                    System.out.println("示例，一体化登录               "+re);
                    if (re == 0) {
                        NumberUtils.copyBytesFrom(respBuffer, MarketConfig.keyBuffer, 46);
                        MarketConfig.currentIndex = 0;
                        connection.setMode(1);
                    }
                } else {
                    re = 1;
                }
            }
        } catch (Exception e) {
            MarketConfig.currentIndex = -1;
            Log.w("DataService", "" + e);
            re = 1;
        }
        return re;
    }


    /**
     * Blocks the calling thread until the pending request leaves state 0 or the counter reaches
     * 30000, which is 15000 sleeps of 20 ms or about 300 seconds, then sends message 0 to the
     * Handler. The Handler is signalled on timeout too, so it has to check the state itself. With
     * no pending request it signals at once.
     */
    @Override
    public final void run() {
        // count restarts on each call, so each run gets the full wait.
        count = 0;
        try {
            // wait while the pending request is still unanswered, up to the count limit
            while (pendingRequest != null && pendingRequest.state == 0 && count < 30000) {
                Thread.sleep(20L);
                count += 2;
            }
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Queues command 15004 for a NewsList. The 11-byte title at 39 comes back at 35 in replies
     * 15005 and 15038, which are accepted only when it matches. count is overwritten with the
     * language index before encoding.
     */
    public final void requestNewsList(NewsList newsList) {
        newsList.count = MarketConfig.languageIndex;

        byte[] len = NumberUtils.intToBytes(54, 4);
        byte[] command = NumberUtils.intToBytes(15004, 2);
        byte[] key = MarketConfig.keyBuffer;
        byte[] title = NumberUtils.resizeBytes(newsList.title.getBytes(), 11);
        byte[] pageSize = NumberUtils.intToBytes(newsList.pageSize, 2);
        byte[] count = NumberUtils.intToBytes(newsList.count, 2);

        byte[] buffer = new byte[54];
        NumberUtils.copyBytesTo(len, buffer, 0);
        NumberUtils.copyBytesTo(command, buffer, 4);
        NumberUtils.copyBytesTo(key, buffer, 6);
        NumberUtils.copyBytesTo(title, buffer, 39);
        NumberUtils.copyBytesTo(pageSize, buffer, 50);
        NumberUtils.copyBytesTo(count, buffer, 52);

        if (MarketConfig.isRunning) {
            return;
        }
        this.pendingRequest = newsList;
        SocketConnection connection = this.connection;
        if (connection == null || !connection.isConnected()) {
            return;
        }
        // the login key (bytes 6..38) is left out of the log
        Log.i("smx", "search request data: " + Arrays.toString(Arrays.copyOfRange(buffer, 39, buffer.length)));
        connection.enqueue(buffer);
    }

    /**
     * Queues command 15006 for a quote. A type of 0 defaults to 3, and market is replaced by the
     * language index. The reply command decides the payload: 15007 or 15064 give a QuoteSnapshot
     * and 15008 gives an IndexQuote.
     */
    public final void requestExtendedResult(ExtendedResult o) {
        if (o.type == 0) {
            o.type = 3;
        }
        o.market = MarketConfig.languageIndex;


        byte[] len = NumberUtils.intToBytes(54, 4);
        byte[] command = NumberUtils.intToBytes(15006, 2);
        byte[] byteLoginKey = MarketConfig.keyBuffer;
        byte[] code = NumberUtils.resizeBytes(o.name.getBytes(), 11);
        byte[] type = NumberUtils.intToBytes(o.type, 2);
        byte[] market = NumberUtils.intToBytes(o.market, 2);

        byte[] buffer = new byte[54];
        NumberUtils.copyBytesTo(len, buffer, 0);
        NumberUtils.copyBytesTo(command, buffer, 4);
        NumberUtils.copyBytesTo(byteLoginKey, buffer, 6);
        NumberUtils.copyBytesTo(code, buffer, 39);
        NumberUtils.copyBytesTo(type, buffer, 50);
        NumberUtils.copyBytesTo(market, buffer, 52);

        if (MarketConfig.isRunning) {
            return;
        }
        this.pendingRequest = o;
        SocketConnection socketConnection = this.connection;
        if (socketConnection == null || !socketConnection.isConnected()) {
            return;
        }
        socketConnection.enqueue(buffer);
    }

    /**
     * Queues command 15029 with the same 54-byte layout as requestExtendedResult but from the code
     * field. Reply 15030 fills the DetailQuote.
     */
    public final void requestDetailQuote(DetailQuote detailQuote) {
        if (detailQuote.type == 0) {
            detailQuote.type = 3;
        }
        detailQuote.market = MarketConfig.languageIndex;

        byte[] len = NumberUtils.intToBytes(54, 4);
        byte[] command = NumberUtils.intToBytes(15029, 2);
        byte[] loginKey = MarketConfig.keyBuffer;
        byte[] code = NumberUtils.resizeBytes(detailQuote.code.getBytes(), 11);
        byte[] type = NumberUtils.intToBytes(detailQuote.type, 2);
        byte[] market = NumberUtils.intToBytes(detailQuote.market, 2);

        byte[] buffer = new byte[54];
        NumberUtils.copyBytesTo(len, buffer, 0);
        NumberUtils.copyBytesTo(command, buffer, 4);
        NumberUtils.copyBytesTo(loginKey, buffer, 6);
        NumberUtils.copyBytesTo(code, buffer, 39);
        NumberUtils.copyBytesTo(type, buffer, 50);
        NumberUtils.copyBytesTo(market, buffer, 52);

        if (MarketConfig.isRunning) {
            return;
        }
        this.pendingRequest = detailQuote;
        SocketConnection connection = this.connection;
        if (connection == null || !connection.isConnected()) {
            return;
        }
        connection.enqueue(buffer);
    }

    /**
     * Queues command 15035 with one 11-byte slot per element of codes. Reply 15036 writes prices
     * into entries that parseStockList created. Example: 4 codes give 43 + 44 = 87 bytes.
     */
    public final void requestCodeList(CodeList2 codeList) {

        byte[] len = NumberUtils.intToBytes(43 + 11 * codeList.codes.length, 4);

        byte[] buffer = new byte[43 + 11 * codeList.codes.length];
        NumberUtils.copyBytesTo(len, buffer, 0);


        byte[] command = NumberUtils.intToBytes(15035, 2);
        NumberUtils.copyBytesTo(command, buffer, 4);

        byte[] byteLoginKey = MarketConfig.keyBuffer;
        NumberUtils.copyBytesTo(byteLoginKey, buffer, 6);

        codeList.pageSize = MarketConfig.languageIndex;
        byte[] pagesize = NumberUtils.intToBytes(codeList.pageSize, 2);
        NumberUtils.copyBytesTo(pagesize, buffer, 39);

        // count is sent at 41 on its own, apart from codes.length, which sizes the packet.
        byte[] coucnt = NumberUtils.intToBytes(codeList.count, 2);
        NumberUtils.copyBytesTo(coucnt, buffer, 41);

        for (int i = 0; i < codeList.codes.length; i++) {
            if (codeList != null) {

                byte[] code = NumberUtils.resizeBytes(codeList.codes[i].getBytes(), 11);

                NumberUtils.copyBytesTo(code, buffer, 43 + i * 11);

            }
        }
        if (MarketConfig.isRunning) {
            return;
        }
        this.pendingRequest = codeList;
        SocketConnection connection = this.connection;
        if (connection == null || !connection.isConnected()) {
            return;
        }
        connection.enqueue(buffer);
    }

    /**
     * Queues the 51-byte command 15041: the language at 39 (2 bytes), pageSize at 41 and count at
     * 45 (4 bytes each), and offset at 49 (2 bytes). parseTimeSeries handles the 15042 reply.
     */
    public final void requestRankList(RankList2 rankList) {
        rankList.type = MarketConfig.languageIndex;

        byte[] len = NumberUtils.intToBytes(51, 4);
        byte[] command = NumberUtils.intToBytes(15041, 2);
        byte[] byteLoginKey = MarketConfig.keyBuffer;
        byte[] type = NumberUtils.intToBytes(rankList.type, 2);
        byte[] pageSize = NumberUtils.intToBytes(rankList.pageSize, 4);
        byte[] count = NumberUtils.intToBytes(rankList.count, 4);
        byte[] offset = NumberUtils.intToBytes(rankList.offset, 2);

        byte[] buffer = new byte[51];
        NumberUtils.copyBytesTo(len, buffer, 0);
        NumberUtils.copyBytesTo(command, buffer, 4);
        NumberUtils.copyBytesTo(byteLoginKey, buffer, 6);
        NumberUtils.copyBytesTo(type, buffer, 39);
        NumberUtils.copyBytesTo(pageSize, buffer, 41);
        NumberUtils.copyBytesTo(count, buffer, 45);
        NumberUtils.copyBytesTo(offset, buffer, 49);

        if (MarketConfig.isRunning) {
            return;
        }
        this.pendingRequest = rankList;
        SocketConnection connection = this.connection;
        if (connection == null || !connection.isConnected()) {
            return;
        }
        connection.enqueue(buffer);
    }

    /**
     * Queues the 49-byte command 15043. status is overwritten with the language index and sent at
     * 39, and type and count follow as 4-byte values at 41 and 45. Reply 15044 fills remark.
     */
    public final void requestTradeInfo(TradeInfo tradeInfo) {
        tradeInfo.status = MarketConfig.languageIndex;

        byte[] len = NumberUtils.intToBytes(49, 4);
        byte[] command = NumberUtils.intToBytes(15043, 2);
        byte[] byteLoginKey = MarketConfig.keyBuffer;
        byte[] pageSize = NumberUtils.intToBytes(tradeInfo.status, 2);
        byte[] type = NumberUtils.intToBytes(tradeInfo.type, 4);
        byte[] offset = NumberUtils.intToBytes(tradeInfo.count, 4);

        byte[] buffer = new byte[49];
        NumberUtils.copyBytesTo(len, buffer, 0);
        NumberUtils.copyBytesTo(command, buffer, 4);
        NumberUtils.copyBytesTo(byteLoginKey, buffer, 6);
        NumberUtils.copyBytesTo(pageSize, buffer, 39);
        NumberUtils.copyBytesTo(type, buffer, 41);
        NumberUtils.copyBytesTo(offset, buffer, 45);

        if (MarketConfig.isRunning) {
            return;
        }
        this.pendingRequest = tradeInfo;
        SocketConnection connection = this.connection;
        if (connection == null || !connection.isConnected()) {
            return;
        }
        connection.enqueue(buffer);
    }

    /**
     * Queues the 59-byte command 15045: the language at 39, the code at 41, a 1-byte count at 52,
     * a 4-byte open at 53 and a 2-byte close at 57. Reply 15046 is parsed by parseMinuteBars.
     */
    public final void requestTimeSeries(TimeSeries i) {
        i.type = MarketConfig.languageIndex;

        byte[] len = NumberUtils.intToBytes(59, 4);

        byte[] command = NumberUtils.intToBytes(15045, 2);

        byte[] byteLoginKey = MarketConfig.keyBuffer;

        byte[] type = NumberUtils.intToBytes(i.type, 2);
        byte[] code = NumberUtils.resizeBytes(i.name.getBytes(), 11);
        byte[] count = NumberUtils.intToBytes(i.count, 1);
        byte[] open = NumberUtils.intToBytes(i.open, 4);
        byte[] close = NumberUtils.intToBytes(i.close, 2);

        byte[] buffer = new byte[59];
        NumberUtils.copyBytesTo(len, buffer, 0);
        NumberUtils.copyBytesTo(command, buffer, 4);
        NumberUtils.copyBytesTo(byteLoginKey, buffer, 6);
        NumberUtils.copyBytesTo(type, buffer, 39);
        NumberUtils.copyBytesTo(code, buffer, 41);
        NumberUtils.copyBytesTo(count, buffer, 52);
        NumberUtils.copyBytesTo(open, buffer, 53);
        NumberUtils.copyBytesTo(close, buffer, 57);

        if (MarketConfig.isRunning) {
            return;
        }
        this.pendingRequest = i;
        SocketConnection connection = this.connection;
        if (connection == null || !connection.isConnected()) {
            return;
        }
        connection.enqueue(buffer);
    }

    /**
     * Queues command 15053 with a length-prefixed text: 43 header bytes plus the text, so "abc"
     * gives 46 bytes. No pending request is recorded, and dispatch handles the 15054 reply on its
     * own.
     */
    public final void sendCommand(String cmd) {
        byte[] bCmd = cmd.getBytes();
        byte[] bCmdLen = NumberUtils.intToBytes(bCmd.length, 2);

        byte[] len = NumberUtils.intToBytes(43 + bCmd.length, 4);

        byte[] command = NumberUtils.intToBytes(15053, 2);

        byte[] byteLoginKey = MarketConfig.keyBuffer;

        byte[] status = NumberUtils.intToBytes(MarketConfig.languageIndex, 2);

        byte[] buffer = new byte[43 + bCmd.length];
        NumberUtils.copyBytesTo(len, buffer, 0);
        NumberUtils.copyBytesTo(command, buffer, 4);
        NumberUtils.copyBytesTo(byteLoginKey, buffer, 6);

        NumberUtils.copyBytesTo(status, buffer, 39);


        NumberUtils.copyBytesTo(bCmdLen, buffer, 41);
        NumberUtils.copyBytesTo(bCmd, buffer, 43);

        if (MarketConfig.isRunning) {
            return;
        }
        SocketConnection connection = this.connection;
        if (connection == null || !connection.isConnected()) {
            return;
        }
        connection.enqueue(buffer);
    }

    /**
     * Queues the 22-byte command 11005 with no session key: an 11-byte code at 6, a mode byte at
     * 17 and a 4-byte type at 18. Mode 0 clears activity, which dispatch sets again on the next
     * packet while a current activity exists.
     */
    public final void requestStock(String code, int mode, int stockType) {
        if (mode == 0) {
            activity = null;
        }
        // type 3 is sent to the server as 8
        int sendType = stockType == 3 ? 8 : stockType;

        byte[] len = NumberUtils.intToBytes(22, 4);
        byte[] command = NumberUtils.intToBytes(11005, 2);
        byte[] codeBytes = NumberUtils.resizeBytes(code.getBytes(), 11);
        byte[] modeBytes = NumberUtils.intToBytes(mode, 1);
        byte[] typeBytes = NumberUtils.intToBytes(sendType, 4);

        byte[] buffer = new byte[22];
        NumberUtils.copyBytesTo(len, buffer, 0);
        NumberUtils.copyBytesTo(command, buffer, 4);
        NumberUtils.copyBytesTo(codeBytes, buffer, 6);
        NumberUtils.copyBytesTo(modeBytes, buffer, 17);
        NumberUtils.copyBytesTo(typeBytes, buffer, 18);

        if (MarketConfig.isRunning) {
            return;
        }
        SocketConnection connection = this.connection;
        if (connection == null || !connection.isConnected()) {
            return;
        }
        connection.enqueue(buffer);
    }

    /**
     * Runs the handshake and sends an 86-byte credential packet for command 15074, with deviceId
     * in the 20-byte field at 66. It returns the same result codes as the other login variants.
     */
    public final int authenticate(final String username, final String password, final String deviceId) {
        int res = 1;
        try {
            res = login();
            if (res == 0) {
                MarketConfig.dataBuffer = new byte[86];
                byte[] bLen = NumberUtils.intToBytes(86, 4);
                byte[] bCmd = NumberUtils.intToBytes(15074, 2);
                byte[] bMachineCode = NumberUtils.resizeBytes(
                        "Mobile".getBytes(), 10);
                byte[] bTotalList = NumberUtils.pointZeroOneBytes();
                byte[] bUserName = NumberUtils.invertBytes(NumberUtils
                        .resizeBytes(username.getBytes(), 20));
                byte[] bPassword = NumberUtils.invertBytes(NumberUtils
                        .resizeBytes(password.getBytes(), 20));
                byte[] bStatus = NumberUtils.intToBytes(
                        MarketConfig.languageIndex, 2);
                byte[] bKey = NumberUtils.resizeBytes(deviceId.getBytes(), 20);
                NumberUtils.copyBytesTo(bLen, MarketConfig.dataBuffer, 0);
                NumberUtils.copyBytesTo(bCmd, MarketConfig.dataBuffer, 4);
                NumberUtils
                        .copyBytesTo(bMachineCode, MarketConfig.dataBuffer, 6);
                NumberUtils
                        .copyBytesTo(bTotalList, MarketConfig.dataBuffer, 16);
                NumberUtils.copyBytesTo(bUserName, MarketConfig.dataBuffer, 24);
                NumberUtils.copyBytesTo(bPassword, MarketConfig.dataBuffer, 44);
                NumberUtils.copyBytesTo(bStatus, MarketConfig.dataBuffer, 64);
                NumberUtils.copyBytesTo(bKey, MarketConfig.dataBuffer, 66);

                MarketConfig.currentIndex = -1;

                MarketConfig.keyBuffer = new byte[33];

                byte[] baLogin = connection.sendAndReceive2(MarketConfig.dataBuffer);
                if (baLogin != null) {
                    res = NumberUtils.readSignedIntLittleEndian(baLogin, 42, 4);
                    if (res == 0) {
                        NumberUtils.copyBytesFrom(baLogin, MarketConfig.keyBuffer, 46);
                        MarketConfig.currentIndex = 0;

                        connection.setMode(1);
                    }
                } else {
                    res = 1;
                }

            }
        } catch (Exception e) {
            MarketConfig.currentIndex = -1;
            Log.w("DataService", "" + e);
            res = 1;
        }
        return res;
    }

    /**
     * Builds command 15047 with five name/value pairs. Each pair is written as a 2-byte length and
     * the name bytes, then a 2-byte length and the value bytes. The packet is both kept in the
     * buffer field, for login(String, String, byte[], int) to resend, and queued on the
     * connection.
     */
    public final void sendDeviceInfo(String type, String version, String softType, String softVersion, String language) {

        byte[] cmd1 = "MachineType".getBytes();
        byte[] len1 = NumberUtils.intToBytes(cmd1.length, 2);
        byte[] return1 = type.getBytes();
        byte[] return1len = NumberUtils.intToBytes(return1.length, 2);


        byte[] cmd2 = "OsType".getBytes();
        byte[] len2 = NumberUtils.intToBytes(cmd2.length, 2);
        byte[] return2 = version.getBytes();
        byte[] return2len = NumberUtils.intToBytes(return2.length, 2);

        byte[] cmd3 = "SoftType".getBytes();
        byte[] len3 = NumberUtils.intToBytes(cmd3.length, 2);
        byte[] return3 = softType.getBytes();
        byte[] return3len = NumberUtils.intToBytes(return3.length, 2);

        byte[] cmd4 = "SoftVersion".getBytes();
        byte[] len4 = NumberUtils.intToBytes(cmd4.length, 2);
        byte[] return4 = softVersion.getBytes();
        byte[] return4len = NumberUtils.intToBytes(return4.length, 2);

        byte[] cmd5 = "Proxy".getBytes();
        byte[] len5 = NumberUtils.intToBytes(cmd5.length, 2);
        byte[] return5 = language.getBytes();
        byte[] return5len = NumberUtils.intToBytes(return5.length, 2);

        // The five names take 41 bytes and the length prefixes 20, so total is 104 plus the value
        // lengths. Values of 3, 2, 6, 5 and 2 bytes give 122.
        int total = 43
                + len1.length + cmd1.length + return1len.length + return1.length
                + len2.length + cmd2.length + return2len.length + return2.length
                + len3.length + cmd3.length + return3len.length + return3.length
                + len4.length + cmd4.length + return4len.length + return4.length
                + len5.length + cmd5.length + return5len.length + return5.length;

        byte[] length = NumberUtils.intToBytes(total, 4);

        byte[] command = NumberUtils.intToBytes(15047, 2);

        byte[] byteLoginKey = MarketConfig.keyBuffer;

        byte[] status = NumberUtils.intToBytes(MarketConfig.languageIndex, 2);

        // The value 5 written at 41 equals the number of pairs that follow.
        byte[] subCommand = NumberUtils.intToBytes(5, 2);

        buffer = new byte[total];

        NumberUtils.copyBytesTo(length, buffer, 0);
        NumberUtils.copyBytesTo(command, buffer, 4);
        NumberUtils.copyBytesTo(byteLoginKey, buffer, 6);
        NumberUtils.copyBytesTo(status, buffer, 39);
        NumberUtils.copyBytesTo(subCommand, buffer, 41);

        // i walks the packet and j holds the size just written, so each copy starts where the
        // previous one ended.
        int i = 43;
        int j = len1.length;
        NumberUtils.copyBytesTo(len1, buffer, i);
        i = i + j;
        j = cmd1.length;
        NumberUtils.copyBytesTo(cmd1, buffer, i);
        i = i + j;
        j = return1len.length;
        NumberUtils.copyBytesTo(return1len, buffer, i);
        i = i + j;
        j = return1.length;
        NumberUtils.copyBytesTo(return1, buffer, i);

        i = i + j;
        j = len2.length;
        NumberUtils.copyBytesTo(len2, buffer, i);
        i = i + j;
        j = cmd2.length;
        NumberUtils.copyBytesTo(cmd2, buffer, i);
        i = i + j;
        j = return2len.length;
        NumberUtils.copyBytesTo(return2len, buffer, i);
        i = i + j;
        j = return2.length;
        NumberUtils.copyBytesTo(return2, buffer, i);

        i = i + j;
        j = len3.length;
        NumberUtils.copyBytesTo(len3, buffer, i);
        i = i + j;
        j = cmd3.length;
        NumberUtils.copyBytesTo(cmd3, buffer, i);
        i = i + j;
        j = return3len.length;
        NumberUtils.copyBytesTo(return3len, buffer, i);
        i = i + j;
        j = return3.length;
        NumberUtils.copyBytesTo(return3, buffer, i);

        i = i + j;
        j = len4.length;
        NumberUtils.copyBytesTo(len4, buffer, i);
        i = i + j;
        j = cmd4.length;
        NumberUtils.copyBytesTo(cmd4, buffer, i);
        i = i + j;
        j = return4len.length;
        NumberUtils.copyBytesTo(return4len, buffer, i);
        i = i + j;
        j = return4.length;
        NumberUtils.copyBytesTo(return4, buffer, i);

        i = i + j;
        j = len5.length;
        NumberUtils.copyBytesTo(len5, buffer, i);
        i = i + j;
        j = cmd5.length;
        NumberUtils.copyBytesTo(cmd5, buffer, i);
        i = i + j;
        j = return5len.length;
        NumberUtils.copyBytesTo(return5len, buffer, i);
        i = i + j;
        NumberUtils.copyBytesTo(return5, buffer, i);

        // The buffer field is assigned before this check, so it is kept even when nothing is
        // queued.
        if (MarketConfig.isRunning) {
            return;
        }

        SocketConnection connection = this.connection;
        if (connection == null || !connection.isConnected()) {
            return;
        }
        connection.enqueue(buffer);
    }

    /**
     * Queues the 24-byte command 10006 for o without a session key: a 4-byte 8 at 6, a 4-byte 1 at
     * 10 and a 10-byte code at 14, with o recorded as pending. A null o or name returns without
     * sending.
     */
    public final void sendStackRequest(ExtendedResult o) {
        if (o == null) return;
        if (o.name == null) return;

        byte[] len = NumberUtils.intToBytes(24, 4);
        byte[] command = NumberUtils.intToBytes(10006, 2);
        byte[] statckType = NumberUtils.intToBytes(8, 4);
        byte[] childCommand = NumberUtils.intToBytes(1, 4);
        byte[] code = NumberUtils.resizeBytes(o.name.getBytes(), 10);


        byte[] buffer = new byte[24];
        NumberUtils.copyBytesTo(len, buffer, 0);
        NumberUtils.copyBytesTo(command, buffer, 4);
        NumberUtils.copyBytesTo(statckType, buffer, 6);
        NumberUtils.copyBytesTo(childCommand, buffer, 10);
        NumberUtils.copyBytesTo(code, buffer, 14);


        if (MarketConfig.isRunning) {
            return;
        }
        this.pendingRequest = o;
        SocketConnection socketConnection = this.connection;
        if (socketConnection == null || !socketConnection.isConnected()) {
            return;
        }
        socketConnection.enqueue(buffer);
    }

    /**
     * Queues the 40-byte command 30067 with MarketConfig.serverName, and reply 30068 is parsed by
     * parseServices. As in sendLoginId, the name at 10 overlaps the key, leaving only its first
     * four bytes in the packet.
     */
    public final void requestServicePackage() {
        byte[] len = NumberUtils.intToBytes(40, 4);
        byte[] command = NumberUtils.intToBytes(30067, 2);
        byte[] byteLoginKey = MarketConfig.keyBuffer;
        byte[] code = NumberUtils.resizeBytes(MarketConfig.serverName.getBytes(), 30);

        byte[] buffer = new byte[40];
        System.out.println("##############222############   GlobalUtil.loginId   " + MarketConfig.serverName);
        NumberUtils.copyBytesTo(len, buffer, 0);
        NumberUtils.copyBytesTo(command, buffer, 4);
        NumberUtils.copyBytesTo(byteLoginKey, buffer, 6);
        NumberUtils.copyBytesTo(code, buffer, 10);

        if (MarketConfig.isRunning) {
            return;
        }
        SocketConnection connection = this.connection;
        if (connection == null || !connection.isConnected()) {
            return;
        }
        System.out.println("#######2222###################    getServicePkg");
        System.out.println("########222##################    " + buffer.length);
        connection.enqueue(buffer);
    }
}
