/*
 * Collects static helpers for the market screens; none keeps state of its own, which lives in
 * MarketConfig, HistoryDownloader, NetworkMonitor and the userchoice and userinfo tables reached
 * through DatabaseHelperUtil. fetch and waitFor block the calling thread by polling, so they
 * belong on worker threads. The watch list helpers read and write userchoice, while
 * initUserSettings and saveUserInfo read and clear userinfo.
 */
package com.fennoto.common.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.DetailNavigator;
import com.fennoto.common.market.PriceDetail;
import com.fennoto.common.market.feed.DatabaseHelperUtil;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.common.market.feed.NetworkMonitor;
import com.fennoto.common.market.data.PendingRequest;
import com.fennoto.common.market.util.QueryTimeoutException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Static helpers shared by the market screens: waiting for feed replies, the watch list (table
 * userchoice), code and name display, network state and user settings.
 */
public final class QuoteService {

	/**
	 * Waits until the feed has answered the request (state no longer 0), at most 30 seconds.
	 */
	public static void fetch(PendingRequest request) throws QueryTimeoutException {
		waitFor(request, 30000L);
	}

	/**
	 * Waits until the feed has answered the request or the time is up.
	 */
	public static void waitFor(PendingRequest request, long timeout) throws QueryTimeoutException {
		// An absolute deadline keeps the limit fixed however long each sleep really takes; a
		// request already answered returns at once.
		long end = System.currentTimeMillis() + timeout;
		while (request.state == 0) {
			if (System.currentTimeMillis() >= end) {
				throw new QueryTimeoutException(request);
			}
			try {
				// Polling every 20 ms checks a 30-second wait about 1500 times; an interrupt ends
				// the wait as a timeout, and the interrupt flag stays cleared.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new QueryTimeoutException(request);
			}
		}
	}

	/** Shows the timeout of a request and clears the pending one so the next can go out. */
	public static void showError(final BaseActivity activity, PendingRequest request) {
		HistoryDownloader.getInstance(0).pendingRequest = null;
		activity.postNetworkError();
	}

	/** Adds a code to the watch list unless it is there already. */
	public static void addStock(Context context, String code) {
		// Checking first means a repeated add leaves a single row for the code.
		if (!isFavorite(context, code)) {
			DatabaseHelperUtil.execSql("insert into userchoice(code) values(?)", new Object[] { code });
		}
	}

	public static boolean isFavorite(Context context, String code) {
		Cursor c = DatabaseHelperUtil.rawQuery("select code from userchoice");
		boolean found = false;
		// Scans every stored code in Java and stops at the first equal one; the cursor is closed
		// after the scan.
		while (!found && c.moveToNext()) {
			found = code.equals(c.getString(0));
		}
		c.close();
		return found;
	}

	public static void removeFavorite(Context context, String code) {
		DatabaseHelperUtil.execSql("delete from userchoice where code=?", new Object[] { code });
	}

	/** The watch list codes in the order they were added. */
	public static String[] loadChoiceNames(Context context) {
		Cursor c = DatabaseHelperUtil.rawQuery("select code from userchoice order by cid");
		// The array is sized from the cursor count, so each row fills one slot and an empty table
		// gives an empty array.
		String[] codes = new String[c.getCount()];
		for (int i = 0; c.moveToNext(); i++) {
			codes[i] = c.getString(0);
		}
		c.close();
		return codes;
	}

	/** The code as shown: without its market letter (E00700 gives 00700). */
	public static String formatCode(String code) {
		// Null and one-character codes come back unchanged rather than emptied.
		return code != null && code.length() > 1 ? code.substring(1) : code;
	}

	/** The market of a code from its letter: E Hong Kong, A Shenzhen, B Shanghai, N US. */
	public static String getMarketName(String code) {
		// Null or empty codes map to a blank char and fall to the default, returning an empty
		// string, as do unknown letters.
		switch (code == null || code.length() == 0 ? ' ' : code.charAt(0)) {
			case 'E':
				return "HK";
			case 'A':
				return "SZ";
			case 'B':
				return "SH";
			case 'N':
				return "US";
			default:
				return "";
		}
	}

	/** The name of a code: a quoted stock's name, else an index name, else the code itself. */
	public static String getName(String code) {
		String value = (String) MarketConfig.classNameMap.get(code);
		if (value != null) {
			// Values hold a prefix and a bar before the name; with no bar, indexOf gives -1 and
			// the whole value is returned.
			return value.substring(value.indexOf('|') + 1);
		}
		for (Iterator it = MarketConfig.indexNames.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			String key = (String) e.getKey();
			// Index keys carry the code after the bar, so the map is scanned linearly and the
			// first key whose tail equals the code wins.
			if (key.substring(key.indexOf('|') + 1).equals(code)) {
				value = (String) e.getValue();
				return value.substring(value.indexOf('|') + 1);
			}
		}
		return code;
	}

	public static String format(Date date, String pattern) {
		// A fresh SimpleDateFormat per call avoids sharing that class, which is not thread-safe,
		// across threads.
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String format(Calendar calendar, String pattern) {
		return format(calendar.getTime(), pattern);
	}

	/** Puts the code first in the recently viewed list. */
	public static void setCurrentCode(String code) {
		// Removing before inserting keeps one entry per code: from [A, B, C], setCurrentCode(C)
		// gives [C, A, B], and a new code D gives [D, A, B, C].
		MarketConfig.symbolList.remove(code);
		MarketConfig.symbolList.add(0, code);
	}

	/** Opens the quote page of a code. */
	public static void openDetail(Activity activity, String code) {
		new DetailNavigator().loadQuote(activity, code, new String[] { code }, PriceDetail.class, false);
	}

	/** Asks the feed to push updates of this code. */
	public static void subscribe(String code) {
		HistoryDownloader.getInstance(0).requestStock(code, 1, 1);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Marks the connection as broken so the network check closes it and the screens reconnect. */
	public static void handleNetworkDisabled(BaseActivity activity) {
		NetworkMonitor.getInstance().setState(3);
	}

	/** Called while the network is up; the monitor keeps the connection state, nothing to reset. */
	public static void refreshNetworkState() {
	}

	public static boolean isRooted() {
		// Only checks for an su binary in the two usual system paths.
		return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Drawables without an intrinsic size report -1, and createBitmap rejects sizes below 1,
		// so each side is at least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public static int getTextHeight(float textSize) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative, so descent minus ascent is the full line height, rounded up to whole
		// pixels.
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	/** 1 in landscape, 0 in portrait. */
	public static int getScreenMode(Activity activity) {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
	}

	/** Forgets the settings of an earlier setup, so the new choices are the only ones kept. */
	public static void saveUserInfo(Context context) {
		DatabaseHelperUtil.execSql("delete from userinfo");
	}

	/** Loads language, refresh interval and push mode of the stored user settings. */
	public static void initUserSettings(Context context) {
		Cursor c = DatabaseHelperUtil.rawQuery("select language,interval,pushflag from userinfo order by uid desc");
		// Rows come newest uid first, so only the latest settings are applied; with no row the
		// current MarketConfig values stay.
		if (c.moveToFirst()) {
			MarketConfig.languageIndex = c.getInt(0);
			MarketConfig.refreshSecondsM = c.getInt(1);
			MarketConfig.numberMode = c.getInt(2);
		}
		c.close();
	}

	/** A copy of a serializable object graph. */
	public static Object deepCopy(Object o) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(o);
			out.close();
			// Every object reachable from o must be Serializable, as the trade model types are, or
			// the failure is rethrown as RuntimeException; nested objects are copied too, not
			// shared.
			return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
