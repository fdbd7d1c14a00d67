package com.fennoto.common.market.feed;

import static org.junit.Assert.assertEquals;

import com.fennoto.common.market.MarketTestSupport;
import com.fennoto.stub.feed.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A real-time account login on the market feed (HistoryDownloader) against the feed replacement. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest
{
	@Test
	public void accountLogin() throws Exception
	{
		FeedServer server = MarketTestSupport.startFeed();
		try
		{
			assertEquals(0, HistoryDownloader.getInstance(0).login("demo", "demo123", ""));
		}
		finally
		{
			MarketTestSupport.stopFeed(server);
		}
	}
}
