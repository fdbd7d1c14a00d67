/*
 * Checks the system menu's screens from a fresh first run with delayed quotes, using the same taps
 * a person would. Each test opens a menu entry by position through item, which scrolls the
 * ListView and clicks the label the adapter gives for that position, and answers dialogs through
 * inDialog. Settings are checked both on screen and in the userinfo table, and phone-order numbers
 * are followed from one screen to another.
 */
package com.fennoto.common.market;

import static com.fennoto.common.market.MarketTestSupport.await;
import static com.fennoto.common.market.MarketTestSupport.backTo;
import static com.fennoto.common.market.MarketTestSupport.click;
import static com.fennoto.common.market.MarketTestSupport.dialog;
import static com.fennoto.common.market.MarketTestSupport.open;
import static com.fennoto.common.market.MarketTestSupport.shows;
import static com.fennoto.common.market.MarketTestSupport.started;
import static com.fennoto.common.market.MarketTestSupport.tapBar;
import static com.fennoto.common.market.MarketTestSupport.tapRow;
import static com.fennoto.common.market.MarketTestSupport.text;
import static com.fennoto.common.market.MarketTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fennoto.common.market.feed.DatabaseHelperUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.Closeable;

/** The system menu and its screens: data usage, version, help, disclaimer, parameters, client service, phone-order numbers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsInfoTest
{
	private Closeable servers;
	private SystemActivity system;

	/** The main menu's "System". */
	@Before
	public void toSystemMenu() throws Exception
	{
		servers = MarketTestSupport.startServers();
		// The main menu is tapped through the text of the system_label string resource.
		click(MarketTestSupport.toMainMenu("", ""), text("system_label"));
		system = open(SystemActivity.class);
	}

	@After
	public void stop() throws Exception
	{
		servers.close();
	}

	/** Taps the system menu's item at position (scrolled into view), and opens the screen it starts. */
	private <T extends Activity> T item(int position, Class<T> screen) throws Exception
	{
		ListView list = (ListView) MarketTestSupport.view(system, "System_ListView");
		// Scrolls so the row has a view, since find only sees rows the ListView has created.
		list.setSelection(position);
		// The adapter item's toString must be the label the row shows.
		click(system, list.getAdapter().getItem(position).toString());
		return open(screen);
	}

	/** In the showing dialog, taps the item or button showing text. */
	private static void inDialog(String text) throws Exception
	{
		await(() -> dialog() != null);
		click(dialog().getWindow().getDecorView(), text);
	}

	/** The first text field below v. */
	private static EditText edit(View v)
	{
		// Descends depth-first until the first EditText; v itself is returned if it is one, and
		// null if none is found.
		for (int i = 0; !(v instanceof EditText) && v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++)
		{
			EditText found = edit(((android.view.ViewGroup) v).getChildAt(i));
			if (found != null)
			{
				return found;
			}
		}
		return v instanceof EditText ? (EditText) v : null;
	}

	@Test
	public void infoScreensShowTheirTexts() throws Exception
	{
		// data usage: the bytes the login and the main menu sent and received, until "Clear"
		FlowActivity flow = item(1, FlowActivity.class);
		// The whole text list is the failure message; the absence of "0B" means both counters
		// moved during the login and menu traffic.
		assertTrue(texts(flow).toString(), texts(flow).containsAll(java.util.Arrays.asList("Sent:", "Received:")) && !texts(flow).contains("0B"));
		click(flow, "Clear");
		// After Clear, exactly two readings, sent and received, show "0B".
		assertEquals(2, texts(flow).stream().filter("0B"::equals).count());

		shows(item(2, VersionActivity.class), text("version_text"));
		// the help text of res, the one with or without the mainland indexes the settings show
		java.util.List<String> help = texts(item(3, HelpActivity.class));
		// Either help text passes.
		assertTrue(help.toString(), help.contains(text("help_text")) || help.contains(text("help_text_hk")));
		shows(item(5, DutyActivity.class), text("duty_text"));
	}

	@Test
	public void parametersAreAppliedAndSaved() throws Exception
	{
		ParameterActivity p = item(0, ParameterActivity.class);
		// Each setting is found by its current label, and each tap opens a choice dialog.
		click(p, "List refresh: 30 s");
		inDialog("60 s");
		click(p, "Language: Traditional Chinese");
		inDialog("Simplified Chinese");
		// a lock-screen timeout asks for the password that unlocks it
		click(p, "Trade screen lock: Off");
		inDialog("5 min");
		// After 5 min is chosen, a second dialog with the lock prompt title must show before the
		// password is typed.
		await(() -> dialog() != null && text("trade_lockscreen_prompt_title").equals(MarketTestSupport.title(dialog())));
		edit(dialog().getWindow().getDecorView()).setText("8888");
		inDialog(text("dialog_ok"));
		click(p, "Font size: Normal");
		inDialog("Large");
		// The labels must show all four new values.
		shows(p, "Language: Simplified Chinese", "List refresh: 60 s", "Trade screen lock: 5 min", "Font size: Large");
		Cursor c = DatabaseHelperUtil.rawQuery("select language, interval, int2, str1, sizeindex from userinfo");
		assertTrue(c.moveToFirst());
		// All five columns are joined into one string so a single assert shows every mismatch:
		// Simplified Chinese is stored as 1, 60 s as 60, 5 min as 5, the password as text, and
		// Large as 2.
		assertEquals("1 60 5 8888 2", c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2) + " " + c.getString(3) + " " + c.getInt(4));
		c.close();

		// the next start applies the saved font size to the phone's own
		Configuration config = p.getResources().getConfiguration();
		config.fontScale = 1f;
		// The font scale is reset to 1 first, so the value checked below comes from the app.
		p.getResources().updateConfiguration(config, null);
		// create() alone is enough for StartActivity to apply the saved size.
		Activity start = Robolectric.buildActivity(StartActivity.class).create().get();
		// Saved size 2 gives scale 1.15, within 0.001.
		assertEquals(1.15f, start.getResources().getConfiguration().fontScale, 0.001f);
	}

	@Test
	public void phoneNumbersAreAddedAndCalled() throws Exception
	{
		// the numbers the first run's area (Hong Kong) put in
		TradeTelActivity tel = item(6, TradeTelActivity.class);
		shows(tel, "Order line HK", "85200000000");
		// The bar's add action opens a dialog whose item of the same name opens the entry form.
		tapBar(tel, "trade_tel_handle_add");
		inDialog(text("trade_tel_add"));
		// an entry without a name is not saved
		tel.telEdit.setText("21234567");
		inDialog(text("trade_tel_handle_add"));
		// A visible error means the entry was refused, and the form stays open for a second try.
		assertEquals(View.VISIBLE, tel.errorView.getVisibility());
		tel.nameEdit.setText("Desk");
		inDialog(text("trade_tel_handle_add"));
		tapRow(tel, "Desk");
		// The row's dialog offers to call, which starts an ACTION_CALL intent.
		inDialog(text("trade_tel_handle_ophone"));
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dialed number is the one entered, as a tel: URI.
		assertEquals("tel:21234567", call.getDataString());
	}

	@Test
	public void clientServicesAreDownloadedAndSavedAsPhoneOrders() throws Exception
	{
		ServiceActivity service = item(4, ServiceActivity.class);
		// The number shown as "(852) 2100-0000" is saved among the phone orders as the digits
		// 85221000000.
		click(service, "(852) 2100-0000");
		inDialog("Save to phone orders");
		// The same system menu instance is returned and used again by item.
		backTo(service, system);
		shows(item(6, TradeTelActivity.class), "85221000000");
	}
}
