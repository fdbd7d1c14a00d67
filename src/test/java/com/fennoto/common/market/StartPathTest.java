package com.fennoto.common.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.fennoto.common.market.feed.DatabaseHelperUtil;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.stub.feed.FeedServer;
import com.fennoto.stub.http.HttpStubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Closeable;

/** The start path: splash, first-run disclaimer and setup, market login, main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest
{
	@Before
	public void freshDatabase() throws Exception
	{
		MarketTestSupport.freshDatabase();
		ShadowAlertDialog.reset();
	}

	/** Runs the main looper for ms of real time (the splash counts 3 s on its own thread). */
	static void run(long ms) throws Exception
	{
		long end = System.currentTimeMillis() + ms;
		do
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		while (System.currentTimeMillis() < end);
	}

	static AlertDialog dialog()
	{
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String title(AlertDialog d)
	{
		return shadowOf(d).getTitle().toString();
	}

	static String text(String name)
	{
		android.content.res.Resources r = RuntimeEnvironment.getApplication().getResources();
		return r.getString(r.getIdentifier(name, "string", RuntimeEnvironment.getApplication().getPackageName()));
	}

	/** Picks item `which` of the latest list dialog, which must have the given title. */
	static void choose(String titleName, int which) throws Exception
	{
		assertEquals(text(titleName), title(dialog()));
		shadowOf(dialog()).clickOnItem(which);
		run(0);
	}

	static View view(Activity a, String id)
	{
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	static Intent nextStarted()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Launches StartActivity; on a first run accepts the disclaimer and keeps the default settings. */
	static Intent startToLogin() throws Exception
	{
		Robolectric.buildActivity(StartActivity.class).setup();
		run(3500);
		if (dialog() != null)
		{
			assertEquals(text("system_duty"), title(dialog()));
			dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			run(0);
			choose("start_initset_goinit_title", 1);
			choose("start_initset_selectarea_title", 1);
		}
		Intent login = nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		return login;
	}

	@Test
	public void startReachesLoginScreen() throws Exception
	{
		Closeable http = HttpStubServer.start(80);
		try
		{
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class, startToLogin()).setup().get();
			run(0);
			assertNotNull(view(login, "LoginOk"));
			assertTrue(view(login, "ServerList").isShown());
			// the splash kept the HGT table it loaded
			assertTrue(MarketConfig.marketData.getHgt().contains("B600000"));
		}
		finally
		{
			http.close();
		}
	}

	@Test
	public void expiredAccountIsRefused() throws Exception
	{
		FeedServer feed = FeedServer.start(7709);
		try
		{
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class, startToLogin()).setup().get();
			run(0);
			view(login, "InstantRadio").performClick();
			((EditText) view(login, "LoginIdText")).setText("olduser");
			((EditText) view(login, "LoginPwdText")).setText("old123");
			view(login, "LoginOk").performClick();
			for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++)
			{
				run(100);
			}
			assertEquals(text("user_outdate_login_error"), ShadowToast.getTextOfLatestToast());
			assertNull(nextStarted());
		}
		finally
		{
			feed.close();
		}
	}

	@Test
	public void refreshMarketServerList() throws Exception
	{
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, startToLogin()).setup().get();
		run(0);
		view(login, "InstantRadio").performClick();
		Spinner servers = (Spinner) view(login, "ServerList");
		Closeable http = HttpStubServer.start(80);
		try
		{
			view(login, "RefreshServer").performClick();
			run(0);
			assertEquals(text("alert_info"), title(dialog()));
			dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			run(0);
			assertEquals(text("market_server_update_success"), ShadowToast.getTextOfLatestToast());
			assertEquals("本地即時行情", servers.getSelectedItem().toString());
		}
		finally
		{
			http.close();
		}
	}

	@Test
	public void firstRunSetupIsSavedAndAskedOnce() throws Exception
	{
		Robolectric.buildActivity(StartActivity.class).setup();
		run(3500);
		assertEquals(text("system_duty"), title(dialog()));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(0);
		// "exit", then cancel: the setup choice comes back
		choose("start_initset_goinit_title", 2);
		assertEquals(text("exit_alert"), title(dialog()));
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		run(0);
		choose("start_initset_goinit_title", 0);
		choose("start_initset_selectlanguage_title", 0);
		choose("start_initset_selectarea_title", 1);
		choose("start_initset_selectstyle_title", 1);
		choose("start_initset_selectrealtimemarket_title", 1);
		choose("start_initset_selectrealtimepush_title", 1);
		assertEquals(text("start_initset_selectsetsuccess_title"), title(dialog()));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(0);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		Cursor c = DatabaseHelperUtil.rawQuery("select language, usage, pushflag from userinfo");
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(0));
		assertEquals(1, c.getInt(1));
		assertEquals(0, c.getInt(2));
		c.close();

		// the next start goes straight to the login screen
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(StartActivity.class).setup();
		run(3500);
		assertNull(dialog());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void delayedLoginReachesMainMenu() throws Exception
	{
		FeedServer feed = FeedServer.start(7709);
		try
		{
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class, startToLogin()).setup().get();
			run(0);
			view(login, "LoginOk").performClick();
			Intent main = null;
			for (int i = 0; i < 100 && main == null; i++)
			{
				run(100);
				main = nextStarted();
			}
			assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
			Activity menu = Robolectric.buildActivity(MainActivity.class, main).setup().get();
			run(0);
			GridView grid = (GridView) view(menu, "GridView");
			assertEquals(9, grid.getAdapter().getCount());
		}
		finally
		{
			feed.close();
		}
	}
}
