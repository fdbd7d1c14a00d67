package com.fennoto.cis.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.fennoto.cis.trade.service.TradeConfig;
import com.fennoto.common.common.component.ToolBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J10, J11: settings lead to the trade password change (31009), after which the session ends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PasswordTest extends TradeTestSupport
{
	@Test
	public void changeTradePasswordFromSettings() throws Exception
	{
		final FundsActivity f = fundsScreen();
		choose((ToolBar) view(f, "bottomToolBar"), "bottom_menu_setting");
		SystemActivity s = Robolectric.buildActivity(SystemActivity.class, shadowOf(f).getNextStartedActivity()).setup().get();
		view(s, "Password").performClick();
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals(1, i.getIntExtra("type", -1));
		final PassActivity p = Robolectric.buildActivity(PassActivity.class, i).setup().get();
		assertEquals(1, p.type);
		((EditText) view(p, "OldPassText")).setText("888888");
		((EditText) view(p, "NewPwdText")).setText("abc12345");
		((EditText) view(p, "ConfirmPwdText")).setText("abc12345");
		view(p, "ButtonOk").performClick();
		waitFor(() -> shadowOf(p).peekNextStartedActivity() != null, 15000);
		// the session is closed and the login screen comes back
		assertEquals(LoginActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());

		// the server now takes the new trade password for orders (logging in again, as a person
		// does, after the background log-out has run)
		Thread.sleep(1000);
		assertEquals(FundsActivity.class.getName(), login(loginScreen(), "demo", "123456").getComponent().getClassName());
		TradeConfig.accountName = "888888";
		assertEquals("-106", buy("00700", "350.0", "100"));
		TradeConfig.accountName = "abc12345";
		assertEquals("1", buy("00700", "350.0", "100"));
	}

	@Test
	public void forcedLoginPasswordChange() throws Exception
	{
		Intent i = login(loginScreen(), "fresh", "000000");
		assertTrue(i.getBooleanExtra("forceToQuit", false));
		final PassActivity p = Robolectric.buildActivity(PassActivity.class, i).setup().get();
		assertEquals(0, p.type);
		((EditText) view(p, "OldPassText")).setText("000000");
		((EditText) view(p, "NewPwdText")).setText("new12345");
		((EditText) view(p, "ConfirmPwdText")).setText("new12345");
		view(p, "ButtonOk").performClick();
		waitFor(() -> shadowOf(p).peekNextStartedActivity() != null, 15000);
		assertEquals(LoginActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		Thread.sleep(1000);
		assertEquals(FundsActivity.class.getName(), login(loginScreen(), "fresh", "new12345").getComponent().getClassName());
	}
}
