package com.fennoto.common.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fennoto.common.market.data.Category;
import com.fennoto.common.market.feed.DatabaseHelperUtil;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.stub.feed.FeedServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Set-up shared by the tests on the market side: a fresh database, the feed replacement, a delayed login. */
public final class MarketTestSupport
{
	private MarketTestSupport()
	{
	}

	/** The app keeps its database in a static field: dropped, the next DatabaseHelperUtil opens a new one. */
	public static void freshDatabase() throws Exception
	{
		Field f = DatabaseHelperUtil.class.getDeclaredField("database");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Starts the feed replacement on a free port as the app's only market server and logs in delayed. */
	public static FeedServer startFeed() throws Exception
	{
		FeedServer server = FeedServer.start(0);
		Category local = new Category();
		local.code = "127.0.0.1";
		local.level = server.getPort();
		MarketConfig.pendingList = new ArrayList();
		MarketConfig.pendingList.add(local);
		HistoryDownloader.getInstance(0).pendingRequest = null;
		assertEquals(0, HistoryDownloader.getInstance(0).login("", "", ""));
		return server;
	}

	/** Closes the app's feed connection, then the server. */
	public static void stopFeed(FeedServer server) throws Exception
	{
		HistoryDownloader.getInstance(0).connection.close();
		server.close();
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	public static void await(Callable<Boolean> done) throws Exception
	{
		for (int i = 0; i < 500 && !done.call(); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/** Runs the main looper until the app starts an activity (at most 10 s) and returns its intent. */
	public static Intent started() throws Exception
	{
		final Intent[] next = new Intent[1];
		await(() -> next[0] != null || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}
}
