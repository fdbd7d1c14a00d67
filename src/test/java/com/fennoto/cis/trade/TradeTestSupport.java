/*
 * Drives the app under Robolectric from launch to the trade screens and supplies the helpers the
 * trade tests share. Each test starts the stub servers in startServers and reaches the main menu
 * lazily through menu(). stopServers then ends the trade connection, the market history connection
 * and the servers, in that order, because the app's singletons outlive each activity in this
 * process. Screen steps follow one pattern: a click or touch, then idling the main looper, then
 * polling with waitFor until a started intent, toast or dialog appears. The started intent is read
 * with getNextStartedActivity, which consumes it. Views and strings are found by resource name,
 * tables are read from DataTable's private cellTexts, and tool bars are hit by touch points
 * computed from their item list.
 */
package com.fennoto.cis.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fennoto.cis.trade.service.TradeApi;
import com.fennoto.common.common.component.DataTable;
import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.MarketTestSupport;
import com.fennoto.common.market.feed.HistoryDownloader;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Common ground of the trade tests: the servers of stubs/, the program's start to the main menu, the trade login. */
public abstract class TradeTestSupport
{
	/**
	 * Handle on the stub servers, closed after every test even when the clean-up before it throws.
	 */
	Closeable servers;
	/**
	 * Main menu built on first use by menu(); JUnit makes a new instance for each test method, so
	 * this starts out null.
	 */
	MainActivity menu;

	@Before
	public void startServers() throws Exception
	{
		// A toast left over from an earlier test would otherwise satisfy waits that look for a new
		// toast.
		ShadowToast.reset();
		servers = MarketTestSupport.startServers();
	}

	/** The main menu of the program's start with delayed quotes (unless a test started it otherwise). */
	MainActivity menu() throws Exception
	{
		// Built lazily, so a test that never needs the menu does not start it.
		if (menu == null)
			menu = MarketTestSupport.toMainMenu("", "");
		return menu;
	}

	@After
	public void stopServers() throws Exception
	{
		// the program stays in this process: its trade log-out and the market connection end here
		try
		{
			// Both singletons may be unset when a test never logged in or never opened quotes,
			// hence the null checks.
			if (TradeApi.instance != null)
				TradeApi.instance.connect();
			if (HistoryDownloader.getInstance(0).connection != null)
				HistoryDownloader.getInstance(0).connection.close();
		}
		finally
		{
			// Null when startServers failed before assigning it.
			if (servers != null)
				servers.close();
		}
	}

	/** Taps the main menu's Trade cell and returns the trade login screen it opens. */
	LoginActivity tradeLoginScreen() throws Exception
	{
		GridView grid = (GridView) view(menu(), "GridView");
		// Position 4 of the grid is the Trade cell; the child view, its position and its id are
		// all passed as 4.
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		Intent next = MarketTestSupport.started();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// setup drives the activity through create, start and resume, so its views exist when the
		// caller reads them.
		return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
	}

	/** Logs in as demo from the main menu's Trade cell and waits for the funds screen the login opens to load. */
	FundsActivity fundsScreen() throws Exception
	{
		// Every call makes a new login and a new funds screen; nothing is cached.
		final FundsActivity a = open(FundsActivity.class, login(tradeLoginScreen(), "demo", "123456"));
		waitFor(() -> a.account != null && !a.progressDialog.isShowing(), 30000);
		return a;
	}

