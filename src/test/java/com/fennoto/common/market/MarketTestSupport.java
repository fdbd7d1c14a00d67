/*
 * Drives the app under Robolectric the way a person would: it starts the stub servers, resets the
 * shared database and feed connection, walks the first-run dialogs, and then moves through screens
 * by the texts they show. Nearly every helper relies on await, which alternates short sleeps with
 * idling the main looper so that work on other threads and posted messages can finish. A screen
 * change is a tap followed by open, which turns the intent the app last started into a set-up
 * activity of the expected class. Taps are found in the view tree: texts gathers visible lines,
 * find picks the first TextView holding one, and click climbs to something that takes the tap.
 * ToolBar items are painted rather than views, so tapBar draws each bar first and reads its
 * private geometry by reflection to compute where to touch.
 */
package com.fennoto.common.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.market.feed.DatabaseHelperUtil;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.stub.feed.FeedServer;
import com.fennoto.stub.http.HttpStubServer;
import com.fennoto.stub.trade.TradeServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Closeable;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Set-up shared by the tests on the market side: the server replacements, the program's own start to its screens, a person's taps. */
public final class MarketTestSupport
{
	/**
	 * Only static helpers; never instantiated.
	 */
	private MarketTestSupport()
	{
	}

	/** Starts the server replacements of stubs/ on the ports res/ names (feed 7709, trade 9000, HTTP 80); close() stops all three. */
	public static Closeable startServers() throws Exception
	{
		final Closeable feed = FeedServer.start(7709);
		final Closeable trade = TradeServer.start(9000);
		final Closeable http = HttpStubServer.start(80);
		// The returned Closeable captures the three handles and closes them in the order they were
		// started.
		return () -> {
			feed.close();
			trade.close();
			http.close();
		};
	}

	/** The app keeps its database in a static field: dropped and its file deleted, the next DatabaseHelperUtil opens a new one. */
	public static void freshDatabase() throws Exception
	{
		// The field is private and static, so it is read through reflection with a null receiver.
		Field f = DatabaseHelperUtil.class.getDeclaredField("database");
		f.setAccessible(true);
		SQLiteDatabase db = (SQLiteDatabase) f.get(null);
		// Null when no database has been opened in this JVM yet; then only the field is cleared.
		if (db != null)
		{
			db.close();
			SQLiteDatabase.deleteDatabase(new File(db.getPath()));
		}
		// With the field null, the next use of DatabaseHelperUtil opens a new database instead of
		// reusing the closed one.
		f.set(null, null);
	}

