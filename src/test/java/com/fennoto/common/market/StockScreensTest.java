package com.fennoto.common.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.fennoto.common.market.MarketTestSupport.await;
import static com.fennoto.common.market.MarketTestSupport.started;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.data.PriceRange;
import com.fennoto.common.market.data.TickData;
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


/** The stock screens (quote, teletext, trend, K-line, ticks) opened the way the app opens them, against the feed replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StockScreensTest
{
	private static final String[] IDS = { "E00005", "E00700", "E00941" };
	private FeedServer server;
	private Activity host;

	@Before
	public void login() throws Exception
	{
		server = MarketTestSupport.startFeed();
		MarketConfig.resPackageName = RuntimeEnvironment.getApplication().getPackageName();
		MarketConfig.sortMode = 0;
		MarketConfig.languageIndex = 1;
		android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
		MarketConfig.fieldNames = res.getStringArray(MarketConfig.getResourceId(res, "market_adr_stocks", "array"));
		host = Robolectric.buildActivity(Activity.class).setup().get();
		MarketTestSupport.freshDatabase();
		MarketConfig.pageLimitL = 1;
		new DatabaseHelperUtil(host);
		// the table StartActivity creates for the watch list
		DatabaseHelperUtil.execSql("create table if not exists userchoice(cid integer primary key autoincrement,code varchar(30));");
	}

	@After
	public void logout() throws Exception
	{
		MarketTestSupport.stopFeed(server);
	}

	private static void draw(View view)
	{
		view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void quoteShowsPriceAndDepth() throws Exception
	{
		new QuoteRequester().loadQuote(host, "E00700", IDS, PriceDetail.class, false);
		Intent intent = started();
		assertEquals(PriceDetail.class.getName(), intent.getComponent().getClassName());
		PriceDetail detail = Robolectric.buildActivity(PriceDetail.class, intent).setup().get();
		draw(detail.priceView);
		assertEquals("腾讯控股[00700]", detail.title);
		assertEquals(408.4, detail.lastPrice, 0.001);
		assertEquals(400.0, detail.basePrice, 0.001);
		// TrendView draws buy* under the Ask labels, upperLimit as High and maxPrice as the sold (inner) volume
		assertEquals(15000, detail.buyVolumes[0], 0.1);
		assertEquals(32000, detail.sellVolumes[0], 0.1);
		assertEquals(410.2, detail.upperLimit, 0.001);
		assertEquals(390000, detail.maxPrice, 0.1);

		// "add" of the more menu puts the shown stock on the watch list
		new MenuItemListener(detail).onItemSelected(detail.getResources().getIdentifier("menu_add", "string", detail.getPackageName()));
		assertTrue(QuoteService.isFavorite(detail, "E00700"));

		// previous stock in the list
		PriceDetail.showPreviousStock(detail);
		await(() -> "E00005".equals(detail.stockPrice.name) && detail.title.startsWith("汇丰控股"));

		// "buy" with no trade session opens the trade login named by the settings, which goes on to the order screen for the shown stock
		MarketConfig.buyClassName = "com.fennoto.cis.trade.BuyOrSaleActivity";
		MarketConfig.loginClassName = "com.fennoto.cis.trade.LoginActivity";
		new MenuItemListener(detail).onItemSelected(detail.getResources().getIdentifier("menu_buy", "string", detail.getPackageName()));
		Intent buy = started();
		assertEquals(MarketConfig.loginClassName, buy.getComponent().getClassName());
		assertEquals(MarketConfig.buyClassName, ((Class) buy.getSerializableExtra("nextactivity")).getName());
		assertEquals("E00005", buy.getStringExtra("code"));
		assertEquals("00005", buy.getStringExtra("stockCode"));
		assertEquals("B", buy.getStringExtra("type"));

		// "K-line" of the more menu loads the day bars and opens the K-line screen
		new MenuItemListener(detail).onItemSelected(detail.getResources().getIdentifier("menu_kline", "string", detail.getPackageName()));
		Intent kline = started();
		assertEquals(KLineActivity.class.getName(), kline.getComponent().getClassName());
		assertEquals(3, ((com.fennoto.common.market.data.BoardList) kline.getSerializableExtra("kline")).entries.size());

		// the K-line screen steps to the next stock of the same list
		final KLineActivity chart = Robolectric.buildActivity(KLineActivity.class, kline).setup().get();
		assertEquals(3, chart.totalCount);
		KLineActivity.moveNext(chart);
		await(() -> "E00700".equals(chart.stockData.name) && chart.totalCount == 5 && chart.titleText.startsWith("腾讯控股"));
	}

	@Test
	public void teletextShowsQuoteAndBrokerQueue() throws Exception
	{
		MarketConfig.sortMode = 1;
		new QuoteRequester().loadQuote(host, "E00700", IDS, PriceDetail.class, false);
		Intent intent = started();
		assertEquals(TeletextActivity.class.getName(), intent.getComponent().getClassName());
		final TeletextActivity teletext = Robolectric.buildActivity(TeletextActivity.class, intent).setup().get();
		await(() -> teletext.currentPriceView.getText().toString().endsWith("408.4"));
		assertEquals("402.0", teletext.openingPriceView.getText().toString());
		await(() -> teletext.buyTrades != null && "高盛".equals(CodeFilter.getInstance().getName(4311)));
		assertNotNull(teletext.buyView);
	}

	@Test
	public void trendShowsIntradayPoints() throws Exception
	{
		new QuoteRequester().loadQuote(host, "E00700", IDS, DetailTrend.class, false);
		Intent intent = started();
		final DetailTrend trend = Robolectric.buildActivity(DetailTrend.class, intent).setup().get();
		assertTrue(trend.titleText.startsWith("腾讯控股"));
		trend.parseQuoteSnapshot();
		trend.buildTrendData();
		assertEquals(408.4, trend.lastPrice2, 0.001);
		assertTrue(trend.prices.length >= 7);
		assertEquals(402.0, trend.prices[0], 0.001);
		assertEquals(408.4, trend.prices[trend.prices.length - 1], 0.001);

		// next stock: its quote, then its intraday points
		trend.showNextStock();
		await(() -> "E00941".equals(trend.timeGraphics.title) && !trend.busy);
		assertTrue(trend.titleText.startsWith("中国移动"));
	}

	@Test
	public void klineSwitchesBetweenDayAndWeek() throws Exception
	{
		new KlineLauncher().launch(host, 3, "E00700", "腾讯控股[00700]", 1, false);
		Intent intent = started();
		final KLineActivity kline = Robolectric.buildActivity(KLineActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, kline.totalCount);
		assertEquals(408.4, ((PriceRange) kline.stockData.entries.get(4)).close, 0.001);
		assertEquals(12500000, ((PriceRange) kline.stockData.entries.get(4)).volume, 1);
		// 5-bar average of the closes 398.2, 396.0, 403.8, 400.0, 408.4
		assertEquals(401.28, kline.ma5[0], 0.01);

		int week = kline.getResources().getIdentifier("bottom_week", "string", kline.getPackageName());
		new KLineBottomMenuListener(kline).onItemSelected(week);
		await(() -> kline.periodType == 4 && kline.reloadHandler == null && kline.totalCount == 2);
		PriceRange first = (PriceRange) kline.stockData.entries.get(0);
		assertEquals(395.0, first.open, 0.001);
		assertEquals(400.0, first.close, 0.001);
		assertEquals(406.4, first.high, 0.001);

		int day = kline.getResources().getIdentifier("bottom_day", "string", kline.getPackageName());
		new KLineBottomMenuListener(kline).onItemSelected(day);
		await(() -> kline.periodType == 3 && kline.reloadHandler == null && kline.totalCount == 5);
	}

	@Test
	public void tickListShowsTrades() throws Exception
	{
		new DetailInfoLauncher().launch(host, "E00700", "腾讯控股[00700]", 1, IDS, false);
		Intent intent = started();
		assertEquals(DetailList.class.getName(), intent.getComponent().getClassName());
		final DetailList list = Robolectric.buildActivity(DetailList.class, intent).setup().get();
		assertEquals(7, list.trade.points.size());
		TickData last = (TickData) list.trade.points.get(0);
		assertEquals(155950, last.index);
		assertEquals(408.4f, last.price, 0.001f);
		assertEquals(300000f, last.high, 0.1f);

		// previous stock of the list: its own ticks
		DetailList.showPreviousTrade(list);
		await(() -> "E00005".equals(list.trade.name) && list.trade.points.size() == 3);
		// then its title, the loading dialog closed and the next switch accepted
		await(() -> !list.loadingDialog.isShowing() && list.marketService.pendingRequest == null);
		assertTrue(list.title.startsWith("汇丰控股"));
	}
}
