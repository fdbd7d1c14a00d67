package com.fennoto.cis.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** J1: trade login, its server spinner and its three outcomes. */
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
	public void mustChangePasswordOpensPassScreen() throws Exception
	{
		LoginActivity a = loginScreen();
		Intent next = login(a, "fresh", "000000");
		assertEquals(PassActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("type", -1));
		assertTrue(next.getBooleanExtra("forceToQuit", false));
	}
}
