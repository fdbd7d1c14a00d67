/*
 * Drives the order list opened from the funds screen through Robolectric and checks the row counts
 * and cell texts of each tab against the stub servers' data. The helpers shown, rows and tab read
 * the list's table through cells and poll with waitFor from TradeTestSupport, so every tab tap is
 * followed by a wait until loading ends and the expected number of rows is present. queryScreen
 * logs in afresh for each test, so the tests share no screen. pickDate works through the
 * OrderDateDialog that a date field opens, and the caller then taps the query button itself.
 */
package com.fennoto.cis.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.fennoto.common.common.component.ToolBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

/**
 * The order list from the funds screen's bottom bar, its tabs and date ranges, and the detail
 * screens it opens. The data's history lies some days before the trade date, so the default range (the
 * last seven days) shows it on any day; today it has one filled and one open order.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderQueryTest extends TradeTestSupport
{
	/** The rows of the list once it shows `count` of them. */
	static CharSequence[][] shown(final OrderList l, final int count) throws Exception
	{
		// Both conditions are needed: a table still holding the previous tab's rows can match the
		// count before the new request ends, and the dialog alone can close before rows are set.
		// On timeout waitFor just returns, and the assertion below reports the rows actually
		// shown.
		waitFor(() -> !l.progressDialog.isShowing() && rows(l) == count, 15000);
		CharSequence[][] c = cells(l.dataTable);
		// The message carries the whole table, so a wrong count shows which rows came.
		assertEquals(Arrays.deepToString(c), count, c.length);
		return c;
	}

	static int rows(OrderList l)
	{
		try
		{
			// Wraps the reflective read so it can run inside a BooleanSupplier, which cannot throw
			// checked exceptions; a table never filled counts as zero rows because cells maps null
			// to an empty array.
			return cells(l.dataTable).length;
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	static CharSequence[][] tab(OrderList l, ToolBar bar, String name, int count) throws Exception
	{
		tap(bar, name);
		return shown(l, count);
	}

	/** Opens the order list from the funds screen's bottom bar ("Query"). */
	OrderList queryScreen() throws Exception
	{
		FundsActivity f = fundsScreen();
		tap(bar(f, "bottomToolBar"), "bottom_menu_query");
		// The funds activity recorded the list's intent; open checks its target class before
		// building the activity.
		return open(OrderList.class, shadowOf(f).getNextStartedActivity());
	}

	/** Picks a date, `daysBack` days before today, in the date dialog opened by tapping `field`. */
	static void pickDate(View field, int daysBack)
	{
		Calendar c = Calendar.getInstance();
		// A negative add rolls back across month and year ends, e.g. three days back from the 2nd
		// lands on the day before the last day of the previous month.
		c.add(Calendar.DATE, -daysBack);
		field.performClick();
		OrderDateDialog d = (OrderDateDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH is zero-based, as DatePicker.updateDate expects, so the values pass
		// through unchanged.
		d.datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// The dialog's OK button is looked up by resource name in the dialog's own package.
		d.findViewById(d.getContext().getResources().getIdentifier("ButtonOk", "id", d.getContext().getPackageName())).performClick();
	}

	@Test
	public void todayHistoryAndMovementTabs() throws Exception
	{
		final OrderList l = queryScreen();
		// Before any tab is tapped, the default range shows today's two orders.
		shown(l, 2);
		assertEquals(1, tab(l, l.ordersToolBar, "trade_finished_orders", 1).length);
		CharSequence[][] open = tab(l, l.ordersToolBar, "trade_unfinished_orders", 1);
		assertEquals("中國移動", open[0][0].toString());
		// The switch menu holds the main tab bar as its first child; the history sub-tabs are on
		// historyToolBar.
		ToolBar main = (ToolBar) ((ViewGroup) view(l, "switchmenu")).getChildAt(0);
		CharSequence[][] trades = tab(l, main, "trade_today_tradeorder", 1);
		assertEquals("滙豐控股", trades[0][0].toString());

		// history orders of the last seven days: the data's three and today's two
		tab(l, main, "cis_trade_history_order_msg", 5);
		// history trades: three in the last seven days, two from three days back (their own date row)
		tab(l, l.historyToolBar, "trade_history_tradeorder", 3);
		// The query row's first child is the start date field and its fifth child the button that
		// runs the query.
		pickDate(l.historyQueryRow.getChildAt(0), 3);
		l.historyQueryRow.getChildAt(4).performClick();
		shown(l, 2);

		CharSequence[][] cash = tab(l, l.historyToolBar, "trade_currency_access", 2);
		// Column four of a cash row begins with the deposit label; startsWith allows more text
		// after it.
		assertTrue(cash[0][3].toString().startsWith(string(l, "cis_trade_cash_deposit")));
		CharSequence[][] stock = tab(l, l.historyToolBar, "trade_stock_access", 1);
		// Column seven of the stock movement row holds the stock code.
		assertEquals("00700", stock[0][6].toString());
	}

	@Test
	public void rowsOpenOrderDetails() throws Exception
	{
		final OrderList l = queryScreen();
		CharSequence[][] today = shown(l, 2);
		// The order of today's two rows is not fixed, so the filled one is found by the name in
		// its first column.
		int filled = "滙豐控股".equals(today[0][0].toString()) ? 0 : 1;

		// today's filled order opens its fills
		tapRow(l.dataTable, filled);
		// The intent is taken at once, before a later tap records another start.
		Intent multi = shadowOf(l).getNextStartedActivity();
		final OrderMultiDetailActivity m = open(OrderMultiDetailActivity.class, multi);
		// Waits for the model, the end of loading and the stock name in the fill table, so the
		// checks below read a finished table.
		waitFor(() -> m.getModel() != null && !m.progressDialog.isShowing() && shows(m.dataTable, "滙豐控股"), 15000);
		CharSequence[][] fills = cells(m.dataTable);
		assertEquals(Arrays.deepToString(fills), 1, fills.length);
		assertEquals("滙豐控股", fills[0][0].toString());

		// a cash movement opens the one-record detail
		tap((ToolBar) ((ViewGroup) view(l, "switchmenu")).getChildAt(0), "cis_trade_history_order_msg");
		shown(l, 5);
		tab(l, l.historyToolBar, "trade_currency_access", 2);
		tapRow(l.dataTable, 1);
		Intent one = shadowOf(l).getNextStartedActivity();
		// A missing extra would read as the default 0 and fail this check.
		assertEquals(8, one.getIntExtra("type", 0));
		final OrderDetailActivity d = open(OrderDetailActivity.class, one);
		waitFor(() -> !d.progressDialog.isShowing(), 5000);
		// The fourth value view shows the withdrawal label followed by the amount with thousands
		// separators.
		assertEquals(string(d, "trade_cash_draw") + " 300,000.00", d.valueViews[3].getText().toString());
	}
}
