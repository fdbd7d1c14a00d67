package com.fennoto.cis.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennoto.common.common.component.ToolBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J4-J6, J12: the order screen (keypad, quote, amounts, confirmation, trade password, result). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderEntryTest extends TradeTestSupport
{
	/** Taps the keypad key showing `label`. */
	static void key(BuyOrSaleActivity a, String label)
	{
		ViewGroup pad = (ViewGroup) view(a, "keyTableLayout");
		for (int r = 0; r < pad.getChildCount(); r++)
		{
			ViewGroup row = (ViewGroup) pad.getChildAt(r);
			for (int i = 0; i < row.getChildCount(); i++)
			{
				View k = row.getChildAt(i);
				if (k instanceof Button && label.equals(((Button) k).getText().toString()))
				{
					k.performClick();
					return;
				}
			}
		}
		throw new AssertionError("no key " + label);
	}

	static void keys(BuyOrSaleActivity a, String text)
	{
		for (char c : text.toCharArray())
			key(a, String.valueOf(c));
	}

	/** Clears the field and types text on the keypad. */
	static void enter(BuyOrSaleActivity a, EditText field, String text)
	{
		field.requestFocus();
		field.setText("");
		keys(a, text);
	}

	/** Types the code 700 on the keypad and waits for the stock's quote. */
	static void enterTencent(final BuyOrSaleActivity a) throws Exception
	{
		a.codeEdit.requestFocus();
		keys(a, "700");
		key(a, "OK");
		waitFor(() -> a.quote != null && !a.progressDialog.isShowing(), 15000);
	}

	/** Opens the order screen from the funds screen's bottom menu. */
	BuyOrSaleActivity orderScreen() throws Exception
	{
		final FundsActivity f = fundsScreen();
		choose((ToolBar) view(f, "bottomToolBar"), "bottom_menu_order");
		Intent i = shadowOf(f).getNextStartedActivity();
		assertEquals("B", i.getStringExtra("type"));
		return Robolectric.buildActivity(BuyOrSaleActivity.class, i).setup().get();
	}

	@Test
	public void buyWithKeypadQuoteConfirmAndTradePassword() throws Exception
	{
		final BuyOrSaleActivity a = orderScreen();
		// leaving the code field asks the market for the stock: name, lot, bid/ask
		enterTencent(a);
		assertEquals("腾讯控股", a.nameText.getText().toString());
		assertEquals(100, a.currentRequest.volume);
		// a buy starts at the ask (15030); ask and bid as the stock screen has them (15007)
		assertEquals("408.4", a.priceEdit.getText().toString());
		assertEquals("408.4", a.saleFirstText.getText().toString());
		assertEquals("408.2", a.buyFirstText.getText().toString());
		assertTrue(a.priceItems[9] + " " + a.priceItems[10], a.priceItems[9].toString().startsWith("Ask1/408.4(") && a.priceItems[10].toString().startsWith("Bid1/408.2("));
		enter(a, a.priceEdit, "408.4");
		enter(a, a.volumeEdit, "200");
		// max buy from the purchasing power (500,000) in whole lots; amount with the fees
		assertEquals("1,200", a.maxText.getText().toString());
		double total = Double.parseDouble(a.totalText.getText().toString().replace(",", ""));
		assertTrue("total " + total, total > 81680 && total < 81680 * 1.01);

		view(a, "buyButton").performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		CommissionAlertDialog confirm = (CommissionAlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("200", ((TextView) confirm.findViewById(a.getResources().getIdentifier("CommisionNum", "id", a.getPackageName()))).getText().toString());
		confirm.findViewById(a.getResources().getIdentifier("ButtonOk", "id", a.getPackageName())).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// no trade password yet: it is asked for, then the order (31008) goes out
		AlertDialog pw = ShadowAlertDialog.getLatestAlertDialog();
		confirm.passwordInput.setText("888888");
		pw.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> lastMessage() != pw, 15000);
		AlertDialog done = lastMessage();
		assertEquals(string(a, "trade_handle_success"), shadowOf(done).getTitle().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderList.class.getName(), list.getComponent().getClassName());
		assertEquals(1, list.getIntExtra("type", 0));
	}

	/** The last message dialog shown (progress dialogs come and go with the pushes). */
	static AlertDialog lastMessage()
	{
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof android.app.ProgressDialog))
				return (AlertDialog) shown.get(i);
		return null;
	}

	/** Enters price and volume, presses the order button and goes through warning and confirmation. */
	static AlertDialog send(BuyOrSaleActivity a, String price, String volume) throws Exception
	{
		enter(a, a.priceEdit, price);
		enter(a, a.volumeEdit, volume);
		view(a, "buyButton").performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		if (!(ShadowDialog.getLatestDialog() instanceof CommissionAlertDialog))
		{
			// a price far from the market: the warning comes first
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		final AlertDialog before = lastMessage();
		CommissionAlertDialog confirm = (CommissionAlertDialog) ShadowDialog.getLatestDialog();
		confirm.findViewById(a.getResources().getIdentifier("ButtonOk", "id", a.getPackageName())).performClick();
		waitFor(() -> lastMessage() != before, 15000);
		return lastMessage();
	}

	@Test
	public void sellUpToTheHolding() throws Exception
	{
		final BuyOrSaleActivity a = orderScreen();
		com.fennoto.cis.trade.service.TradeConfig.accountName = "888888";
		choose((ToolBar) ((ViewGroup) view(a, "switchmenu")).getChildAt(0), "trade_sale_alert_ok");
		assertEquals("S", a.type);
		enterTencent(a);
		enter(a, a.priceEdit, "408.4");
		a.volumeEdit.requestFocus();
		// the most that can be sold is the holding (1,000 shares of 00700)
		assertEquals("1,000", a.maxText.getText().toString());
		AlertDialog done = send(a, "408.4", "300");
		assertEquals(string(a, "trade_handle_success"), shadowOf(done).getTitle().toString());
	}

	@Test
	public void clickPriceLoadsTheQuote() throws Exception
	{
		// a real-time market login shows the click-price button; its server is the feed's
		com.fennoto.common.market.feed.MarketConfig.isLoaded = true;
		final BuyOrSaleActivity a = orderScreen();
		// the market login sends the device information, which the click-price call repeats
		com.fennoto.common.market.feed.HistoryDownloader.getInstance(0).sendDeviceInfo("robolectric", "Android", "A", "1.0", "CIS");
		com.fennoto.common.market.feed.MarketConfig.serverList = com.fennoto.common.market.feed.MarketConfig.pendingList;
		com.fennoto.common.market.feed.MarketConfig.selectedPosition = 0;
		enterTencent(a);
		view(a, "webPriceButton").performClick();
		waitFor(() -> !a.progressDialog.isShowing(), 15000);
		// the panel shows the paid quote and the metering count; no order is sent
		assertEquals("408.400", a.normalPrice.getText().toString());
		assertEquals("1", a.clickPriceBalance.getText().toString());
		assertEquals(null, a.orderResult);
	}

	/** The open orders of today as the server has them (price of the one order of 00941). */
	static String openPrice() throws Exception
	{
		for (Object o : com.fennoto.cis.trade.service.TradeApi.getInstance(0).getTradeRecord(1).items)
			if ("00941".equals(((com.fennoto.cis.trade.model.OrderEntry) o).stockCode))
				return ((com.fennoto.cis.trade.model.OrderEntry) o).price;
		return null;
	}

	/** Opens the order to change from the list of today's open orders. */
	static void pickOpenOrder(final BuyOrSaleActivity a) throws Exception
	{
		waitFor(() -> a.orderList != null && a.progressHelper != null && !a.progressHelper.isShowing(), 15000);
		tapRow(a.dataTable, 0);
		assertEquals("UPDATE", a.type);
		waitFor(() -> a.quote != null && !a.progressDialog.isShowing(), 15000);
	}

	@Test
	public void modifyThenCancelAnOpenOrder() throws Exception
	{
		final BuyOrSaleActivity a = orderScreen();
		com.fennoto.cis.trade.service.TradeConfig.accountName = "888888";
		assertEquals("1", buy("00941", "70.5", "500"));
		choose((ToolBar) ((ViewGroup) view(a, "switchmenu")).getChildAt(0), "trade_bottom_change");
		assertEquals("UPDATEDATA", a.type);
		pickOpenOrder(a);
		assertEquals("00941", a.orderInfo.stockCode);

		AlertDialog done = send(a, "71", "500");
		assertEquals(string(a, "trade_handle_success"), shadowOf(done).getTitle().toString());
		assertEquals(71.0, Double.parseDouble(openPrice()), 0.0001);

		// back in the list: pick it again and cancel it; the confirmation hides the amounts
		pickOpenOrder(a);
		view(a, "clearButton").performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		CommissionAlertDialog confirm = (CommissionAlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, confirm.findViewById(a.getResources().getIdentifier("CommisionLinearLayout", "id", a.getPackageName())).getVisibility());
		final AlertDialog before = lastMessage();
		confirm.findViewById(a.getResources().getIdentifier("ButtonOk", "id", a.getPackageName())).performClick();
		waitFor(() -> lastMessage() != before, 15000);
		assertEquals(string(a, "trade_handle_success"), shadowOf(lastMessage()).getTitle().toString());
		assertEquals(null, openPrice());
	}

	@Test
	public void sellingMoreThanHeldWarns() throws Exception
	{
		final BuyOrSaleActivity a = orderScreen();
		choose((ToolBar) ((ViewGroup) view(a, "switchmenu")).getChildAt(0), "trade_sale_alert_ok");
		enterTencent(a);
		enter(a, a.priceEdit, "408.4");
		enter(a, a.volumeEdit, "1500");
		view(a, "buyButton").performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog warn = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(a, "trade_common_trade_num_out_error"), shadowOf(warn).getMessage().toString());
		// cancelling leaves the order unsent
		warn.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(!(ShadowDialog.getLatestDialog() instanceof CommissionAlertDialog));
		assertEquals(null, a.orderResult);
	}
}