	static <T extends Activity> T open(Class<T> expected, Intent next)
	{
		// Fails early with both class names when another screen was started, a clearer message
		// than a later cast error.
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Runs the main looper until the condition holds (background threads work meanwhile). */
	static void waitFor(BooleanSupplier done, long ms) throws Exception
	{
		// The deadline uses wall time because the background threads run in real time, not on
		// Robolectric's paused clock.
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
		{
			// The sleep lets network threads progress; idle then runs what they posted to the main
			// looper, which a paused looper does not run by itself.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more idle after the condition holds or time runs out, so posted follow-up work is
		// done. A timeout never throws; the caller's next assertion fails instead.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View view(Activity a, String id)
	{
		// getIdentifier returns 0 for an unknown name, so findViewById gives null and the caller's
		// cast or call fails.
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	static String string(Activity a, String name)
	{
		// An unknown name gives id 0, and getString then throws Resources.NotFoundException.
		return a.getString(a.getResources().getIdentifier(name, "string", a.getPackageName()));
	}

	/** Types user and password on the trade login screen, taps OK and returns the intent of the screen it opens (null: none). */
	static Intent login(LoginActivity a, String user, String password) throws Exception
	{
		// Cleared so the wait below reacts only to a toast caused by this login.
		ShadowToast.reset();
		((EditText) view(a, "LoginIdText")).setText(user);
		((EditText) view(a, "LoginPwdText")).setText(password);
		view(a, "LoginOk").performClick();
		// Stops on a started screen, on any toast, or when the latest alert dialog is not the
		// login's progress dialog.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null
				|| ShadowAlertDialog.getLatestAlertDialog() != a.progressDialog, 15000);
		// The intent is consumed here, so a later call sees null; null means the login opened
		// nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	/** The texts the table shows. */
	static CharSequence[][] cells(DataTable t) throws Exception
	{
		// cellTexts is private. getDeclaredField looks only at the concrete class, so it throws
		// NoSuchFieldException for a subclass of DataTable.
		Field f = t.getClass().getDeclaredField("cellTexts");
		f.setAccessible(true);
		CharSequence[][] c = (CharSequence[][]) f.get(t);
		// A table never filled gives zero rows instead of null.
		return c == null ? new CharSequence[0][] : c;
	}

	/** Whether the table shows a cell with this text. */
	static boolean shows(DataTable t, String text)
	{
		try
		{
			// Matches against the text of the whole table, so part of a cell also counts.
			return Arrays.deepToString(cells(t)).contains(text);
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/** Taps row `row` of the table, as a finger does. */
	static void tapRow(DataTable t, int row)
	{
		// Rows are the children of the activity's table2 view, counted from 0, and the touch lands
		// at (1, 1) inside the row. The table's context must be an Activity.
		touch(((android.view.ViewGroup) view((Activity) t.getContext(), "table2")).getChildAt(row), 1, 1);
	}

	/** A finger down and up at a point of the view. */
	static void touch(View v, float x, float y)
	{
		// Both events share one down time and one point: a tap with no movement.
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		// Idling runs the click that the tap produced before the caller looks for its result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts a view draws itself, as the screen shows them (the tool bars and the funds summary draw theirs). */
	static List<String> drawn(View v)
	{
		final List<String> texts = new ArrayList<String>();
		// At least 1×1, because createBitmap throws for a zero width or height, as a view not yet
		// laid out has.
		v.draw(new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888))
		{
			@Override
			public void drawText(String text, float x, float y, Paint paint)
			{
				// Records the text and then draws it as usual; text drawn through other drawText
				// overloads is not collected.
				texts.add(text);
				super.drawText(text, x, y, paint);
			}
		});
		return texts;
	}

	/** Taps the item of a tool bar that shows string `name`: its cell, or the action at the right end of a title bar. */
	static void tap(ToolBar bar, String name)
	{
		Activity a = (Activity) bar.getContext();
		int id = a.getResources().getIdentifier(name, "string", a.getPackageName());
		List<String> shown = drawn(bar);
		// Fails with the list of drawn texts when the bar does not show the label.
		assertTrue(a.getString(id) + " on " + shown, shown.contains(a.getString(id)));
		// When no item has this text, the tap goes near the right edge, where a title bar keeps
		// its action.
		float x = bar.getWidth() - 2;
		List items = bar.getItems();
		for (int i = 0; i < items.size(); i++)
			if (((MenuItemData) items.get(i)).getTextRes() == id)
				x = bar.getWidth() * (i + 0.5f) / items.size();
		touch(bar, x, bar.getHeight() / 2f);
	}

	static ToolBar bar(Activity a, String id)
	{
		return (ToolBar) view(a, id);
	}

	/** The view showing `text` (a button, a key, a list item), searched from `v` down. */
	static View find(View v, String text)
	{
		// Depth-first: a view's own text is checked before its children's, and the first match is
		// returned.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps the keys showing these labels. */
	static void keys(View root, String... labels)
	{
		for (String label : labels)
		{
			View k = find(root, label);
			// instanceof is false for null, so a label that is not found also fails here.
			assertTrue("no key " + label, k instanceof Button);
			k.performClick();
		}
		// One idle after all the keys lets their posted work run together.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clears the field and types text on the order screen's keypad. */
	static void enter(BuyOrSaleActivity a, EditText field, String text)
	{
		field.requestFocus();
		// Cleared first, so the typed keys make up the whole value.
		field.setText("");
		// split("") yields one string per character, e.g. "408.4" gives 4, 0, 8, ., 4, each used
		// as a key label.
		keys(view(a, "keyTableLayout"), text.split(""));
	}

	/** Types the code 700 on the keypad and waits for the stock's quote. */
	static void enterTencent(final BuyOrSaleActivity a) throws Exception
	{
		a.codeEdit.requestFocus();
		// Focus goes to the code field before the digits and the OK key are pressed.
		keys(view(a, "keyTableLayout"), "7", "0", "0", "OK");
		// The quote arriving with loading over means the screen is ready for price and volume.
		waitFor(() -> a.quote != null && !a.progressDialog.isShowing(), 15000);
	}

	/** Opens the order screen from the funds screen's bottom bar ("Order"). */
	BuyOrSaleActivity orderScreen() throws Exception
	{
		FundsActivity f = fundsScreen();
		tap(bar(f, "bottomToolBar"), "bottom_menu_order");
		Intent i = shadowOf(f).getNextStartedActivity();
		// The Order item opens the screen in mode "B".
		assertEquals("B", i.getStringExtra("type"));
		return open(BuyOrSaleActivity.class, i);
	}

	static ToolBar tabs(Activity a)
	{
		return (ToolBar) ((ViewGroup) view(a, "switchmenu")).getChildAt(0);
	}

	/** The last message dialog shown (progress dialogs come and go with the pushes). */
	static AlertDialog lastMessage()
	{
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks from newest to oldest and skips progress dialogs, which are AlertDialog
		// subclasses. Returns null when no message has been shown.
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof android.app.ProgressDialog))
				return (AlertDialog) shown.get(i);
		return null;
	}

	/** Confirms the order dialog, types the trade password when asked for it and returns the result message. */
	static AlertDialog confirm(BuyOrSaleActivity a, String password) throws Exception
	{
		// Remembered so that the result can be told apart from a message that was already on
		// screen.
		final AlertDialog before = lastMessage();
		CommissionAlertDialog confirm = (CommissionAlertDialog) ShadowDialog.getLatestDialog();
		confirm.findViewById(a.getResources().getIdentifier("ButtonOk", "id", a.getPackageName())).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final AlertDialog pw = lastMessage();
		// The password dialog is recognised by its title; when no new message appeared, pw equals
		// before and this step is skipped.
		if (pw != before && string(a, "trade_pass_input").equals(shadowOf(pw).getTitle().toString()))
		{
			View field = pw.getWindow().getDecorView().findFocus();
			((EditText) (field instanceof EditText ? field : editText(pw.getWindow().getDecorView()))).setText(password);
			pw.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// The result is the first message that is neither the earlier one nor the password dialog.
		waitFor(() -> lastMessage() != before && lastMessage() != pw, 15000);
		return lastMessage();
	}

	static EditText editText(View v)
	{
		if (v instanceof EditText)
			return (EditText) v;
		// Depth-first; the loop condition also ends the search for views that are not groups. A
		// matching child is searched twice, once to test and once to return.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (editText(((ViewGroup) v).getChildAt(i)) != null)
				return editText(((ViewGroup) v).getChildAt(i));
		return null;
	}

	/** Enters price and volume, presses the order button and goes through warning, confirmation and trade password. */
	static AlertDialog send(BuyOrSaleActivity a, String price, String volume, String password) throws Exception
	{
		enter(a, a.priceEdit, price);
		enter(a, a.volumeEdit, volume);
		view(a, "buyButton").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		if (!(ShadowDialog.getLatestDialog() instanceof CommissionAlertDialog))
		{
			// a price far from the market: the warning comes first
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling lets the confirmation that follows the warning appear before confirm reads
			// the latest dialog.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return confirm(a, password);
	}
}
