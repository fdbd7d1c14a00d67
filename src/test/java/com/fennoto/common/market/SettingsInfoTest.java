package com.fennoto.common.market;

import static com.fennoto.common.market.StartPathTest.dialog;
import static com.fennoto.common.market.StartPathTest.nextStarted;
import static com.fennoto.common.market.StartPathTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennoto.common.market.feed.DatabaseHelperUtil;
import com.fennoto.common.market.feed.MarketConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.Closeable;

/** Settings and info screens: system menu, parameters, phone-order numbers, client service. */
@RunWith(RobolectricTestRunner.class)
public class SettingsInfoTest
{
	@Before
	public void tables() throws Exception
	{
		new StartPathTest().freshDatabase();
		// StartActivity creates the app's tables
		Robolectric.buildActivity(StartActivity.class).create();
	}

	static int id(Activity a, String name)
	{
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}

	/** The first view below v showing text containing s (an empty s finds the first EditText). */
	static View find(View v, String s)
	{
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(s) && (s.length() > 0 || v instanceof EditText))
		{
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			View found = find(((ViewGroup) v).getChildAt(i), s);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	@Test
	public void systemMenuOpensEveryScreen() throws Exception
	{
		SystemActivity system = Robolectric.buildActivity(SystemActivity.class).setup().get();
		ListView list = (ListView) system.findViewById(id(system, "System_ListView"));
		Class[] expected = { ParameterActivity.class, FlowActivity.class, VersionActivity.class, HelpActivity.class, ServiceActivity.class, DutyActivity.class, TradeTelActivity.class };
		assertEquals(expected.length, list.getAdapter().getCount());
		for (int i = 0; i < expected.length; i++)
		{
			shadowOf(list).performItemClick(i);
			Intent started = nextStarted();
			assertEquals(expected[i].getName(), started.getComponent().getClassName());
			Robolectric.buildActivity(expected[i], started).setup();
		}
		new LoginTipDialog(system).show();
		assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), system.getString(system.getResources().getIdentifier("login_tip_text", "string", system.getPackageName()))) != null);
	}

	@Test
	public void parametersAreAppliedAndSaved() throws Exception
	{
		DatabaseHelperUtil.execSql("insert into userinfo(language,maxitems,interval,pushflag) values(1,30,30,1)");
		MarketConfig.languageIndex = 1;
		ParameterActivity p = Robolectric.buildActivity(ParameterActivity.class).setup().get();
		ListView list = (ListView) p.findViewById(id(p, "System_ListView"));
		shadowOf(list).performItemClick(1);
		shadowOf(dialog()).clickOnItem(3);
		run(0);
		assertEquals(30, MarketConfig.refreshSecondsM);
		shadowOf(list).performItemClick(0);
		shadowOf(dialog()).clickOnItem(1);
		run(0);
		assertEquals(2, MarketConfig.languageIndex);
		Cursor c = DatabaseHelperUtil.rawQuery("select language, interval from userinfo");
		assertTrue(c.moveToFirst());
		assertEquals(2, c.getInt(0));
		assertEquals(30, c.getInt(1));
		c.close();
		assertTrue(list.getAdapter().getItem(1).toString().endsWith("30 s"));

		// a lock-screen timeout asks for the password that unlocks it
		shadowOf(list).performItemClick(5);
		shadowOf(dialog()).clickOnItem(1);
		run(0);
		assertEquals(5, MarketConfig.lockTimeoutMinutes);
		EditText password = (EditText) find(dialog().getWindow().getDecorView(), "");
		password.setText("8888");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(0);
		assertEquals("8888", MarketConfig.lockPassword);

		// the largest font; after a restart the saved font size and lock settings are applied again
		shadowOf(list).performItemClick(3);
		shadowOf(dialog()).clickOnItem(2);
		run(0);
		MarketConfig.lockTimeoutMinutes = 0;
		MarketConfig.lockPassword = null;
		android.content.res.Configuration config = p.getResources().getConfiguration();
		config.fontScale = 1f;
		p.getResources().updateConfiguration(config, null);
		Activity start = Robolectric.buildActivity(StartActivity.class).create().get();
		assertEquals(5, MarketConfig.lockTimeoutMinutes);
		assertEquals("8888", MarketConfig.lockPassword);
		assertEquals(1.15f, start.getResources().getConfiguration().fontScale, 0.001f);
	}

	@Test
	public void phoneNumbersAreAddedAndCalled() throws Exception
	{
		TradeTelActivity tel = Robolectric.buildActivity(TradeTelActivity.class).setup().get();
		new TopBarListener(tel).onItemSelected(tel.getResources().getIdentifier("trade_tel_handle_add", "string", tel.getPackageName()));
		shadowOf(dialog()).clickOnItem(2);
		run(0);
		// an entry without a name is not saved
		tel.telEdit.setText("21234567");
		new SaveClickListener(tel).onClick(null);
		assertEquals(View.VISIBLE, tel.errorView.getVisibility());
		assertEquals(0, DatabaseHelperUtil.rawQuery("select * from tradetelinfo").getCount());
		tel.nameEdit.setText("Desk");
		tel.telEdit.setText("21234567");
		new SaveClickListener(tel).onClick(null);
		View row = find(tel.getWindow().getDecorView(), "Desk");
		assertTrue(row != null);
		((View) row.getParent()).performClick();
		shadowOf(dialog()).clickOnItem(0);
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:21234567", call.getDataString());
	}

	@Test
	public void clientServicesAreDownloadedAndSavedAsPhoneOrders() throws Exception
	{
		Closeable http = (Closeable) Class.forName("com.fennoto.stub.http.HttpStubServer").getMethod("start", int.class).invoke(null, 80);
		try
		{
			ServiceActivity service = Robolectric.buildActivity(ServiceActivity.class).setup().get();
			View phone = null;
			for (int i = 0; i < 50 && phone == null; i++)
			{
				run(100);
				phone = find(service.getWindow().getDecorView(), "2100-0000");
			}
			phone.performClick();
			shadowOf(dialog()).clickOnItem(1);
			Cursor c = DatabaseHelperUtil.rawQuery("select tel from tradetelinfo");
			assertTrue(c.moveToFirst());
			assertEquals("85221000000", c.getString(0));
			c.close();
		}
		finally
		{
			http.close();
		}
	}
}
