package com.fennoto.common.market;

import static com.fennoto.common.market.MarketTestSupport.await;
import static com.fennoto.common.market.MarketTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.data.ExtendedResult;
import com.fennoto.common.market.feed.DatabaseHelperUtil;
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
		MarketConfig.resPackageName = app.getPackageName();
		MarketConfig.symbolList.clear();
		MarketTestSupport.freshDatabase();
		MarketConfig.defaultKey = "lists";
		MarketConfig.pageLimitL = 1;
		new DatabaseHelperUtil(app);
		DatabaseHelperUtil.execSql("create table if not exists userchoice(cid integer primary key autoincrement,code varchar(30));");
		server = MarketTestSupport.startFeed();
	}

	@After
	public void logout() throws Exception
	{
		MarketTestSupport.stopFeed(server);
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

	/** Taps the keys showing these texts, then the search (or add) button. */
	private static void type(InquiryActivity inquiry, String... keys)
	{
		for (String key : keys)
		{
			tap(inquiry.getWindow().getDecorView(), key);
		}
		inquiry.findViewById(MarketConfig.getResourceId(inquiry.resources, "inquiry_ok", "id")).performClick();
	}

	/** Taps the first clickable text showing this text. */
	private static boolean tap(View v, String text)
	{
		if (v instanceof TextView && v.hasOnClickListeners() && text.equals(((TextView) v).getText().toString()))
		{
			return v.performClick();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			if (tap(((ViewGroup) v).getChildAt(i), text))
			{
				return true;
			}
		}
		return false;
	}

	@Test
	public void watchListAddThenRemove() throws Exception
	{
		InquiryActivity add = Robolectric.buildActivity(InquiryActivity.class, new Intent(app, InquiryActivity.class).putExtra("isAdd", true)).setup().get();
		type(add, "00", "7", "00");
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
		assertEquals("19,970.40", list.rows[0][1].toString());
		assertEquals("国企指数", list.rows[1][0].toString());

		// the futures tab loads its own codes
		tap(list.sortHeader, "Futures");
		await(() -> list.rows != null && list.rows.length == 5);
		assertEquals("恒指现月连续", list.rows[0][0].toString());
	}

	@Test
	public void listMenuOpensKLineOfSelectedRow() throws Exception
	{
		final IndexList list = Robolectric.buildActivity(IndexList.class).setup().get();
		await(() -> list.rows != null && list.rows.length == 3);
		new MenuClickListener(list).onItemSelected(MarketConfig.getResourceId(list.resources, "menu_kline", "string"));
		Intent chart = started();
		assertEquals(KLineActivity.class.getName(), chart.getComponent().getClassName());
		assertEquals("EHSI", ((com.fennoto.common.market.data.BoardList) chart.getSerializableExtra("kline")).name);
	}

	@Test
	public void rankPickedInSpinnerIsInOrder() throws Exception
	{
		Intent intent = new Intent(app, RankList.class).putExtra("code", 'E').putExtra("group", 'A').putExtra("sort", 0);
		final RankList gainers = Robolectric.buildActivity(RankList.class, intent).setup().get();
		await(() -> gainers.rows != null && gainers.rows.length == 3);
		assertEquals("00700", gainers.rows[0][3].toString());
		assertEquals("408.4", gainers.rows[0][1].toString());

		// the top bar's action opens the spinners; "Top losers" (sort 3) sorts by change, lowest first
		new TemplateMenuListener(gainers).onItemSelected(gainers.displayMode);
		Intent pick = started();
		RankSpinner spinner = Robolectric.buildActivity(RankSpinner.class, pick).setup().get();
		((Spinner) spinner.findViewById(MarketConfig.getResourceId(spinner.resources, "Sort_Spinner", "id"))).setSelection(3);
		spinner.findViewById(MarketConfig.getResourceId(spinner.resources, "ButtonOk", "id")).performClick();
		final RankList losers = Robolectric.buildActivity(RankList.class, started()).setup().get();
		await(() -> losers.rows != null && losers.rows.length == 3);
		assertEquals("00941", losers.rows[0][3].toString());
		for (int i = 1; i < losers.rows.length; i++)
		{
			assertTrue(Float.parseFloat(losers.rows[i - 1][2].toString()) <= Float.parseFloat(losers.rows[i][2].toString()));
		}
	}

	@Test
	public void usRankWithoutEntitlementShowsNoPrices() throws Exception
	{
		Intent intent = new Intent(app, RankList.class).putExtra("code", 'N').putExtra("group", 'A').putExtra("sort", 0);
		final RankList list = Robolectric.buildActivity(RankList.class, intent).setup().get();
		await(() -> list.rows != null && list.rows.length == 1);
		assertEquals("AAPL", list.rows[0][3].toString());
		assertEquals(0, Float.parseFloat(list.rows[0][1].toString()), 0);
	}

	@Test
	public void searchByNameFindsCode() throws Exception
	{
		InquiryActivity inquiry = Robolectric.buildActivity(InquiryActivity.class).setup().get();
		type(inquiry, "abc", "h", "s", "b", "c");
		ExtendedResult quote = (ExtendedResult) started().getSerializableExtra("stockprice");
		assertEquals("E00005", quote.name);
	}

	@Test
	public void searchFromKLineOpensTheChart() throws Exception
	{
		Intent intent = new Intent(app, InquiryActivity.class).putExtra("nextactivity", "KLine").putExtra("periodtype", 3);
		type(Robolectric.buildActivity(InquiryActivity.class, intent).setup().get(), "00", "00", "5");
		Intent chart = started();
		assertEquals(KLineActivity.class.getName(), chart.getComponent().getClassName());
		assertEquals("E00005", ((com.fennoto.common.market.data.BoardList) chart.getSerializableExtra("kline")).name);
	}

	@Test
	public void addPickedFromSeveralMatchesThenTypedInChoiceInput() throws Exception
	{
		InquiryActivity add = Robolectric.buildActivity(InquiryActivity.class, new Intent(app, InquiryActivity.class).putExtra("isAdd", true)).setup().get();
		type(add, "00");
		Intent intent = started();
		assertEquals("ChoiceInput", intent.getStringExtra("nextactivity"));
		final SearchList list = Robolectric.buildActivity(SearchList.class, intent).setup().get();
		await(() -> list.rows != null && list.rows.length == 3);
		list.autoConnect2(0);
		assertTrue(QuoteService.isFavorite(app, "E00700"));

		ChoiceInput input = Robolectric.buildActivity(ChoiceInput.class, started()).setup().get();
		for (String key : new String[] { "n0", "n0", "n0", "n0", "n5", "ButtonOk" })
		{
			input.findViewById(MarketConfig.getResourceId(input.appResources, key, "id")).performClick();
		}
		await(() -> QuoteService.isFavorite(app, "E00005"));
	}

	@Test
	public void historyListShowsViewedStocks() throws Exception
	{
		QuoteService.setCurrentCode("E00941");
		final HistoryList list = Robolectric.buildActivity(HistoryList.class).setup().get();
		await(() -> list.rows != null && list.rows.length == 1);
		assertEquals("中国移动", list.rows[0][0].toString());
		assertEquals("77.85", list.rows[0][1].toString());

		// a row opens the stock's trend
		list.autoConnect2(0);
		Intent trend = started();
		assertEquals(DetailTrend.class.getName(), trend.getComponent().getClassName());
		assertEquals("E00941", ((ExtendedResult) trend.getSerializableExtra("stockprice")).name);
	}
}
