/*
 * Exercises PassActivity in both of its modes: type 1, reached from settings, and type 0, forced
 * by a first login whose intent carries forceToQuit. change fills the three fields and waits
 * twice, first for a started screen or for a toast once loading is over, then until no thread is
 * running PassRefreshRunnable, so the next login does not race that background work. Each accepted
 * change leads to LoginActivity, and the logins that follow show the new password in force.
 */
package com.fennoto.cis.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Settings lead to the trade password change, a first login forces a login password change; after either the session ends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PasswordTest extends TradeTestSupport
{
	/** Types old, new and confirmation, taps OK; returns the screen the change leads to (null: none). */
	static Intent change(final PassActivity p, String old, String fresh) throws Exception
	{
		// Reset so that a toast from an earlier step cannot end the wait below at once.
		ShadowToast.reset();
		((EditText) view(p, "OldPassText")).setText(old);
		((EditText) view(p, "NewPwdText")).setText(fresh);
		((EditText) view(p, "ConfirmPwdText")).setText(fresh);
		view(p, "ButtonOk").performClick();
		// && binds tighter than ||, so a started screen ends the wait by itself, while a toast
		// counts only after the progress dialog has gone.
		waitFor(() -> shadowOf(p).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null && !p.progressDialog.isShowing(), 15000);
		// the change ends the session in the background as well: wait for that before the next login
		waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(
				t -> Arrays.stream(t).anyMatch(f -> f.getClassName().equals(PassRefreshRunnable.class.getName()))), 15000);
		// Null when the change was refused, e.g. by the new password's rule;
		// getNextStartedActivity also consumes the intent.
		return shadowOf(p).getNextStartedActivity();
	}

	@Test
	public void changeTradePasswordFromSettings() throws Exception
	{
		FundsActivity f = fundsScreen();
		tap(bar(f, "bottomToolBar"), "bottom_menu_setting");
		SystemActivity s = open(SystemActivity.class, shadowOf(f).getNextStartedActivity());
		view(s, "Password").performClick();
		PassActivity p = open(PassActivity.class, shadowOf(s).getNextStartedActivity());
		// Type 1 is the mode the settings screen opens.
		assertEquals(1, p.type);
		// the new password's rule (8 or more letters and digits, both) comes first
		assertEquals(null, change(p, "888888", "654321"));
		// A refused change starts no screen and leaves this warning as the latest toast.
		assertEquals(string(p, "newpwd_warning"), ShadowToast.getTextOfLatestToast());
		// the session ends and the trade login comes back
		LoginActivity login = open(LoginActivity.class, change(p, "888888", "abc12345"));

		// logged in again, an order takes the new trade password
		f = open(FundsActivity.class, login(login, "demo", "123456"));
		// A final copy is needed because the lambda below cannot capture f, which is reassigned.
		final FundsActivity funds = f;
		waitFor(() -> funds.account != null && !funds.progressDialog.isShowing(), 30000);
		tap(bar(f, "bottomToolBar"), "bottom_menu_order");
		BuyOrSaleActivity a = open(BuyOrSaleActivity.class, shadowOf(f).getNextStartedActivity());
		enterTencent(a);
		// send returns the result dialog; its title is the success text only if the order took the
		// new password.
		assertEquals(string(a, "trade_handle_success"), shadowOf(send(a, "408.4", "100", "abc12345")).getTitle().toString());
	}

	@Test
	public void forcedLoginPasswordChange() throws Exception
	{
		Intent i = login(tradeLoginScreen(), "fresh", "000000");
		// The first login of this user yields an intent flagged forceToQuit.
		assertTrue(i.getBooleanExtra("forceToQuit", false));
		PassActivity p = open(PassActivity.class, i);
		// Type 0 is the mode a forced login password change opens.
		assertEquals(0, p.type);
		LoginActivity login = open(LoginActivity.class, change(p, "000000", "new12345"));
		// After the change, the new password leads straight to the funds screen.
		assertEquals(FundsActivity.class.getName(), login(login, "fresh", "new12345").getComponent().getClassName());
	}
}
