package com.fennoto.cis.trade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.fennoto.cis.trade.service.TradeApi;
import com.fennoto.common.market.feed.DatabaseHelperUtil;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.common.market.MarketTestSupport;
import com.fennoto.stub.feed.FeedServer;
import com.fennoto.stub.trade.TradeServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Common ground of the trade tests: a fresh database, the trade server replacement, a login. */
public abstract class TradeTestSupport
{
	Closeable server;
	FeedServer feed;

	@Before
	public void startServer() throws Exception
	{
		MarketTestSupport.freshDatabase();
		ShadowAlertDialog.reset();
		// spinners report a selection on their next layout, as on a phone, not inside setSelection
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		MarketConfig.resPackageName = RuntimeEnvironment.getApplication().getPackageName();
		MarketConfig.exchangeCode = "CIS";
		MarketConfig.pageLimitL = 1;
		MarketConfig.isLoaded = false;
		MarketConfig.setClassPrefix("cis_");
		MarketConfig.currentPage = -1;
		TradeApi.instance = null;
		com.fennoto.cis.trade.service.TradeConfig.accountName = null;
		com.fennoto.cis.trade.service.TradeConfig.token = null;
		// port 0: the machine may run other servers on 9000; the app finds this one in trade_servers
		TradeServer s = TradeServer.start(0);
		server = s;
		new DatabaseHelperUtil(RuntimeEnvironment.getApplication());
		DatabaseHelperUtil.execSql("create table if not exists trade_servers(sid integer primary key autoincrement,serverkey varchar(15),servername varchar(100),serverip varchar(20),serverport int);");
		DatabaseHelperUtil.execSql("insert into trade_servers(serverkey,servername,serverip,serverport) values(?,?,?,?)",
				new Object[] { "1", "Test trade server", "127.0.0.1", s.getPort() });
	}

	/** Logs in to the market feed replacement as the app does before any trade screen. */
	void loginMarket() throws Exception
	{
		feed = MarketTestSupport.startFeed();
	}

	/** Logs in to the market and as demo, and waits for the funds screen the login opens to load. */
	FundsActivity fundsScreen() throws Exception
	{
		loginMarket();
		final FundsActivity a = loginAndOpen(FundsActivity.class);
		waitFor(() -> a.account != null && !a.progressDialog.isShowing(), 30000);
		return a;
	}

	/** A limit buy order for the account, as the order screen sends it; returns the server's status. */
	static String buy(String code, String price, String quantity)
	{
		return TradeApi.getInstance(0).buildOrderRequest("", "1", "1", code, price, "L", quantity, "0", "HKG");
	}

	@After
	public void stopServer() throws Exception
	{
		if (feed != null)
		{
			MarketTestSupport.stopFeed(feed);
		}
		if (TradeApi.instance != null)
			TradeApi.instance.connect();
		if (server != null)
			server.close();
	}

	/** Runs the main looper until the condition holds (background threads work meanwhile). */
	static void waitFor(BooleanSupplier done, long ms) throws Exception
	{
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View view(Activity a, String id)
	{
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	static String string(Activity a, String name)
	{
		return a.getString(a.getResources().getIdentifier(name, "string", a.getPackageName()));
	}

	/** Logs in on the trade login screen and returns the intent of the screen it opens. */
	static Intent login(LoginActivity a, String user, String password) throws Exception
	{
		ShadowToast.reset();
		((EditText) view(a, "LoginIdText")).setText(user);
		((EditText) view(a, "LoginPwdText")).setText(password);
		view(a, "LoginOk").performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null
				|| ShadowAlertDialog.getLatestAlertDialog() != a.progressDialog, 15000);
		return shadowOf(a).getNextStartedActivity();
	}

	/** The texts the table shows. */
	static CharSequence[][] cells(com.fennoto.common.common.component.DataTable t) throws Exception
	{
		Field f = t.getClass().getDeclaredField("cellTexts");
		f.setAccessible(true);
		return (CharSequence[][]) f.get(t);
	}

	/** Taps row `row` of the table, as a finger does. */
	static void tapRow(com.fennoto.common.common.component.DataTable t, int row)
	{
		android.view.ViewGroup body = (android.view.ViewGroup) view((Activity) t.getContext(), "table2");
		View r = body.getChildAt(row);
		r.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		r.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Chooses the item named by string resource `name` of a tool bar, as a tap on it does. */
	static void choose(com.fennoto.common.common.component.ToolBar bar, String name) throws Exception
	{
		Field f = bar.getClass().getDeclaredField("listener");
		f.setAccessible(true);
		Activity a = (Activity) bar.getContext();
		((com.fennoto.common.common.component.MenuItemListener) f.get(bar)).onItemSelected(
				a.getResources().getIdentifier(name, "string", a.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in as demo and opens the screen the login leads to. */
	static <T extends Activity> T loginAndOpen(Class<T> expected) throws Exception
	{
		Intent next = login(loginScreen(), "demo", "123456");
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	static LoginActivity loginScreen()
	{
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}
}
