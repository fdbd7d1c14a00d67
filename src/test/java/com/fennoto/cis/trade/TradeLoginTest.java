/*
 * Covers the trade login screen reached from the main menu: a login to the funds screen and
 * log-out back to the menu with the user name kept, refused logins and their toasts, a second
 * session that kicks the first one out, and the server list refresh. Each test gets its own stub
 * servers and main menu through TradeTestSupport. Dialogs are answered with their positive button,
 * and the main looper is idled afterwards so that the activity start they cause is recorded before
 * it is read.
 */
package com.fennoto.cis.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.fennoto.cis.trade.protocol.TradeSession;
import com.fennoto.common.market.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Trade login from the main menu's Trade cell, its server list, refused logins, log-out and a second login elsewhere. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TradeLoginTest extends TradeTestSupport
{
	@Test
	public void loginOpensFundsThenLogOutAndTheUserIsRemembered() throws Exception
	{
		LoginActivity a = tradeLoginScreen();
		// the trade servers the market login stored
		assertEquals("本地交易服务器", ((Spinner) view(a, "ServerList")).getSelectedItem().toString());
		final FundsActivity f = open(FundsActivity.class, login(a, "demo", "123456"));
		// The funds screen is ready once an account is set and loading has ended; the wait allows
		// up to 30 s for the full load.
		waitFor(() -> f.account != null && !f.progressDialog.isShowing(), 30000);
		List<String> summary = drawn(f.chartView);
		// The summary chart draws its texts on a canvas rather than holding them in text views, so
		// drawn collects them; the account id must be among them.
		assertTrue(summary.toString(), summary.contains("C0001"));

		// "Log out", confirmed: back to the main menu, whose Trade cell asks for a login again, the user filled in
		tap(bar(f, "topToolBar"), "trade_exit");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the confirmation posted, which starts the main menu.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
		// A fresh login screen comes up with the last user name already filled in.
		assertEquals("demo", ((EditText) view(tradeLoginScreen(), "LoginIdText")).getText().toString());
	}

	@Test
	public void wrongPasswordAndEmptyFieldAreRefused() throws Exception
	{
		LoginActivity a = tradeLoginScreen();
		// A wrong password opens no screen, and the refusal text arrives as a toast.
		assertNull(login(a, "demo", "bad"));
		assertEquals("密碼錯誤", ShadowToast.getTextOfLatestToast());
		// A password of one space is refused with the login_warning string.
		assertNull(login(a, "demo", " "));
		assertEquals(string(a, "login_warning"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginElsewhereKicksTheFirstSessionOut() throws Exception
	{
		final FundsActivity a = fundsScreen();
		// the same account logs in on another phone
		TradeSession other = new TradeSession(0);
		// A second TradeSession logs the same account in directly; the test expects status "1"
		// from that login.
		assertEquals("1", other.login("demo", "123456", "").status);
		// the first phone's next request is refused: the kick-out dialog, whose button leads back to the market
		tap(bar(a, "bottomToolBar"), "bottom_menu_refresh");
		// The refresh request is refused once the other login is in place; the wait lets loading
		// end before the dialog is read.
		waitFor(() -> !a.progressDialog.isShowing(), 15000);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(a, "trade_kickout_tips"), shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// the Trade cell asks for a login again
		tradeLoginScreen();
		// Calls connect on the second session, as stopServers does for the app's own TradeApi.
		other.connect();
	}

	@Test
	public void refreshServerList() throws Exception
	{
		LoginActivity a = tradeLoginScreen();
		view(a, "RefreshServer").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The refresh asks for confirmation first; its positive button starts the update.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("更新服务器成功!", ShadowToast.getTextOfLatestToast());
		Spinner servers = (Spinner) view(a, "ServerList");
		// After the refresh the list holds exactly one server, the same entry as before.
		assertEquals(1, servers.getAdapter().getCount());
		assertEquals("本地交易服务器", servers.getAdapter().getItem(0).toString());
	}
}
