package com.fennoto.common.market.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.fennoto.common.market.data.Category;
import com.fennoto.common.market.data.ChartSeries;
import com.fennoto.common.market.data.CodeList2;
import com.fennoto.common.market.data.QuoteItem;
import com.fennoto.common.market.data.TickData;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.stub.feed.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Market feed login and a first request through HistoryDownloader against the feed replacement. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest
{
	private FeedServer server;

	@Before
	public void startServer() throws Exception
	{
		server = FeedServer.start(0);
		Category local = new Category();
		local.code = "127.0.0.1";
		local.level = server.getPort();
		MarketConfig.pendingList = new ArrayList();
		MarketConfig.pendingList.add(local);
	}

	@After
	public void stopServer() throws Exception
	{
		HistoryDownloader.getInstance(0).connection.close();
		server.close();
	}

	@Test
	public void delayedLoginThenIndexQuotes() throws Exception
	{
		HistoryDownloader feed = HistoryDownloader.getInstance(0);
		assertEquals(0, feed.login("", "", ""));
		assertEquals(0, MarketConfig.currentIndex);
		CodeList2 list = new CodeList2();
		list.codes = new String[] { "EHSI", "E00700" };
		list.count = 2;
		feed.sendBatchRequest(list);
		QuoteService.fetch(list);
		list.state = 0;
		feed.requestCodeList(list);
		QuoteService.fetch(list);
		QuoteItem tencent = list.entries.get(1);
		assertEquals("腾讯控股", tencent.name);
		assertEquals(408.4f, tencent.lastPrice, 0.001f);
		assertEquals(400.0f, tencent.prevClose, 0.001f);
	}

	@Test
	public void accountLogin() throws Exception
	{
		HistoryDownloader feed = HistoryDownloader.getInstance(0);
		assertEquals(0, feed.login("demo", "demo123", ""));
		assertNotNull(MarketConfig.keyBuffer);
		assertEquals(-3, feed.login("demo", "wrong", ""));
		assertEquals(-7, feed.login("olduser", "old123", ""));
	}

	/** The tick list of a code (15069 -> 15070): builder and reply parser both take the code from "name". */
	@Test
	public void ticksOfACode() throws Exception
	{
		HistoryDownloader feed = HistoryDownloader.getInstance(0);
		assertEquals(0, feed.login("", "", ""));
		ChartSeries ticks = new ChartSeries();
		ticks.name = "E00700";
		feed.sendNotify(ticks);
		QuoteService.fetch(ticks);
		assertEquals(7, ticks.points.size());
		assertEquals(155950, ((TickData) ticks.points.get(0)).index);
	}
}