	/** The program's start on a first run to the market login screen: no feed connection, a fresh database,
	 *  StartActivity, the disclaimer accepted, "Use default settings", "Hong Kong". */
	public static LoginActivity toLogin() throws Exception
	{
		// as in a new process: no feed connection left from an earlier start in this JVM (a second login
		// beside a live connection can lose its exchange)
		if (HistoryDownloader.getInstance(0).connection != null)
		{
			HistoryDownloader.getInstance(0).connection.close();
		}
		freshDatabase();
		// Clears the dialogs and toasts recorded by an earlier test, so dialog() cannot return an
		// old dialog before the splash shows its own.
		ShadowAlertDialog.reset();
		ShadowToast.reset();
		// setup() runs create, start and resume on a new StartActivity.
		Robolectric.buildActivity(StartActivity.class).setup();
		// the splash counts 3 s on its own thread
		await(() -> dialog() != null);
		// The first dialog must be the disclaimer, titled by the string resource system_duty.
		assertEquals(text("system_duty"), title(dialog()));
		((android.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Each choose waits for its own title, so the second dialog is only looked for after the
		// first choice has opened it.
		choose("start_initset_goinit_title", text("start_initset_goinit_item_default"));
		choose("start_initset_selectarea_title", text("start_initset_selectarea_item_hk"));
		// open fails unless LoginActivity is the activity the app started next.
		return open(LoginActivity.class);
	}

	/** The program's own start, as a person takes it on a first run: a fresh database, StartActivity,
	 *  the disclaimer accepted, "Use default settings", "Hong Kong", then on the market LoginActivity the
	 *  given account (empty user = delayed quotes) and OK; returns the MainActivity the login opens, set up
	 *  (Robolectric.buildActivity(cls, startedIntent).setup()) and loaded. */
	public static MainActivity toMainMenu(String user, String password) throws Exception
	{
		LoginActivity login = toLogin();
		// An empty user leaves the login form as it opens and only presses OK.
		if (!user.isEmpty())
		{
			// Selects the radio named InstantRadio before the id and password fields are filled.
			view(login, "InstantRadio").performClick();
			((EditText) view(login, "LoginIdText")).setText(user);
			((EditText) view(login, "LoginPwdText")).setText(password);
		}
		view(login, "LoginOk").performClick();
		// the main menu loads its index ticker as it is created
		return open(MainActivity.class);
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	public static void await(Callable<Boolean> done) throws Exception
	{
		// The condition is checked before the first sleep, so a condition that already holds
		// returns at once; otherwise 500 rounds of 20 ms give the 10 s limit, plus the time the
		// idles take.
		for (int i = 0; i < 500 && !done.call(); i++)
		{
			Thread.sleep(20);
			// Runs the messages posted to the main looper, including those that background threads
			// post back.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The condition is called once more here, so conditions with side effects must tolerate a
		// repeated call.
		assertTrue(done.call());
	}

	/** Waits until the screen shows all these texts. */
	public static void shows(Activity a, String... shown) throws Exception
	{
		try
		{
			await(() -> texts(a).containsAll(java.util.Arrays.asList(shown)));
		}
		catch (AssertionError e)
		{
			// Replaces the timeout's message with the screen's class name and every visible line,
			// which shows what was there instead.
			throw new AssertionError(a.getClass().getSimpleName() + " shows " + texts(a));
		}
	}

	/** Runs the main looper until the app starts an activity (at most 10 s) and returns its intent. */
	public static Intent started() throws Exception
	{
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent from the queue, so the array keeps it once
		// found; otherwise the final extra call in await would pop the next intent or null.
		await(() -> next[0] != null || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Opens the screen the app starts next, as Android would, after checking it is the expected one. */
	public static <T extends Activity> T open(Class<T> expected) throws Exception
	{
		Intent next = started();
		// Compares by class name against the component of the started intent.
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// Builds the activity with the app's own intent, so its extras reach the new screen.
		T a = Robolectric.buildActivity(expected, next).setup().get();
		// Runs what onCreate and onResume posted before the caller inspects the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** The string resource of that name. */
	public static String text(String name)
	{
		android.content.res.Resources r = RuntimeEnvironment.getApplication().getResources();
		// An unknown name gives identifier 0, and getString then throws
		// Resources.NotFoundException.
		return r.getString(r.getIdentifier(name, "string", RuntimeEnvironment.getApplication().getPackageName()));
	}

	public static View view(Activity a, String id)
	{
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	/** The latest dialog, while it shows. */
	public static Dialog dialog()
	{
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog stays recorded after it is dismissed, so the isShowing check makes
		// waits for a dialog hold until one actually shows.
		return d != null && d.isShowing() ? d : null;
	}

	public static String title(Dialog d)
	{
		// AlertDialog has its own shadow for its title, and other dialogs use ShadowDialog;
		// String.valueOf turns a missing title into "null".
		return String.valueOf(d instanceof android.app.AlertDialog ? shadowOf((android.app.AlertDialog) d).getTitle() : shadowOf(d).getTitle());
	}

	/** In the showing dialog titled by string resource titleName, taps the item showing text. */
	public static void choose(String titleName, String text) throws Exception
	{
		// Matching the title as well as the presence of a dialog waits out any other dialog that
		// is still showing.
		await(() -> dialog() != null && text(titleName).equals(title(dialog())));
		click(dialog().getWindow().getDecorView(), text);
	}

	/** The visible texts below v, line by line. */
	public static List<String> texts(View v)
	{
		List<String> out = new ArrayList<String>();
		// A hidden or gone view contributes nothing, and its children are not visited.
		if (v == null || v.getVisibility() != View.VISIBLE)
		{
			return out;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
		{
			// Multi-line text is split, so each line compares on its own; for example, "a\nb"
			// gives "a" and "b".
			for (String line : ((TextView) v).getText().toString().split("\n"))
			{
				out.add(line.replace('\u00a0', ' ').strip());
			}
		}
		// A view's own lines come before its children's, in depth-first tree order; an EditText is
		// a TextView, so typed text is included too.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	/**
	 * Starts from the decor view, so both the title area and the content are included.
	 */
	public static List<String> texts(Activity a)
	{
		return texts(a.getWindow().getDecorView());
	}

	/** The texts a view draws itself (the charts and queues draw with Canvas.drawText), drawn at its laid-out size. */
	public static List<String> drawn(View v)
	{
		final List<String> out = new ArrayList<String>();
		// createBitmap rejects a width or height of zero, so a view that is not laid out still
		// gets a 1 x 1 bitmap.
		Canvas c = new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888))
		{
			@Override
			public void drawText(String text, float x, float y, Paint paint)
			{
				out.add(text.trim());
				// Only this overload also passes the call on to the real canvas; the others only
				// record the text.
				super.drawText(text, x, y, paint);
			}

			@Override
			public void drawText(String text, int start, int end, float x, float y, Paint paint)
			{
				out.add(text.substring(start, end).trim());
			}

			@Override
			public void drawText(char[] text, int index, int count, float x, float y, Paint paint)
			{
				out.add(new String(text, index, count).trim());
			}

			@Override
			public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint)
			{
				out.add(text.subSequence(start, end).toString().trim());
			}
		};
		// draw runs the view's own drawing and its children's into the recording canvas.
		v.draw(c);
		// Drops every text that was blank once trimmed.
		out.removeAll(java.util.Collections.singleton(""));
		return out;
	}

	/** The first visible view below v showing text as one of its lines. */
	public static View find(View v, String text)
	{
		if (v == null || v.getVisibility() != View.VISIBLE)
		{
			return null;
		}
		// Uses the split, trimmed lines of texts, so a view matches when any one of its lines
		// equals text exactly.
		if (v instanceof TextView && texts(v).contains(text))
		{
			return v;
		}
		// Children are searched in order, and the first match found depth-first wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/** Taps what shows text below root (waiting until it shows): a list or grid item, or the clickable view holding it. */
	public static void click(View root, String text) throws Exception
	{
		await(() -> find(root, text) != null);
		// Searched again because await returns no value; nothing runs on the looper between the
		// two calls.
		View v = find(root, text);
		// Climbs to the first clickable ancestor, but stops at a direct child of an AdapterView,
		// whose rows are tapped as items instead.
		while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView))
		{
			v = (View) v.getParent();
		}
		if (v.getParent() instanceof AdapterView)
		{
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int pos = list.getPositionForView(v);
			// performItemClick calls the list's item listener with the row's adapter position and
			// id, as a tap on the row would.
			list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		}
		else
		{
			v.performClick();
		}
		// Runs the work the tap posted before the caller looks at the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void click(Activity a, String text) throws Exception
	{
		click(a.getWindow().getDecorView(), text);
	}

	/** Taps the row of a table screen that shows text, as a finger does. */
	public static void tapRow(Activity a, String text) throws Exception
	{
		// shows waits for the text and, on timeout, fails with the screen's texts.
		shows(a, text);
		View v = find(a.getWindow().getDecorView(), text);
		// Climbs to the enclosing TableRow so the row's own touch handling receives the tap.
		while (!(v instanceof TableRow))
		{
			v = (View) v.getParent();
		}
		// (1, 1) is the row's top-left corner in its own coordinates.
		touch(v, 1, 1);
	}

	/** Opens the bottom bar's "More" and taps its item named by string resource name. */
	public static void more(Activity a, String name) throws Exception
	{
		tapBar(a, "bottom_more");
		// The "More" tab opens a dialog, and its items are tapped inside that dialog's window.
		await(() -> dialog() != null);
		click(dialog().getWindow().getDecorView(), text(name));
	}

	/** Presses Back. */
	public static void back(Activity a)
	{
		// Both events are sent because Activity handles Back when the key comes up after it went
		// down.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses Back on from, which brings the still open to to the front again (the intent the app starts for it). */
	public static <T extends Activity> T backTo(Activity from, T to) throws Exception
	{
		back(from);
		// The earlier screen is not rebuilt: its start intent is consumed and checked, and the
		// same instance is returned with its state.
		assertEquals(to.getClass().getName(), started().getComponent().getClassName());
		return to;
	}

	/** A finger down and up on v at (x, y) of v. */
	public static void touch(View v, float x, float y)
	{
		long t = SystemClock.uptimeMillis();
		// Down and up share the down time, and the up comes 50 ms later, well below the long-press
		// timeout.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the item named by string resource name on the screen's tool bars (they draw their own items,
	 *  and take taps once drawn): a tab of a bottom bar, the action button or an arrow of a title bar. */
	public static void tapBar(Activity a, String name) throws Exception
	{
		// Resolves the name to a string resource id, which is compared with the ids the bar's
		// items carry.
		int id = a.getResources().getIdentifier(name, "string", a.getPackageName());
		for (ToolBar bar : bars(a.getWindow().getDecorView()))
		{
			// Each bar is drawn before it is read, because its item places and arrow positions are
			// only known once it has drawn.
			bar.draw(new Canvas(Bitmap.createBitmap(Math.max(1, bar.getWidth()), Math.max(1, bar.getHeight()), Bitmap.Config.ARGB_8888)));
			List<?> items = bar.getItems();
			for (int i = 0; i < items.size(); i++)
			{
				if (((MenuItemData) items.get(i)).getTextRes() == id)
				{
					// Items share the width evenly, so item i of n is touched at its centre; for
					// example, width 480 with 4 items puts i = 1 at (1.5 × 480) / 4 = 180.
					touch(bar, (i + 0.5f) * bar.getWidth() / items.size(), bar.getHeight() / 2f);
					return;
				}
			}
			// A bar without items is taken as a title bar, whose action button is touched one
			// pixel inside the right edge.
			if (items.isEmpty() && id == field(bar, "actionResId").getInt(bar))
			{
				touch(bar, bar.getWidth() - 1, bar.getHeight() / 2f);
				return;
			}
			// Arrows count only when the bar shows them; the touch lands at the drawn arrow's left
			// x plus half the arrow width.
			if (items.isEmpty() && (name.equals("menu_prev") || name.equals("menu_next")) && field(bar, "showArrows").getBoolean(bar))
			{
				float x = field(bar, name.equals("menu_prev") ? "prevArrowX" : "nextArrowX").getFloat(bar);
				touch(bar, x + field(bar, "arrowWidth").getFloat(bar) / 2, bar.getHeight() / 2f);
				return;
			}
		}
		// No shown bar had the item, as a tab, an action or an arrow.
		throw new AssertionError("no tool bar item " + name);
	}

	/** Taps the icon at the left of the screen's title bar. */
	public static void tapIcon(Activity a) throws Exception
	{
		// The first shown ToolBar in tree order is taken as the title bar.
		ToolBar top = bars(a.getWindow().getDecorView()).get(0);
		top.draw(new Canvas(Bitmap.createBitmap(Math.max(1, top.getWidth()), Math.max(1, top.getHeight()), Bitmap.Config.ARGB_8888)));
		// x = 1 touches the bar's left edge, where the icon is, and the wait then requires the
		// menu dialog to show.
		touch(top, 1, top.getHeight() / 2f);
		await(() -> dialog() != null);
	}

	/** Taps the title bar's icon and, in the menu it opens, "Home": returns the main menu it opens. */
	public static MainActivity home(Activity a) throws Exception
	{
		tapIcon(a);
		// The item is found by the text of the menu_home string resource inside the menu dialog.
		click(dialog().getWindow().getDecorView(), text("menu_home"));
		return open(MainActivity.class);
	}

	/** Where the bar drew an item (it keeps the places it drew to, as a person sees them). */
	private static Field field(ToolBar bar, String name) throws Exception
	{
		// Looks only at fields declared on ToolBar itself and throws NoSuchFieldException for an
		// unknown name.
		Field f = ToolBar.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static List<ToolBar> bars(View v)
	{
		List<ToolBar> out = new ArrayList<ToolBar>();
		// isShown requires the bar and all its ancestors to be visible, so bars of hidden screens
		// are skipped.
		if (v instanceof ToolBar && v.isShown())
		{
			out.add((ToolBar) v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			out.addAll(bars(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}
}
