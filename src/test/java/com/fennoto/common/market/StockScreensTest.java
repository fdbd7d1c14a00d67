package com.fennoto.common.market;

import static com.fennoto.common.market.MarketTestSupport.await;
import static com.fennoto.common.market.MarketTestSupport.click;
import static com.fennoto.common.market.MarketTestSupport.drawn;
import static com.fennoto.common.market.MarketTestSupport.more;
import static com.fennoto.common.market.MarketTestSupport.open;
import static com.fennoto.common.market.MarketTestSupport.tapBar;
import static com.fennoto.common.market.MarketTestSupport.text;
import static com.fennoto.common.market.MarketTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennoto.common.common.util.QuoteService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.fennoto.common.market.data.PriceRange;

import java.io.Closeable;
import java.util.Arrays;

/** The stock screens (trend, quote, teletext, K-line, ticks) from the main menu's rankings, against the feed replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StockScreensTest
{
	private Closeable servers;
	private PriceDetail quote;

	/** Rankings, then the quote of its first row (腾讯控股 of the three ranked stocks). */
	@Before
	public void toQuote() throws Exception
	{
		servers = MarketTestSupport.startServers();
		click(MarketTestSupport.toMainMenu("", ""), text("rank_label"));
		final RankList ranks = open(RankList.class);
		await(() -> texts(ranks).contains("00700"));
		tapBar(ranks, "bottom_price");
		quote = open(PriceDetail.class);
	}

	@After
	public void stop() throws Exception
	{
		servers.close();
	}

	/** What a chart view draws, one text after the other. */
	private static String drawnText(android.view.View v)
	{
		return String.join(" ", drawn(v));
	}

	@Test
	public void quoteShowsPriceAndDepth() throws Exception
	{
		// stubs/feed/data.txt: 腾讯控股 408.4 (prev close 400.0), ask volumes 15000..., bid volumes 32000...
		assertEquals("騰訊控股[00700]", quote.title);
		String shown = drawnText(quote.priceView);
		for (String s : new String[] { "Ask2 408.6 22K", "Ask1 408.4 15K", "Bid1 408.2 32K", "Bid2 408.0 41K", "Open 402.0 Prev close 400.0", "High 410.2 Low 398.6 Volume 12.5M" })
		{
			assertTrue(shown, shown.contains(s));
		}

		// "add" of the more menu puts the shown stock on the watch list
		more(quote, "menu_add");
		assertTrue(QuoteService.isFavorite(quote, "E00700"));

		// the title bar's arrow: the next stock of the ranking
		tapBar(quote, "menu_next");
		await(() -> quote.title.startsWith("滙豐控股"));
		assertTrue(drawnText(quote.priceView).contains("Open 62.60 Prev close 62.50"));
	}

	@Test
	public void teletextShowsQuoteAndBrokerQueue() throws Exception
	{
		tapBar(quote, "teletext_price_style");
		final TeletextActivity teletext = open(TeletextActivity.class);
		MarketTestSupport.shows(teletext, "↑ 408.4", "8.4 +2.10%", "402.0", "410.2", "398.6");
		// the queues of stubs/feed/data.txt, broker ids with their names
		await(() -> drawn(teletext.buyView).size() == 5 && drawn(teletext.sellView).size() == 3);
		assertEquals(Arrays.asList("4311高盛", "6998中投", "8456花旗", "2098瑞銀", "4311高盛"), drawn(teletext.buyView));
		assertEquals(Arrays.asList("2098瑞銀", "8456花旗", "6998中投"), drawn(teletext.sellView));
	}

	@Test
	public void trendShowsIntradayPoints() throws Exception
	{
		tapBar(quote, "bottom_trend");
		final DetailTrend trend = open(DetailTrend.class);
		assertTrue(trend.titleText.startsWith("騰訊控股"));
		// drawing the chart reads the quote and the intraday points (the ticks of stubs/feed/data.txt)
		drawn(trend.trendView);
		assertEquals(408.4, trend.lastPrice2, 0.001);
		assertEquals(402.0, trend.prices[0], 0.001);
		assertEquals(408.4, trend.prices[trend.prices.length - 1], 0.001);

		// the next stock: its quote, then its points
		tapBar(trend, "menu_next");
		await(() -> "E00005".equals(trend.timeGraphics.title) && !trend.busy);
		assertTrue(trend.titleText.startsWith("滙豐控股"));
		drawn(trend.trendView);
		assertEquals(62.95, trend.prices[trend.prices.length - 1], 0.001);
	}

	@Test
	public void klineSwitchesBetweenDayAndWeek() throws Exception
	{
		more(quote, "menu_kline");
		final KLineActivity kline = open(KLineActivity.class);
		assertTrue(texts(kline).contains("騰訊控股[00700]  408.400"));
		// the day bars of stubs/feed/data.txt
		assertEquals(5, kline.totalCount);
		assertEquals(408.4, ((PriceRange) kline.stockData.entries.get(4)).close, 0.001);
		assertEquals(12500000, ((PriceRange) kline.stockData.entries.get(4)).volume, 1);
		// 5-bar average of the closes 398.2, 396.0, 403.8, 400.0, 408.4
		assertEquals(401.28, kline.ma5[0], 0.01);

		tapBar(kline, "bottom_week");
		await(() -> kline.periodType == 4 && kline.reloadHandler == null && kline.totalCount == 2);
		PriceRange first = (PriceRange) kline.stockData.entries.get(0);
		assertEquals("395.0 400.0 406.4", first.open + " " + first.close + " " + first.high);
		tapBar(kline, "bottom_day");
		await(() -> kline.periodType == 3 && kline.reloadHandler == null && kline.totalCount == 5);

		// the next stock of the ranking, then a search from the chart opens the found stock's chart
		tapBar(kline, "menu_next");
		await(() -> "E00005".equals(kline.stockData.name) && kline.totalCount == 3);
		tapBar(kline, "inquiry_text");
		ListsTest.type(open(InquiryActivity.class), "00", "9", "4", "1");
		KLineActivity found = open(KLineActivity.class);
		assertEquals("E00941", found.stockData.name);
	}

	@Test
	public void tickListShowsTrades() throws Exception
	{
		tapBar(quote, "bottom_detail");
		final DetailList list = open(DetailList.class);
		// the ticks of stubs/feed/data.txt, latest first
		String shown = drawnText(list.chartView);
		assertTrue(shown, shown.startsWith("15:59 300K 408.400 14:30 80K 410.200") && shown.endsWith("9:30 400K 402.000"));

		// the next stock of the ranking: its own ticks
		tapBar(list, "menu_next");
		await(() -> drawnText(list.chartView).startsWith("15:59 600K"));
		assertTrue(list.title.startsWith("滙豐控股"));

		// Watch in the bottom bar opens the watch list
		tapBar(list, "bottom_choice");
		open(ChoiceList.class);
	}
}
