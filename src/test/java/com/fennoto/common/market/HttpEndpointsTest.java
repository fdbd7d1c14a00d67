package com.fennoto.common.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.fennoto.common.market.feed.DatabaseHelperUtil;
import com.fennoto.common.market.feed.MarketConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Closeable;
import java.util.TimeZone;

/** The HTTP endpoints as the app reads them: trade server list, server time, country check. */
@RunWith(RobolectricTestRunner.class)
public class HttpEndpointsTest
{
	@Test
	public void tradeServersTimeAndCountryComeFromTheHttpReplacement() throws Exception
	{
		new StartPathTest().freshDatabase();
		Robolectric.buildActivity(StartActivity.class).create();
		Closeable http = (Closeable) Class.forName("com.fennoto.stub.http.HttpStubServer").getMethod("start", int.class).invoke(null, 80);
		try
		{
			// GBK text, one key="value" line each
			assertTrue(MarketConfig.loadTradeServers(RuntimeEnvironment.getApplication(), "cis_"));
			Cursor c = DatabaseHelperUtil.rawQuery("select servername, serverip, serverport from trade_servers");
			assertTrue(c.moveToFirst());
			assertEquals("本地交易服务器", c.getString(0));
			assertEquals("127.0.0.1", c.getString(1));
			assertEquals(9000, c.getInt(2));
			c.close();

			// New York wall-clock time: the offset from the local clock is New York's UTC offset
			MarketConfig.serverTimeOffset = 0;
			MarketConfig.syncServerTime(MarketConfig.configBaseUrl + "WebAPI/Api_est_time.aspx?");
			long ny = TimeZone.getTimeZone("America/New_York").getOffset(System.currentTimeMillis());
			assertEquals(-ny, MarketConfig.serverTimeOffset, 5000);

			MarketConfig.isChinaIp = true;
			new CountryCheckThread(null).run();
			assertFalse(MarketConfig.isChinaIp);
		}
		finally
		{
			http.close();
		}
	}
}
