package com.fennoto.common.market.feed;

import android.app.Activity;
import android.os.Handler;
import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.market.data.ExtendedResult;
import com.fennoto.common.market.data.PendingRequest;
import com.fennoto.common.market.data.PriceBand;
import com.fennoto.common.market.data.QuoteSnapshot;
import java.util.Calendar;
import java.util.Vector;

/**
 * One shared downloader parses snapshot replies into the pending request and builds one-minute
 * chart slots. The shared instance lives in the static field and is reused by every caller.
 */
public final class HistoryDownloader implements Runnable {

	public static HistoryDownloader instance;
	public long lastUpdate;
	public Activity activity;
	public PendingRequest pendingRequest;
	private int status;
	private Handler handler;
	private byte[] buffer;
	public int count;
	public SocketConnection connection = null;

	/**
	 * Get instance of history downloader
	 * @param status status to use
	 * @return the shared instance
	 */
	public static HistoryDownloader getInstance(int status) {
		// The first call creates the instance. Later calls only overwrite its status, so the most
		// recent caller's status applies to everyone holding the shared instance.
		if (instance == null) {
			instance = new HistoryDownloader(status);
		} else {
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
		// Splits HHMMSS into calendar fields, e.g. 93045 gives hour 9, minute 30, second 45. The
		// date and millisecond fields of c are left as they are, so both times fall on the same
		// day and those fields cancel out in the difference.
		c.set(Calendar.HOUR_OF_DAY, i / 10000);
		c.set(Calendar.MINUTE, (i % 10000) / 100);
		c.set(Calendar.SECOND, (i % 10000) % 100);
		// Both millisecond values are cut to int. Their int difference still equals the true
		// difference, because two times on one day are under 86,400,000 ms apart, which fits in an
		// int.
		i = (int) c.getTimeInMillis();
		c.set(Calendar.HOUR_OF_DAY, j / 10000);
		c.set(Calendar.MINUTE, (j % 10000) / 100);
		c.set(Calendar.SECOND, (j % 10000) % 100);
		j = (int) c.getTimeInMillis();
		// Integer division drops partial minutes and gives a negative result when j is earlier
		// than i. For example, 93000 to 101545 gives 45.
		return (j - i) / 60000;
	}

	/**
	 * Fill one-minute slots for charting, carrying the last price forward
	 * @param j number of slots plus one
	 * @param i HHMMSS time to start after
	 * @param f price used when the vector is empty
	 */
	private static void fillTimeSlots(Calendar c, int j, int i, float f, Vector intradayVector) {
		int k, l;
		k = 1;
		int v = 0;
		// A non-empty vector overrides the f argument: the last band's price and running total are
		// carried into every new slot.
		if (intradayVector.size() > 0) {
			PriceBand pb = (PriceBand) intradayVector.get(intradayVector.size() - 1);
			f = pb.price;
			v = pb.runningTotal;
		}
		// Appends j - 1 slots. It appends none when j is 1 or less.
		for (; k < j; k++) {
			c.set(Calendar.HOUR_OF_DAY, i / 10000);
			// Minute + 1 relies on the calendar normalising the value when read back. With the
			// default lenient calendar, 95900 becomes 100000 and 235900 becomes 000000.
			c.set(Calendar.MINUTE, ((i % 10000) / 100) + 1);
			c.set(Calendar.SECOND, ((i % 10000) % 100));
			l = c.get(Calendar.HOUR_OF_DAY) * 10000 + c.get(Calendar.MINUTE)
					* 100 + c.get(Calendar.SECOND);
			// Filler slots have zero amount and zero change, so they extend the line without
			// adding volume.
			PriceBand pb = new PriceBand();
			pb.time = l;
			pb.price = f;
			pb.runningTotal = v;
			pb.amount = 0;
			pb.change = 0; // no change
			intradayVector.add(pb);
			i = l;
		}
	}

	/**
	 * Fills the pending ExtendedResult from one snapshot reply. The status is at offset 35 and the
	 * record starts at offset 39. The base record is 201 bytes, ending at 240. The 15064 layout
	 * adds 104 bytes, for 305 bytes ending at 344.
	 */
	private void parseSnapshot(byte[] buffer, int msgtype) {
		boolean isAfterHourData = false;
		// Message type 15064 inserts five extra summaries, five extra levels in each depth block
		// and count block, and a trailing total. Every other type uses the base layout.
		isAfterHourData = msgtype == 15064;
		int status = NumberUtils.readSignedIntLittleEndian(buffer, 35, 4);
		// Only a request still at state 0 is filled, so a late or repeated reply cannot overwrite
		// a finished one. Any status other than 0 or -1 leaves the request pending.
		if (pendingRequest != null && pendingRequest instanceof ExtendedResult
				&& pendingRequest.state == 0) {
			if (status == 0) { // success
				NumberUtils.copyBytesFrom(buffer, MarketConfig.keyBuffer, 2);
				ExtendedResult er = (ExtendedResult) pendingRequest;
				QuoteSnapshot qs = null;
				int i = 39;
				// Only the record's first byte is checked. Any byte past the header means the
				// whole record for this message type must follow. A reply that ends at the header
				// gives a null payload, but still completes the request.
				if (i < buffer.length) { // only if there are data
					qs = new QuoteSnapshot();
					qs.id = NumberUtils.readSignedIntLittleEndian(buffer, i, 4);
					i += 4;
					qs.kind = NumberUtils.readSignedIntLittleEndian(buffer, i, 4);
					i += 4;
					// Strings occupy fixed widths of 11 and 32 bytes, so the offset moves by the
					// full width whatever the text length.
					qs.code = NumberUtils.readCString(buffer, i, 11, "UTF-8");
					i += 11;
					qs.name = NumberUtils.readCString(buffer, i, 32, "UTF-8");
					i += 32;
					qs.status = NumberUtils.readSignedIntLittleEndian(buffer, i, 1);
					i += 1;
					qs.summary1 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.summary2 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.summary3 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.summary4 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.summary5 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.summary6 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.summary7 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.summary8 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.summary9 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.summary10 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.summary11 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.summary12 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					// The extra after-hours fields sit between the base blocks rather than at the
					// end. Reads must stay in this exact order, and each step must match its field
					// width: 4 for floats and ints, 2 for counts, 1 for flags.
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
					qs.firstDepth1 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.firstDepth2 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.firstDepth3 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.firstDepth4 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.firstDepth5 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					if (isAfterHourData) {
						qs.firstDepth6 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.firstDepth7 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.firstDepth8 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.firstDepth9 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.firstDepth10 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
					}
					qs.secondDepth1 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.secondDepth2 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.secondDepth3 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.secondDepth4 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.secondDepth5 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					if (isAfterHourData) {
						qs.secondDepth6 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.secondDepth7 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.secondDepth8 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.secondDepth9 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.secondDepth10 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
					}
					qs.thirdDepth1 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.thirdDepth2 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.thirdDepth3 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.thirdDepth4 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.thirdDepth5 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					if (isAfterHourData) {
						qs.thirdDepth6 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.thirdDepth7 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.thirdDepth8 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.thirdDepth9 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.thirdDepth10 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
					}
					qs.firstTotal = NumberUtils.readSignedIntLittleEndian(buffer, i, 4);
					i += 4;
					qs.secondTotal = NumberUtils.readSignedIntLittleEndian(buffer, i, 4);
					i += 4;
					qs.firstDepthCount1 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					qs.firstDepthCount2 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					qs.firstDepthCount3 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					qs.firstDepthCount4 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					qs.firstDepthCount5 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					if (isAfterHourData) {
						qs.firstDepthCount6 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
						qs.firstDepthCount7 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
						qs.firstDepthCount8 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
						qs.firstDepthCount9 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
						qs.firstDepthCount10 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
					}
					qs.secondDepthCount1 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					qs.secondDepthCount2 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					qs.secondDepthCount3 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					qs.secondDepthCount4 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					qs.secondDepthCount5 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					if (isAfterHourData) {
						qs.secondDepthCount6 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
						qs.secondDepthCount7 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
						qs.secondDepthCount8 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
						qs.secondDepthCount9 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
						qs.secondDepthCount10 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
					}
					qs.trailingTotal = NumberUtils.readSignedIntLittleEndian(buffer, i, 4);
					i += 4;
					qs.trailingFlag = NumberUtils.readSignedIntLittleEndian(buffer, i, 1);
					i += 1;
					qs.trailingPrice = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.lastPrice = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					// This is the last field read, so the offset is not advanced.
					if (isAfterHourData) {
						qs.afterHourTotal = NumberUtils.readSignedIntLittleEndian(buffer, i, 4);
					}
				}
				// Until the config is loaded and has a status code, a record whose code starts
				// with "N" keeps only its code and name. All price, depth and count fields are
				// dropped.
				if (!MarketConfig.isLoaded && !MarketConfig.hasStatusCode()) {
					if (qs != null && qs.code.startsWith("N")) {
						// keep only the code and name of this record
						new QuoteSnapshot();
						QuoteSnapshot tmpQs = new QuoteSnapshot();
						tmpQs.code = qs.code;
						tmpQs.name = qs.name;
						qs = tmpQs;
					}
				}
				er.payload = qs;
				// State 1 marks the request complete. It also makes the state check above ignore
				// any further replies for it.
				er.state = 1;
				// Both offset and responseType carry the message type, so readers can tell which
				// layout filled the payload.
				er.offset = msgtype;
				er.responseType = msgtype;
				if (!MarketConfig.isRunning)
					pendingRequest = er;
			} else if (status == -1) { // nodata
				// A "no data" reply completes the request without touching its payload.
				pendingRequest.state = 1;
			}
		}
	}
	
	
	/**
	 * Reads the same layout as parseSnapshot but never trims "N" codes. Both readers must change
	 * together if the record layout changes.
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
					qs.summary1 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.summary2 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.summary3 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.summary4 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.summary5 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.summary6 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.summary7 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.summary8 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.summary9 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.summary10 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.summary11 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.summary12 = NumberUtils.readFloatLittleEndian(buffer, i);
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
					qs.firstDepth1 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.firstDepth2 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.firstDepth3 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.firstDepth4 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.firstDepth5 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					if (isAfterHourData) {
						qs.firstDepth6 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.firstDepth7 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.firstDepth8 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.firstDepth9 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.firstDepth10 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
					}
					qs.secondDepth1 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.secondDepth2 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.secondDepth3 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.secondDepth4 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.secondDepth5 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					if (isAfterHourData) {
						qs.secondDepth6 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.secondDepth7 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.secondDepth8 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.secondDepth9 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.secondDepth10 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
					}
					qs.thirdDepth1 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.thirdDepth2 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.thirdDepth3 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.thirdDepth4 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					qs.thirdDepth5 = NumberUtils.readFloatLittleEndian(buffer, i);
					i += 4;
					if (isAfterHourData) {
						qs.thirdDepth6 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.thirdDepth7 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.thirdDepth8 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.thirdDepth9 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
						qs.thirdDepth10 = NumberUtils.readFloatLittleEndian(buffer, i);
						i += 4;
					}
					qs.firstTotal = NumberUtils.readSignedIntLittleEndian(buffer, i, 4);
					i += 4;
					qs.secondTotal = NumberUtils.readSignedIntLittleEndian(buffer, i, 4);
					i += 4;
					qs.firstDepthCount1 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					qs.firstDepthCount2 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					qs.firstDepthCount3 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					qs.firstDepthCount4 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					qs.firstDepthCount5 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					if (isAfterHourData) {
						qs.firstDepthCount6 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
						qs.firstDepthCount7 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
						qs.firstDepthCount8 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
						qs.firstDepthCount9 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
						qs.firstDepthCount10 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
					}
					qs.secondDepthCount1 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					qs.secondDepthCount2 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					qs.secondDepthCount3 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					qs.secondDepthCount4 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					qs.secondDepthCount5 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
					i += 2;
					if (isAfterHourData) {
						qs.secondDepthCount6 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
						qs.secondDepthCount7 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
						qs.secondDepthCount8 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
						qs.secondDepthCount9 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
						qs.secondDepthCount10 = NumberUtils.readSignedIntLittleEndian(buffer, i, 2);
						i += 2;
					}
					qs.trailingTotal = NumberUtils.readSignedIntLittleEndian(buffer, i, 4);
					i += 4;
					qs.trailingFlag = NumberUtils.readSignedIntLittleEndian(buffer, i, 1);
					i += 1;
					qs.trailingPrice = NumberUtils.readFloatLittleEndian(buffer, i);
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
	
	

}
