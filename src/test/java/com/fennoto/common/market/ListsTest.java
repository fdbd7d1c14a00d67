package com.fennoto.common.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.data.Category;
import com.fennoto.common.market.data.ExtendedResult;
import com.fennoto.common.market.data.NewsList;
import com.fennoto.common.market.feed.DatabaseHelperUtil;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.stub.feed.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The quote lists (watch list, indexes, ranks, search, history) against the feed replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListsTest
{
	private FeedServer server;
	private Application app;

	@Before
	public void login() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		server = FeedServer.start(0);
		Category local = new Category();
		local.code = "127.0.0.1";
		local.level = server.getPort();
		MarketConfig.pendingList = new ArrayList();
		MarketConfig.pendingList.add(local);
		MarketConfig.resPackageName = app.getPackageName();
		MarketConfig.symbolList.clear();
		java.lang.reflect.Field db = DatabaseHelperUtil.class.getDeclaredField("database");
		db.setAccessible(true);
		db.set(null, null);
		MarketConfig.defaultKey = "lists";
		MarketConfig.pageLimitL = 1;
		new DatabaseHelperUtil(app);
		DatabaseHelperUtil.execSql("create table if not exists userchoice(cid integer primary key autoincrement,code varchar(30));");
		HistoryDownloader.getInstance(0).pendingRequest = null;
		assertEquals(0, HistoryDownloader.getInstance(0).login("", "", ""));
	}

	@After
	public void logout() throws Exception
	{
		HistoryDownloader.getInstance(0).connection.close();
		server.close();
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	private static void await(Callable<Boolean> done) throws Exception
	{
		for (int i = 0; i < 500 && !done.call(); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/** Runs the main looper until the app starts an activity (at most 10 s). */
	private Intent started() throws Exception
	{
		final Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The texts the screen shows. */
	private static List<String> texts(View v)
	{
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView)
		{
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	@Test
	public void watchListAddThenRemove() throws Exception
	{
		InquiryActivity add = Robolectric.buildActivity(InquiryActivity.class, new Intent(app, InquiryActivity.class).putExtra("isAdd", true)).setup().get();
		add.searchEdit.setText("00700");
		add.submit();
		await(() -> QuoteService.isFavorite(app, "E00700"));

		final ChoiceList list = Robolectric.buildActivity(ChoiceList.class).setup().get();
		await(() -> texts(list.getTable()).contains("腾讯控股"));
		new MenuClickListener(list).onItemSelected(MarketConfig.getResourceId(list.resources, "menu_del", "string"));
		await(() -> !texts(list.getTable()).contains("腾讯控股"));
		assertFalse(QuoteService.isFavorite(app, "E00700"));
	}

	@Test
	public void indexListShowsIndexQuotes() throws Exception
	{
		final IndexList list = Robolectric.buildActivity(IndexList.class).setup().get();
		await(() -> list.rows != null && list.rows.length == 3);
		assertEquals("恒生指数", list.rows[0][0].toString());
		assertEquals("19970.40", list.rows[0][1].toString());
		assertEquals("国企指数", list.rows[1][0].toString());
	}

	@Test
	public void rankByChangeIsInOrder() throws Exception
	{
		Intent intent = new Intent(app, RankList.class).putExtra("code", 'E').putExtra("group", 'A').putExtra("sort", 0);
		final RankList list = Robolectric.buildActivity(RankList.class, intent).setup().get();
		await(() -> list.rows != null && list.rows.length == 3);
		assertEquals("00700", list.rows[0][3].toString());
		assertEquals("408.4", list.rows[0][1].toString());
		for (int i = 1; i < list.rows.length; i++)
		{
			assertTrue(Float.parseFloat(list.rows[i - 1][2].toString()) >= Float.parseFloat(list.rows[i][2].toString()));
		}
	}

	@Test
	public void searchByNameFindsCode() throws Exception
	{
		InquiryActivity inquiry = Robolectric.buildActivity(InquiryActivity.class).setup().get();
		inquiry.searchEdit.setText("汇丰");
		inquiry.submit();
		ExtendedResult quote = (ExtendedResult) started().getSerializableExtra("stockprice");
		assertEquals("E00005", quote.name);
	}

	@Test
	public void severalMatchesAreListed() throws Exception
	{
		InquiryActivity inquiry = Robolectric.buildActivity(InquiryActivity.class).setup().get();
		inquiry.searchEdit.setText("00");
		inquiry.submit();
		Intent intent = started();
		assertEquals(SearchList.class.getName(), intent.getComponent().getClassName());
		assertEquals(3, ((NewsList) intent.getSerializableExtra("stockcode")).items.size());
		final SearchList list = Robolectric.buildActivity(SearchList.class, intent).setup().get();
		await(() -> list.rows != null && list.rows.length == 3);
	}

	@Test
	public void historyListShowsViewedStocks() throws Exception
	{
		QuoteService.setCurrentCode("E00941");
		final HistoryList list = Robolectric.buildActivity(HistoryList.class).setup().get();
		await(() -> list.rows != null && list.rows.length == 1);
		assertEquals("中国移动", list.rows[0][0].toString());
		assertEquals("77.85", list.rows[0][1].toString());
	}
}
