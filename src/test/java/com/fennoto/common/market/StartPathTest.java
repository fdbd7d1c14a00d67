/*
 * Drives the app's start on Robolectric against replacement servers that @Before starts and @After
 * closes around every test. The tests walk StartActivity through the first-run disclaimer and
 * setup dialogs to LoginActivity and MainActivity. They then check what the start stored, through
 * MarketConfig fields and the trade_servers and userinfo tables read with DatabaseHelperUtil, and
 * what the screens and toasts show. Each step awaits the next dialog or toast before acting on it,
 * and dialogs are answered through their positive or negative button.
 */
package com.fennoto.common.market;

import static com.fennoto.common.market.MarketTestSupport.await;
import static com.fennoto.common.market.MarketTestSupport.choose;
import static com.fennoto.common.market.MarketTestSupport.click;
import static com.fennoto.common.market.MarketTestSupport.dialog;
import static com.fennoto.common.market.MarketTestSupport.open;
import static com.fennoto.common.market.MarketTestSupport.text;
import static com.fennoto.common.market.MarketTestSupport.texts;
import static com.fennoto.common.market.MarketTestSupport.title;
import static com.fennoto.common.market.MarketTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.fennoto.common.market.feed.DatabaseHelperUtil;
import com.fennoto.common.market.feed.MarketConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.Closeable;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** The start path: splash, first-run disclaimer and setup, market login, main menu, exit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPathTest
{
	/**
	 * Holds every started server, so that stop() can close them all and none outlives its test.
	 */
	private Closeable servers;

	@Before
	public void start() throws Exception
	{
		servers = MarketTestSupport.startServers();
	}

	@After
	public void stop() throws Exception
	{
		servers.close();
	}

	@Test
	public void startReachesLoginScreen() throws Exception
	{
		LoginActivity login = MarketTestSupport.toLogin();
		List<String> shown = texts(login);
		// containsAll ignores order and extra texts; only the presence of each label is required.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Delayed quotes", "Local delayed", "User ID", "Password", "OK", "Exit")));
		// the title bar's icon shows the login tips
		MarketTestSupport.tapIcon(login);
		// The tips dialog is matched against the resource string, so a wording change in the
		// resources does not break this check.
		assertTrue(texts(dialog().getWindow().getDecorView()).contains(text("login_tip_text")));
		// on its way the start kept the HGT table, the trade servers and New York's time from the HTTP replacement
		assertTrue(MarketConfig.marketData.getHgt().contains("B600000"));
		Cursor c = DatabaseHelperUtil.rawQuery("select servername, serverip, serverport from trade_servers");
		assertTrue(c.moveToFirst());
		// Only the first trade_servers row is read, joined as name|ip|port.
		assertEquals("本地交易服务器|127.0.0.1|9000", c.getString(0) + "|" + c.getString(1) + "|" + c.getInt(2));
		c.close();
		// getOffset for the current instant includes daylight saving. In summer New York is -14
		// 400 000 ms from UTC, so serverTimeOffset must be about +14 400 000, within 5 s.
		long ny = TimeZone.getTimeZone("America/New_York").getOffset(System.currentTimeMillis());
		assertEquals(-ny, MarketConfig.serverTimeOffset, 5000);
	}

	@Test
	public void firstRunSetupIsSavedAndAskedOnce() throws Exception
	{
		// The disclaimer and setup questions below only come on the empty database; the second
		// start further down relies on what this first run saves.
		MarketTestSupport.freshDatabase();
		Robolectric.buildActivity(StartActivity.class).setup();
		await(() -> dialog() != null);
		assertEquals(text("system_duty"), title(dialog()));
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// "exit", then cancel: the setup choice comes back
		choose("start_initset_goinit_title", text("start_initset_goinit_item_exit"));
		// Choosing exit raises the exit alert. Its negative button cancels, and the test then
		// expects the same setup question again.
		await(() -> dialog() != null && text("exit_alert").equals(title(dialog())));
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		choose("start_initset_goinit_title", text("start_initset_goinit_item_start"));
		choose("start_initset_selectlanguage_title", text("start_initset_selectlanguage_item_zhcn"));
		choose("start_initset_selectarea_title", text("start_initset_selectarea_item_hk"));
		choose("start_initset_selectstyle_title", text("start_initset_selectstyle_item_hongkong"));
		choose("start_initset_selectrealtimemarket_title", text("start_initset_selectrealtimemarket_item_realtimeaccount"));
		choose("start_initset_selectrealtimepush_title", text("start_initset_selectrealtimepush_item_close"));
		await(() -> dialog() != null && text("start_initset_selectsetsuccess_title").equals(title(dialog())));
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		open(LoginActivity.class);
		Cursor c = DatabaseHelperUtil.rawQuery("select language, usage, pushflag from userinfo");
		assertTrue(c.moveToFirst());
		// The choices above must be stored as language 1, usage 1 and pushflag 0, the 0 following
		// from turning real-time push off.
		assertEquals("1 1 0", c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2));
		c.close();

		// the next start goes straight to the login screen
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(StartActivity.class).setup();
		open(LoginActivity.class);
		assertNull(dialog());
	}

	@Test
	public void refreshMarketServerList() throws Exception
	{
		LoginActivity login = MarketTestSupport.toLogin();
		// The real-time choice must be made first; the refresh button then asks for confirmation
		// in an alert_info dialog.
		view(login, "InstantRadio").performClick();
		view(login, "RefreshServer").performClick();
		await(() -> dialog() != null && text("alert_info").equals(title(dialog())));
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> text("market_server_update_success").equals(ShadowToast.getTextOfLatestToast()));
		// Success is shown both by the toast and by the new entry in the server list.
		assertTrue(texts(view(login, "ServerList")).contains("本地即時行情"));
	}

	/** The market login with an account: an empty field, a wrong password, an expired account, then demo. */
	@Test
	public void accountLogin() throws Exception
	{
		LoginActivity login = MarketTestSupport.toLogin();
		view(login, "InstantRadio").performClick();
		// Each case gives a user, a password and the string key of the expected toast: empty
		// password, wrong password, expired account.
		String[][] cases = { { "demo", "", "login_warning" }, { "demo", "wrong", "login_error" }, { "olduser", "old123", "user_outdate_login_error" } };
		for (String[] c : cases)
		{
			// Without the reset, the toast of the previous case would satisfy the await at once.
			ShadowToast.reset();
			((EditText) view(login, "LoginIdText")).setText(c[0]);
			((EditText) view(login, "LoginPwdText")).setText(c[1]);
			view(login, "LoginOk").performClick();
			await(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(text(c[2]), ShadowToast.getTextOfLatestToast());
		}
		((EditText) view(login, "LoginIdText")).setText("demo");
		((EditText) view(login, "LoginPwdText")).setText("demo123");
		view(login, "LoginOk").performClick();
		open(MainActivity.class);
		// The valid login leaves the server name that MarketConfig keeps for it.
		assertEquals("CIS.demo", MarketConfig.serverName);
	}

	/** The main menu's nine cells and its index ticker (Hang Seng from stubs/feed/data.txt). */
	@Test
	public void mainMenuShowsCellsAndIndexTicker() throws Exception
	{
		MainActivity menu = MarketTestSupport.toMainMenu("", "");
		List<String> cells = texts(view(menu, "GridView"));
		// The whole list is compared, so both the order and the number of the nine cells matter.
		assertEquals(Arrays.asList("Watch list", "Indexes", "Search", "Rankings", "Trade", "Recently viewed", "News", "System", "Exit"), cells);
		View ticker = view(menu, "Flipper_LinearLayout");
		// The ticker first shows "~~" in place of values; waiting for four texts without it
		// ensures the Hang Seng figures are in.
		await(() -> texts(ticker).size() >= 4 && !texts(ticker).contains("~~"));
		assertEquals(Arrays.asList("Hang Seng", "19,970.40", "+0.61%", "+120.20"), texts(ticker).subList(0, 4));
	}

	/** Exit asks first; OK ends the program (System.exit, caught here so the test's JVM lives on). */
	@Test
	public void exitAsksThenEndsTheProgram() throws Exception
	{
		MainActivity menu = MarketTestSupport.toMainMenu("", "");
		click(menu, text("exit_label"));
		assertEquals(text("exit_alert"), title(dialog()));
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling runs the queued dismissal, so the dialog is gone and the activity keeps running.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(dialog());
		assertFalse(menu.isFinishing());

		click(menu, text("exit_label"));
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SecurityManager none = System.getSecurityManager();
		// Every permission is allowed, which lets the finally block put the old manager back. Only
		// exit is refused, as a SecurityException carrying the status, so the exit run on the main
		// looper unwinds into this test instead of ending the JVM.
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission perm)
			{
			}

			@Override
			public void checkExit(int status)
			{
				throw new SecurityException("exit " + status);
			}
		});
		Throwable exit = null;
		try
		{
			shadowOf(Looper.getMainLooper()).idle();
		}
		catch (Throwable t)
		{
			exit = t;
		}
		finally
		{
			// Restored even when idle() throws, so later tests run without this manager.
			System.setSecurityManager(none);
		}
		// The looper may wrap the exception, so the causes are walked down to the
		// SecurityException.
		while (exit != null && !(exit instanceof SecurityException))
		{
			exit = exit.getCause();
		}
		// Status 0 is required; the activity must also be finishing and the process killed.
		assertEquals("exit 0", exit.getMessage());
		assertTrue(menu.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
