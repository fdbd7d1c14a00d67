/*
 * Robolectric tests that drive BuyOrSaleActivity through helpers from TradeTestSupport and
 * MarketTestSupport: they enter text, tap toolbar items, wait on conditions and read dialogs from
 * the shadows. Most tests start from orderScreen and switch between buy, sell and change through
 * the tabs. One test starts at the main menu and goes through search, the trend screen, its More
 * grid and the trade login. The names, prices, holdings and open orders asserted come from the
 * data the market and trade sides answer with.
 */
package com.fennoto.cis.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.market.DetailTrend;
import com.fennoto.common.market.InquiryActivity;
import com.fennoto.common.market.MarketTestSupport;
import com.fennoto.common.market.feed.MarketConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The order screen (keypad, quote, amounts, confirmation, trade password, result), opened as the program opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderEntryTest extends TradeTestSupport
{
	@Test
	public void buyWithKeypadQuoteConfirmAndTradePassword() throws Exception
	{
		final BuyOrSaleActivity a = orderScreen();
		// leaving the code field asks the market for the stock: name, lot, bid/ask
		enterTencent(a);
		assertEquals("騰訊控股", a.nameText.getText().toString());
		// a buy starts at the ask; ask and bid as the stock screen has them
		assertEquals("408.4", a.priceEdit.getText().toString());
		assertEquals("408.4", a.saleFirstText.getText().toString());
		assertEquals("408.2", a.buyFirstText.getText().toString());
		// Price and volume are both entered, so the maximum and the total are worked out from this
		// input.
		enter(a, a.priceEdit, "408.4");
		enter(a, a.volumeEdit, "200");
		// max buy from the purchasing power (500,000) in whole lots of 100; amount with the fees
		assertEquals("1,200", a.maxText.getText().toString());
		double total = Double.parseDouble(a.totalText.getText().toString().replace(",", ""));
		// 200 × 408.4 = 81,680. Fees may raise the total by less than 1%, so the check is a range
		// rather than an exact figure.
		assertTrue("total " + total, total > 81680 && total < 81680 * 1.01);

		view(a, "buyButton").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		CommissionAlertDialog order = (CommissionAlertDialog) ShadowDialog.getLatestDialog();
		// The buy button opens a CommissionAlertDialog, whose quantity field, found by resource
		// name, must echo 200.
		assertEquals("200", ((TextView) order.findViewById(a.getResources().getIdentifier("CommisionNum", "id", a.getPackageName()))).getText().toString());
		// no trade password yet: it is asked for, then the order goes out
		AlertDialog done = confirm(a, "888888");
		assertEquals(string(a, "trade_handle_success"), shadowOf(done).getTitle().toString());
		// OK on the result dialog moves on to OrderList. Its rows load in the background, so the
		// test waits up to 15 s for the stock to appear.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// on to today's orders, which show it
		final OrderList list = open(OrderList.class, shadowOf(a).getNextStartedActivity());
		waitFor(() -> shows(list.dataTable, "騰訊控股"), 15000);
		String rows = Arrays.deepToString(cells(list.dataTable));
		assertTrue(rows, rows.contains("騰訊控股") && rows.contains("200"));
	}

	@Test
	public void buyAndSellFromAStockScreenBeforeAndAfterTheTradeLogin() throws Exception
	{
		// main menu: "Search", code 00700 on its keypad, GO: the stock's trend
		tap((ToolBar) ((ViewGroup) view(menu(), "topLinearLayout")).getChildAt(0), "inquiry_text");
		InquiryActivity search = open(InquiryActivity.class, MarketTestSupport.started());
		keys(search.getWindow().getDecorView(), "00", "7", "00");
		view(search, "inquiry_ok").performClick();
		final DetailTrend trend = open(DetailTrend.class, MarketTestSupport.started());
		shadowOf(Looper.getMainLooper()).idle();

		// More, Buy: no trade session yet, so the trade login comes first, then the order screen with the code
		more(trend, "menu_buy");
		LoginActivity login = open(LoginActivity.class, MarketTestSupport.started());
		// The order screen is built from the intent that login returns after signing in.
		final BuyOrSaleActivity buy = open(BuyOrSaleActivity.class, login(login, "demo", "123456"));
		assertEquals("B", buy.type);
		// The quote loads in the background, so the test waits for it and for the progress dialog
		// to close before reading the fields.
		waitFor(() -> buy.quote != null && !buy.progressDialog.isShowing(), 15000);
		assertEquals("00700", buy.codeEdit.getText().toString());
		assertEquals("騰訊控股", buy.nameText.getText().toString());

		// back on the trend, More, Sell: straight to the order screen
		more(trend, "menu_sell");
		final BuyOrSaleActivity sell = open(BuyOrSaleActivity.class, MarketTestSupport.started());
		assertEquals("S", sell.type);
		waitFor(() -> sell.quote != null && !sell.progressDialog.isShowing(), 15000);
		assertEquals("00700", sell.codeEdit.getText().toString());
	}

	/** Taps "More" on the trend's bottom bar, then the item showing string `name`. */
	static void more(DetailTrend trend, String name)
	{
		// More is an item of the first child of bottomLinearLayout. It opens a dialog whose
		// gridview holds the extra actions.
		tap((ToolBar) ((ViewGroup) view(trend, "bottomLinearLayout")).getChildAt(0), "bottom_more");
		Dialog menu = ShadowDialog.getLatestDialog();
		AdapterView grid = (AdapterView) menu.findViewById(trend.getResources().getIdentifier("gridview", "id", trend.getPackageName()));
		// getView builds a fresh item only to read its label. The click goes to the grid's
		// laid-out child at the same index, with i as both position and id.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (find(grid.getAdapter().getView(i, null, grid), string(trend, name)) != null)
			{
				grid.performItemClick(grid.getChildAt(i), i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		// Reaching this point means no item showed the string, and the test fails with its name.
		throw new AssertionError("no " + name);
	}

	@Test
	public void sellUpToTheHolding() throws Exception
	{
		final BuyOrSaleActivity a = orderScreen();
		// The tab item trade_sale_alert_ok switches the screen to selling, which the type "S"
		// confirms.
		tap(tabs(a), "trade_sale_alert_ok");
		assertEquals("S", a.type);
		enterTencent(a);
		enter(a, a.priceEdit, "408.4");
		a.volumeEdit.requestFocus();
		// the most that can be sold is the holding (1,000 shares of 00700)
		assertEquals("1,000", a.maxText.getText().toString());
		// send is given the price, the quantity and the trade password, and the title of the
		// result dialog must be the success text.
		assertEquals(string(a, "trade_handle_success"), shadowOf(send(a, "408.4", "300", "888888")).getTitle().toString());
	}

	@Test
	public void sellAtAPriceOnTheTickGrid() throws Exception
	{
		final BuyOrSaleActivity a = orderScreen();
		tap(tabs(a), "trade_sale_alert_ok");
		// The code field gets focus first so the keypad types into it; "5" and then OK ask for
		// that code's quote.
		a.codeEdit.requestFocus();
		keys(view(a, "keyTableLayout"), "5", "OK");
		waitFor(() -> a.quote != null && !a.progressDialog.isShowing(), 15000);
		// 64.1 lies on the 0.05 steps of its band, though 1000 * 64.1 is not whole as a double
		assertEquals(string(a, "trade_handle_success"), shadowOf(send(a, "64.1", "400", "888888")).getTitle().toString());
	}

	@Test
	public void clickPriceLoadsTheQuote() throws Exception
	{
		// the click-price button shows after a real-time market login
		menu = MarketTestSupport.toMainMenu("demo", "demo123");
		// no program code sets isLoaded: set here, for the click-price branch only
		MarketConfig.isLoaded = true;
		// The flag is static, so it is reset in finally to keep it from leaking into later tests
		// even when an assertion fails.
		try
		{
			final BuyOrSaleActivity a = orderScreen();
			enterTencent(a);
			view(a, "webPriceButton").performClick();
			waitFor(() -> !a.progressDialog.isShowing(), 15000);
			// the panel shows the paid quote and the metering count; no order is sent
			assertEquals("408.400", a.normalPrice.getText().toString());
			assertEquals("1", a.clickPriceBalance.getText().toString());
			// orderResult stays null because the click-price path sends no order.
			assertEquals(null, a.orderResult);
		}
		finally
		{
			MarketConfig.isLoaded = false;
		}
	}

	/** Picks the first open order of today's from the change tab's list. */
	static void pickOpenOrder(final BuyOrSaleActivity a) throws Exception
	{
		// The change tab loads today's orders in the background. The row is tapped only once the
		// list exists and its progress dialog is gone.
		waitFor(() -> a.orderList != null && a.progressHelper != null && !a.progressHelper.isShowing(), 15000);
		tapRow(a.dataTable, 0);
		// Picking a row turns the type from "UPDATEDATA" into "UPDATE" and loads that stock's
		// quote.
		assertEquals("UPDATE", a.type);
		waitFor(() -> a.quote != null && !a.progressDialog.isShowing(), 15000);
	}

	@Test
	public void modifyThenCancelAnOpenOrder() throws Exception
	{
		final BuyOrSaleActivity a = orderScreen();
		tap(tabs(a), "trade_bottom_change");
		assertEquals("UPDATEDATA", a.type);
		// today's open order of the data: 500 00941 at 70.5
		pickOpenOrder(a);
		assertEquals("00941", a.orderInfo.stockCode);
		// The change keeps the 500 shares and moves the price from 70.5 to 71.
		assertEquals(string(a, "trade_handle_success"), shadowOf(send(a, "71", "500", "888888")).getTitle().toString());

		// back in the list the order shows the new price; pick it again and cancel it, the confirmation hides the amounts
		waitFor(() -> a.orderList != null && a.progressHelper != null && !a.progressHelper.isShowing(), 15000);
		// each value under its title (Name, Qty, Price, Status)
		CharSequence[] row = cells(a.dataTable)[0];
		assertEquals("500", row[1].toString());
		// Prices in this list show three decimals, so 71 reads "71.000".
		assertEquals("71.000", row[2].toString());
		pickOpenOrder(a);
		view(a, "clearButton").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		CommissionAlertDialog confirm = (CommissionAlertDialog) ShadowDialog.getLatestDialog();
		// The cancel also goes through a CommissionAlertDialog. Its CommisionLinearLayout, found
		// by resource name, must be GONE.
		assertEquals(View.GONE, confirm.findViewById(a.getResources().getIdentifier("CommisionLinearLayout", "id", a.getPackageName())).getVisibility());
		assertEquals(string(a, "trade_handle_success"), shadowOf(confirm(a, "888888")).getTitle().toString());
		waitFor(() -> a.orderList != null && a.progressHelper != null && !a.progressHelper.isShowing(), 15000);
		// After the cancel the list must be empty, because the one open order is gone.
		assertEquals(0, cells(a.dataTable).length);
	}

	@Test
	public void sellingMoreThanHeldWarns() throws Exception
	{
		final BuyOrSaleActivity a = orderScreen();
		tap(tabs(a), "trade_sale_alert_ok");
		enterTencent(a);
		enter(a, a.priceEdit, "408.4");
		// 1,500 is above the 1,000 shares held, so the button raises a warning dialog instead of
		// the order confirmation.
		enter(a, a.volumeEdit, "1500");
		view(a, "buyButton").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog warn = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(a, "trade_common_trade_num_out_error"), shadowOf(warn).getMessage().toString());
		// cancelling leaves the order unsent
		warn.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The latest dialog must not be a CommissionAlertDialog, which shows no confirmation
		// opened after the warning.
		assertTrue(!(ShadowDialog.getLatestDialog() instanceof CommissionAlertDialog));
		assertEquals(null, a.orderResult);
	}
}
