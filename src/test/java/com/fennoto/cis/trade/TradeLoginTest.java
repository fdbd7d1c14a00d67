package com.fennoto.cis.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J1: trade login, its server spinner, a wrong password and a second login elsewhere. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TradeLoginTest extends TradeTestSupport
{
	@Test
	public void loginOpensFundsAndRemembersUser() throws Exception
	{
		LoginActivity a = loginScreen();
		assertEquals("Test trade server", ((Spinner) view(a, "ServerList")).getSelectedItem().toString());
		Intent next = login(a, "demo", "123456");
		assertEquals(FundsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("C0001", com.fennoto.cis.trade.service.TradeConfig.orderType);
		// the user id and the server are kept for the next login
		android.database.Cursor c = com.fennoto.common.market.feed.DatabaseHelperUtil.rawQuery("select userid,serverindex from trade_userinfo");
		c.moveToFirst();
		assertEquals("demo", c.getString(0));
		assertEquals(0, c.getInt(1));
		c.close();
		// not logged in, the main menu's trade cell opens a login screen that shows the remembered user
		com.fennoto.common.market.feed.MarketConfig.currentPage = -1;
		com.fennoto.common.market.feed.MarketConfig.lockScreenEnabled = true;
		com.fennoto.common.market.feed.MarketConfig.loginClassName = LoginActivity.class.getName();
		com.fennoto.common.market.feed.DatabaseHelperUtil.execSql("create table if not exists info_servers(sid integer primary key autoincrement,serverkey varchar(15),servername varchar(100),serverip varchar(20),serverport int,realTime int,operator varchar(20))");
		android.app.Activity menu = Robolectric.buildActivity(com.fennoto.common.market.MainActivity.class).setup().get();
		((android.widget.GridView) view(menu, "GridView")).performItemClick(null, 4, 4);
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		assertEquals("demo", ((android.widget.EditText) view(again, "LoginIdText")).getText().toString());
	}

	@Test
	public void loginElsewhereKicksTheFirstSessionOut() throws Exception
	{
		final FundsActivity a = fundsScreen();
		// the same account logs in on another phone
		com.fennoto.cis.trade.protocol.TradeSession other = new com.fennoto.cis.trade.protocol.TradeSession(0);
		assertEquals("1", other.login("demo", "123456", "").status);
		// the first phone's next request is refused: the kick-out dialog, whose button leads back to the market
		choose((com.fennoto.common.common.component.ToolBar) view(a, "bottomToolBar"), "bottom_menu_refresh");
		waitFor(() -> !a.progressDialog.isShowing(), 15000);
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(a, "trade_kickout_tips"), shadowOf(d).getMessage().toString());
		d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(com.fennoto.common.market.MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(-1, com.fennoto.common.market.feed.MarketConfig.currentPage);
		other.connect();
	}

	@Test
	public void wrongPasswordShowsError() throws Exception
	{
		LoginActivity a = loginScreen();
		Intent next = login(a, "demo", "bad");
		assertEquals(null, next);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().length() > 0);
	}

	@Test
	public void refreshServerListFromConfigServer() throws Exception
	{
		// the list's URL names port 80; a replacement already listening there (a run of the app) serves as well
		java.io.Closeable http = null;
		try
		{
			http = (java.io.Closeable) Class.forName("com.fennoto.stub.http.HttpStubServer").getMethod("start", int.class).invoke(null, 80);
		}
		catch (java.lang.reflect.InvocationTargetException e)
		{
			assertTrue(e.getCause() instanceof java.net.BindException);
		}
		try
		{
			LoginActivity a = loginScreen();
			view(a, "RefreshServer").performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Spinner servers = (Spinner) view(a, "ServerList");
			assertEquals(1, servers.getAdapter().getCount());
			assertEquals("本地交易服务器", servers.getAdapter().getItem(0).toString());
		}
		finally
		{
			if (http != null)
				http.close();
		}
	}

	@Test
	public void withoutStoredServersTheBundledListIsOffered() throws Exception
	{
		com.fennoto.common.market.feed.DatabaseHelperUtil.execSql("delete from trade_servers");
		LoginActivity a = loginScreen();
		Spinner servers = (Spinner) view(a, "ServerList");
		assertEquals(1, servers.getAdapter().getCount());
		assertEquals("Local trade server", servers.getAdapter().getItem(0).toString());
		assertEquals(9000, ((com.fennoto.common.market.data.Category) servers.getAdapter().getItem(0)).level);
	}
}
