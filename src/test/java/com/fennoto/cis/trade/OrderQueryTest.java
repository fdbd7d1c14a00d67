package com.fennoto.cis.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.fennoto.cis.trade.service.TradeConfig;
import com.fennoto.common.common.component.ToolBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

/** J7, J8: the order list with its tabs and date ranges, and the detail screens it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderQueryTest extends TradeTestSupport
{
	static CharSequence[][] shown(final OrderList l) throws Exception
	{
		waitFor(() -> l.getModel() != null && !l.progressDialog.isShowing(), 15000);
		CharSequence[][] c = cells(l.dataTable);
		return c == null ? new CharSequence[0][] : c;
	}

	static CharSequence[][] tab(OrderList l, ToolBar bar, String name) throws Exception
	{
		choose(bar, name);
		return shown(l);
	}

	/** Logs in, buys (code, price, quantity each) and opens the list of today's orders. */
	OrderList todayAfterBuying(String... orders) throws Exception
	{
		loginMarket();
		login(loginScreen(), "demo", "123456");
		TradeConfig.accountName = "888888";
		for (int i = 0; i < orders.length; i += 3)
			assertEquals("1", buy(orders[i], orders[i + 1], orders[i + 2]));
		Thread.sleep(500);
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OrderList.class).putExtra("type", 1);
		return Robolectric.buildActivity(OrderList.class, i).setup().get();
	}

	/** Picks a date in the date dialog opened by tapping `field`. */
	static void pickDate(android.view.View field, int year, int month, int day)
	{
		field.performClick();
		OrderDateDialog d = (OrderDateDialog) ShadowDialog.getLatestDialog();
		d.datePicker.updateDate(year, month, day);
		d.findViewById(d.getContext().getResources().getIdentifier("ButtonOk", "id", d.getContext().getPackageName())).performClick();
	}

	@Test
	public void todayHistoryAndMovementTabs() throws Exception
	{
		// one order that fills at once (00700) and one that stays open (00941)
		final OrderList l = todayAfterBuying("00700", "350.0", "100", "00941", "70.5", "500");
		CharSequence[][] all = shown(l);
		assertEquals(Arrays.deepToString(all), 2, all.length);
		assertEquals(1, tab(l, l.ordersToolBar, "trade_finished_orders").length);
		CharSequence[][] open = tab(l, l.ordersToolBar, "trade_unfinished_orders");
		assertEquals(1, open.length);
		assertEquals("中国移动", open[0][0].toString());
		ToolBar main = (ToolBar) ((ViewGroup) view(l, "switchmenu")).getChildAt(0);
		CharSequence[][] trades = tab(l, main, "trade_today_tradeorder");
		assertEquals(1, trades.length);
		assertEquals("腾讯控股", trades[0][0].toString());

		// history orders from the 1st of the month (three orders in the data, plus today's two)
		choose(main, "cis_trade_history_order_msg");
		shown(l);
		Calendar c = Calendar.getInstance();
		pickDate(l.queryRow.getChildAt(0), c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
		l.queryRow.getChildAt(4).performClick();
		assertEquals(5, shown(l).length);
		// history trades use their own date row
		choose(l.historyToolBar, "trade_history_tradeorder");
		int lastWeek = shown(l).length;
		pickDate(l.historyQueryRow.getChildAt(0), c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
		l.historyQueryRow.getChildAt(4).performClick();
		assertTrue(shown(l).length > lastWeek);

		CharSequence[][] cash = tab(l, l.historyToolBar, "trade_currency_access");
		assertEquals(2, cash.length);
		assertTrue(cash[0][3].toString().startsWith(string(l, "cis_trade_cash_deposit")));
		CharSequence[][] stock = tab(l, l.historyToolBar, "trade_stock_access");
		assertEquals(1, stock.length);
		assertEquals("00700", stock[0][6].toString());
	}

	@Test
	public void rowsOpenOrderDetails() throws Exception
	{
		final OrderList l = todayAfterBuying("00700", "350.0", "100");
		assertEquals(1, shown(l).length);

		// a today's order opens its fills (31416)
		tapRow(l.dataTable, 0);
		Intent multi = shadowOf(l).getNextStartedActivity();
		assertEquals(OrderMultiDetailActivity.class.getName(), multi.getComponent().getClassName());
		final OrderMultiDetailActivity m = Robolectric.buildActivity(OrderMultiDetailActivity.class, multi).setup().get();
		waitFor(() -> m.getModel() != null && !m.progressDialog.isShowing(), 15000);
		CharSequence[][] fills = cells(m.dataTable);
		assertEquals(1, fills.length);
		assertEquals("腾讯控股", fills[0][0].toString());

		// a cash movement opens the one-record detail
		choose((ToolBar) ((ViewGroup) view(l, "switchmenu")).getChildAt(0), "cis_trade_history_order_msg");
		shown(l);
		tab(l, l.historyToolBar, "trade_currency_access");
		tapRow(l.dataTable, 1);
		Intent one = shadowOf(l).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), one.getComponent().getClassName());
		assertEquals(8, one.getIntExtra("type", 0));
		final OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, one).setup().get();
		waitFor(() -> !d.progressDialog.isShowing(), 5000);
		assertEquals(string(d, "trade_cash_draw") + " 300,000.00", d.valueViews[3].getText().toString());
	}
}
