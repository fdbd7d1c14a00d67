package com.fennoto.cis.trade;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.fennoto.cis.trade.service.TradeApi;
import com.fennoto.common.market.feed.DatabaseHelperUtil;
import com.fennoto.common.market.feed.MarketConfig;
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

	@Before
	public void startServer() throws Exception
	{
		Field f = DatabaseHelperUtil.class.getDeclaredField("database");
		f.setAccessible(true);
		f.set(null, null);
		ShadowAlertDialog.reset();
		MarketConfig.resPackageName = RuntimeEnvironment.getApplication().getPackageName();
		MarketConfig.exchangeCode = "CIS";
		MarketConfig.pageLimitL = 1;
		MarketConfig.setClassPrefix("cis_");
		MarketConfig.currentPage = -1;
		TradeApi.instance = null;
		// port 0: the machine may run other servers on 9000; the app finds this one in trade_servers
		TradeServer s = TradeServer.start(0);
		server = s;
		new DatabaseHelperUtil(RuntimeEnvironment.getApplication());
		DatabaseHelperUtil.execSql("create table if not exists trade_servers(sid integer primary key autoincrement,serverkey varchar(15),servername varchar(100),serverip varchar(20),serverport int);");
		DatabaseHelperUtil.execSql("insert into trade_servers(serverkey,servername,serverip,serverport) values(?,?,?,?)",
				new Object[] { "1", "Test trade server", "127.0.0.1", s.getPort() });
	}

	@After
	public void stopServer() throws Exception
	{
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
		((EditText) view(a, "LoginIdText")).setText(user);
		((EditText) view(a, "LoginPwdText")).setText(password);
		view(a, "LoginOk").performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null
				|| ShadowAlertDialog.getLatestAlertDialog() != a.progressDialog, 15000);
		System.out.println("DEBUG fundsInfo=" + (a.fundsInfo == null ? null : a.fundsInfo.status + "/" + a.fundsInfo.message)
				+ " toast=" + ShadowToast.getTextOfLatestToast() + " dialog=" + ShadowAlertDialog.getLatestAlertDialog()
				+ " next=" + shadowOf(a).peekNextStartedActivity());
		return shadowOf(a).getNextStartedActivity();
	}

	static LoginActivity loginScreen()
	{
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}
}
