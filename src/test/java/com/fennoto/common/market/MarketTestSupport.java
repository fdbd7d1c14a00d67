package com.fennoto.common.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fennoto.common.market.data.Category;
import com.fennoto.common.market.feed.DatabaseHelperUtil;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.stub.feed.FeedServer;
import com.fennoto.stub.http.HttpStubServer;
import com.fennoto.stub.trade.TradeServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Set-up shared by the tests on the market side: a fresh database, the feed replacement, a delayed login. */
public final class MarketTestSupport
{
	private MarketTestSupport()
	{
	}

	/** The app keeps its database in a static field: dropped, the next DatabaseHelperUtil opens a new one. */
	public static void freshDatabase() throws Exception
	{
		Field f = DatabaseHelperUtil.class.getDeclaredField("database");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Starts the feed replacement on a free port as the app's only market server and logs in delayed. */
	public static FeedServer startFeed() throws Exception
	{
		FeedServer server = FeedServer.start(0);
		Category local = new Category();
		local.code = "127.0.0.1";
		local.level = server.getPort();
		MarketConfig.pendingList = new ArrayList();
		MarketConfig.pendingList.add(local);
		HistoryDownloader.getInstance(0).pendingRequest = null;
		assertEquals(0, HistoryDownloader.getInstance(0).login("", "", ""));
		return server;
	}

	/** Closes the app's feed connection, then the server. */
	public static void stopFeed(FeedServer server) throws Exception
	{
		HistoryDownloader.getInstance(0).connection.close();
		server.close();
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	public static void await(Callable<Boolean> done) throws Exception
	{
		for (int i = 0; i < 500 && !done.call(); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/** Runs the main looper until the app starts an activity (at most 10 s) and returns its intent. */
	public static Intent started() throws Exception
	{
		final Intent[] next = new Intent[1];
		await(() -> next[0] != null || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the server replacements of stubs/ on the ports res/ names (feed 7709, trade 9000, HTTP 80); close() stops all three. */
	public static Closeable startServers() throws Exception
	{
		final Closeable feed = FeedServer.start(7709);
		final Closeable trade;
		final Closeable http;
		try
		{
			trade = TradeServer.start(9000);
		}
		catch (Exception e)
		{
			feed.close();
			throw e;
		}
		try
		{
			http = HttpStubServer.start(80);
		}
		catch (Exception e)
		{
			feed.close();
			trade.close();
			throw e;
		}
		return () -> {
			try
			{
				http.close();
			}
			finally
			{
				try
				{
					trade.close();
				}
				finally
				{
					feed.close();
				}
			}
		};
	}

	/** The program's own start, as a person takes it on a first run: a fresh database, StartActivity,
	 *  the disclaimer accepted, "Use default settings", "Hong Kong", then on the market LoginActivity the
	 *  given account (empty user = delayed quotes) and OK; returns the MainActivity the login opens, set up
	 *  (Robolectric.buildActivity(cls, startedIntent).setup()) and loaded. */
	public static MainActivity toMainMenu(String user, String password) throws Exception
	{
		freshDatabase();
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(StartActivity.class).setup();
		// the splash counts about 3 s on its own thread, then the first run asks its questions
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog duty = ShadowAlertDialog.getLatestAlertDialog();
		android.content.res.Resources res = duty.getContext().getResources();
		assertEquals(res.getString(res.getIdentifier("system_duty", "string", duty.getContext().getPackageName())), shadowOf(duty).getTitle().toString());
		duty.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pick("Use default settings");
		pick("Hong Kong");
		Intent next = started();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		if (user.length() > 0)
		{
			login.findViewById(id("InstantRadio")).performClick();
			((EditText) login.findViewById(id("LoginIdText"))).setText(user);
			((EditText) login.findViewById(id("LoginPwdText"))).setText(password);
		}
		login.findViewById(id("LoginOk")).performClick();
		next = started();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity menu = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	/** Taps the item showing `text` in the list dialog that shows it. */
	private static void pick(final String text) throws Exception
	{
		final int[] at = new int[1];
		await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			CharSequence[] items = d == null || d.getListView() == null ? new CharSequence[0] : shadowOf(d).getItems();
			for (at[0] = items.length - 1; at[0] >= 0 && !text.equals(items[at[0]].toString()); at[0]--)
				;
			return at[0] >= 0;
		});
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(at[0]);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int id(String name)
	{
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
	}
}
