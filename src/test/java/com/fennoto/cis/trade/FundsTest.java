/*
 * Robolectric tests of FundsActivity and StockDetailActivity that use helpers inherited from
 * TradeTestSupport. One test checks the first holdings row and the figures drawn on the chart
 * view, then switches currency and checks the figures again. The other opens the first holding's
 * detail, pairs each value with its label, and follows Sell into BuyOrSaleActivity.
 */
package com.fennoto.cis.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/** Funds and holdings after the trade login, the currency switch, a holding's detail and Sell from it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FundsTest extends TradeTestSupport
{
	@Test
	public void fundsShowHoldingsAndSwitchCurrency() throws Exception
	{
		final FundsActivity a = fundsScreen();
		// names and prices come from the market feed, quantities and costs from the trade server
		CharSequence[][] cells = cells(a.dataTable);
		// Only the start of the row is fixed: name, price, the three quantities and the cost. If
		// the check fails, the message prints every cell.
		assertTrue(Arrays.deepToString(cells), Arrays.toString(cells[0]).startsWith("[騰訊控股, 408.400, 1000, 1000, 0, 320.500,"));
		List<String> summary = drawn(a.chartView);
		assertTrue(summary.toString(), summary.contains("500,000.000"));

		// C0001 holds HKD and CNY cash: the currency spinner offers both and the CNY figures show
		assertEquals(2, a.currencySpinner.getAdapter().getCount());
		a.currencySpinner.setSelection(1);
		// The selection's listener runs from the main looper, so the looper is idled before the
		// figures are read again.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		summary = drawn(a.chartView);
		// The HKD figure must be gone, which shows the summary was replaced rather than extended.
		assertTrue(summary.toString(), summary.contains("20,000.000") && !summary.contains("500,000.000"));
	}

	@Test
	public void holdingDetailShowsEachValueUnderItsLabelAndOffersSell() throws Exception
	{
		final FundsActivity a = fundsScreen();
		CharSequence[] row = cells(a.dataTable)[0];
		tapRow(a.dataTable, 0);
		// The detail screen is built from the intent FundsActivity started, and the test then
		// waits up to 5000 ms for its stockDetail to be filled.
		final StockDetailActivity d = open(StockDetailActivity.class, shadowOf(a).getNextStartedActivity());
		waitFor(() -> d.stockDetail != null, 5000);
		// The labels come from the same string array the app uses, looked up by name, so the test
		// follows that array's texts.
		String[] labels = a.getResources().getStringArray(a.getResources().getIdentifier("cis_trade_stock_titles", "array", a.getPackageName()));
		String[] shown = new String[labels.length];
		// This needs valueViews to have at least as many entries as there are labels.
		for (int i = 0; i < labels.length; i++)
			shown[i] = labels[i] + " " + d.valueViews[i].getText();
		// the holdings table and the detail share their titles: each value under its own label
		assertEquals(Arrays.asList(labels[0] + " 騰訊控股", labels[1] + " 408.400", labels[2] + " 1,000", labels[3] + " 1,000", labels[4] + " 0",
				labels[5] + " 320.500", labels[6] + " " + row[6], labels[7] + " " + row[7], labels[13] + " " + row[13], labels[14] + " 00700"),
				Arrays.asList(shown[0], shown[1], shown[2], shown[3], shown[4], shown[5], shown[6], shown[7], shown[13], shown[14]));

		// The sell item of the detail's bottom bar must start an order of type "S", and the order
		// screen built from that intent must show the holding's code.
		tap(bar(d, "bottomToolBar"), "menu_sell");
		Intent sell = shadowOf(d).getNextStartedActivity();
		assertEquals("S", sell.getStringExtra("type"));
		BuyOrSaleActivity order = open(BuyOrSaleActivity.class, sell);
		assertEquals("00700", order.codeEdit.getText().toString());
	}
}
