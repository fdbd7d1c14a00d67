/*
 * Runs the news screens end to end against the stub servers: each test starts from a first-run
 * delayed-quote login on the main menu, taps rows by their text, and checks what the next screen
 * shows, loads or writes. External storage is mounted before login so that downloaded PDFs have
 * somewhere to go. PDF checks read the saved file's bytes and measure the page image the screen
 * shows.
 */
package com.fennoto.common.market;

import static com.fennoto.common.market.MarketTestSupport.await;
import static com.fennoto.common.market.MarketTestSupport.back;
import static com.fennoto.common.market.MarketTestSupport.backTo;
import static com.fennoto.common.market.MarketTestSupport.click;
import static com.fennoto.common.market.MarketTestSupport.dialog;
import static com.fennoto.common.market.MarketTestSupport.more;
import static com.fennoto.common.market.MarketTestSupport.open;
import static com.fennoto.common.market.MarketTestSupport.tapBar;
import static com.fennoto.common.market.MarketTestSupport.tapRow;
import static com.fennoto.common.market.MarketTestSupport.text;
import static com.fennoto.common.market.MarketTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.Closeable;
import java.io.File;
import java.nio.file.Files;

/** News categories, list and detail (text, web page, PDF), a stock's news, company sections and ADR pages, from the main menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsSectionsTest
{
	/**
	 * Started before each test and closed after it, so the next test can start them on the same
	 * ports again.
	 */
	private Closeable servers;
	private MainActivity menu;

	@Before
	public void login() throws Exception
	{
		// the phone's storage, where the PDFs go
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		servers = MarketTestSupport.startServers();
		menu = MarketTestSupport.toMainMenu("", "");
	}

	@After
	public void stop() throws Exception
	{
		servers.close();
	}

	/** Waits until a text the screen shows holds part. */
	private static void showsPart(Activity a, String part) throws Exception
	{
		// Matches part of a line, because a detail's text runs on within one line.
		await(() -> texts(a).stream().anyMatch(t -> t.contains(part)));
	}

	/** The text of a downloaded PDF file. */
	private static String pdf(File file) throws Exception
	{
		// ISO-8859-1 maps each byte to exactly one char, so any file decodes and plain ASCII in
		// the PDF can be found with contains.
		return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
	}

	/** Checks that the PDF screen shows the file's name above one page image in the proportions of its page (595 x 842). */
	private static void showsOnePage(PDFActivity shown, File file)
	{
		// Takes the content view's first child and that child's first child as the page container.
		ViewGroup pages = (ViewGroup) ((ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// The container holds two children, the file name first and the page image second.
		assertEquals(2, pages.getChildCount());
		assertTrue(texts(shown).contains(file.getName()));
		Bitmap page = ((BitmapDrawable) ((ImageView) pages.getChildAt(1)).getDrawable()).getBitmap();
		// Integer division truncates: a width of 720 must give a height of 720 × 842 / 595 = 1018.
		assertEquals(page.getWidth() * 842 / 595, page.getHeight());
	}

	@Test
	public void newsCategoriesListAndDetails() throws Exception
	{
		click(menu, text("news_label"));
		NewsCategoryActivity categories = open(NewsCategoryActivity.class);
		tapRow(categories, "港股要闻");
		NewsListActivity list = open(NewsListActivity.class);

		// a plain-text news item (stubs/feed/news.json)
		tapRow(list, "午市：科技股领涨");
		// The detail opened by the plain-text row is checked by part of its body line.
		NewsDetailActivity detail = open(NewsDetailActivity.class);
		showsPart(detail, "腾讯控股（00700）升2%");

		// a web page item opens in the detail's WebView
		back(detail);
		// After Back the app starts the list again, so a new list instance is opened and used.
		list = open(NewsListActivity.class);
		tapRow(list, "恒指收市升120点");
		NewsDetailActivity web = open(NewsDetailActivity.class);
		WebView page = (WebView) MarketTestSupport.view(web, "webview");
		// The shadow records the URL the WebView was asked to load, without fetching it.
		assertEquals("http://stockinfo.example/news/1001.htm", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void pdfNewsIsDownloadedAndShown() throws Exception
	{
		click(menu, text("news_label"));
		tapRow(open(NewsCategoryActivity.class), "研究报告");
		tapRow(open(NewsListActivity.class), "恒指展望（PDF）");
		PDFActivity shown = open(PDFActivity.class);
		// The extra holds only a file name, which is resolved under SMXDown in external storage.
		File file = new File(Environment.getExternalStorageDirectory() + "/SMXDown", shown.getIntent().getStringExtra("pdf"));
		showsOnePage(shown, file);
		assertTrue(pdf(file).contains("Research report: HSI outlook"));
	}

	@Test
	public void stockNewsSectionsAndAdrPages() throws Exception
	{
		click(menu, text("rank_label"));
		final RankList ranks = open(RankList.class);
		// Waits until the ranking shows 00700 from the feed before the bar is used.
		await(() -> texts(ranks).contains("00700"));
		tapBar(ranks, "bottom_price");
		PriceDetail quote = open(PriceDetail.class);

		// the ADR image of the quote in teletext style opens its pages
		tapBar(quote, "teletext_price_style");
		TeletextActivity teletext = open(TeletextActivity.class);
		// Tapping the image opens a dialog, whose "ADR" item starts the ADR screen.
		teletext.getAdImageView().performClick();
		await(() -> dialog() != null);
		click(dialog().getWindow().getDecorView(), "ADR");
		ADRWebView adr = open(ADRWebView.class);
		// The ADR page URL carries the stock code 00700.
		assertEquals("http://stockinfo.example/Mobile/Adr.aspx?q=00700", shadowOf(adr.webView).getLastLoadedUrl());

		// the stock's news
		more(backTo(adr, teletext), "stock_news");
		NewsMinesActivity news = open(NewsMinesActivity.class);
		MarketTestSupport.shows(news, "腾讯控股公布季度业绩");

		// its company sections, a section's text, the notices page and the PDF it links to
		more(backTo(news, teletext), "menu_stock");
		StockSectionActivity sections = open(StockSectionActivity.class);
		tapRow(sections, "财务摘要");
		showsPart(open(SectionDetailActivity.class), "股东应占溢利：1,940亿元");
		// The sections screen stays in use after its detail opened; the notices row loads into its
		// own WebView.
		tapRow(sections, "公司公告");
		assertEquals("http://stockinfo.example/Mobile/Notice.aspx?q=00700", shadowOf(sections.webView).getLastLoadedUrl());
		// the page's link, as the WebView hands a tap on it to the screen's client
		shadowOf(sections.webView).getWebViewClient().shouldOverrideUrlLoading(sections.webView, "http://stockinfo.example/Mobile/Read_PDF.aspx?id=1");
		PDFActivity shown = open(PDFActivity.class);
		// Unlike a news PDF, this extra holds a full path.
		File file = new File(shown.getIntent().getStringExtra("pdf"));
		showsOnePage(shown, file);
		assertTrue(pdf(file).contains("Annual results announcement"));

	}
}
