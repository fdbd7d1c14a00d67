package com.fennoto.cis.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fennoto.cis.trade.model.Account;
import com.fennoto.cis.trade.service.TradeConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** J2: funds and holdings after login, the currency switch, and the reload a server push brings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FundsTest extends TradeTestSupport
{
	static String row(CharSequence[][] cells, String code)
	{
		for (CharSequence[] r : cells)
			if (code.equals(String.valueOf(r[r.length - 1])))
				return Arrays.toString(r);
		return null;
	}

	@Test
	public void fundsShowHoldingsSwitchCurrencyAndReloadOnPush() throws Exception
	{
		final FundsActivity a = fundsScreen();
		CharSequence[][] cells = cells(a.dataTable);
		// names and prices come from the market feed, quantities from the trade server
		assertTrue(row(cells, "00700"), row(cells, "00700").startsWith("[腾讯控股, 408.400, 1000, 1000,"));

		// C0001 holds HKD and CNY cash: the currency spinner offers both and shows the CNY account
		assertTrue(a.currencySpinner.isEnabled());
		assertEquals(2, a.currencySpinner.getAdapter().getCount());
		a.currencySpinner.setSelection(1);
		waitFor(() -> "CNY".equals(a.currency), 2000);
		assertEquals("CNY", a.currency);
		boolean cny = false;
		for (Object o : TradeConfig.pendingList)
			cny |= "CNY".equals(((Account) o).currencyCode);
		assertTrue(cny);

		// an order filled by the server is pushed (funds, holdings): the screen loads again
		TradeConfig.accountName = "888888";
		assertEquals("1", buy("00700", "350.0", "100"));
		waitFor(() -> row(cellsOf(a), "00700") != null && row(cellsOf(a), "00700").contains(", 1100,"), 30000);
		assertTrue(row(cellsOf(a), "00700"), row(cellsOf(a), "00700").contains(", 1100,"));
	}

	static CharSequence[][] cellsOf(FundsActivity a)
	{
		try
		{
			CharSequence[][] c = cells(a.dataTable);
			return c == null ? new CharSequence[0][] : c;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	@Test
	public void holdingDetailOffersSell() throws Exception
	{
		final FundsActivity a = fundsScreen();
		tapRow(a.dataTable, 0);
		android.content.Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(StockDetailActivity.class.getName(), detail.getComponent().getClassName());
		final StockDetailActivity d = Robolectric.buildActivity(StockDetailActivity.class, detail).setup().get();
		waitFor(() -> d.stockDetail != null, 5000);
		assertEquals("00700", d.stockDetail.stockCode);
		assertEquals("1,000", d.valueViews[2].getText().toString());

		choose((com.fennoto.common.common.component.ToolBar) view(d, "bottomToolBar"), "menu_sell");
		android.content.Intent sell = shadowOf(d).getNextStartedActivity();
		assertEquals(BuyOrSaleActivity.class.getName(), sell.getComponent().getClassName());
		assertEquals("S", sell.getStringExtra("type"));
		assertEquals("00700", sell.getStringExtra("stockCode"));
	}

	@Test
	public void logoutClosesSessionAndReturnsToMarket() throws Exception
	{
		final FundsActivity a = loginAndOpen(FundsActivity.class);
		waitFor(() -> a.account != null && !a.progressDialog.isShowing(), 30000);
		choose((com.fennoto.common.common.component.ToolBar) view(a, "topToolBar"), "trade_exit");
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(com.fennoto.common.market.MainActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(-1, com.fennoto.common.market.feed.MarketConfig.currentPage);
	}
}
