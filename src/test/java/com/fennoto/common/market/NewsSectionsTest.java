package com.fennoto.common.market;

import static com.fennoto.common.market.SettingsInfoTest.find;
import static com.fennoto.common.market.SettingsInfoTest.id;
import static com.fennoto.common.market.StartPathTest.nextStarted;
import static com.fennoto.common.market.StartPathTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fennoto.common.market.data.ExtendedResult;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.Closeable;
import java.io.File;
import java.nio.file.Files;

/** News categories, list and detail (text, web page, PDF), a stock's news, company sections, web quote. */
@RunWith(RobolectricTestRunner.class)
public class NewsSectionsTest
{
	private static Closeable feed;
	private static Closeable http;

	/** Logs in to the feed replacement once for all tests (as delayed user, through the login screen). */
	@Before
	public void login() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (feed != null)
		{
			return;
		}
		new StartPathTest().freshDatabase();
		feed = (Closeable) Class.forName("com.fennoto.stub.feed.FeedServer").getMethod("start", int.class).invoke(null, 7709);
		http = (Closeable) Class.forName("com.fennoto.stub.http.HttpStubServer").getMethod("start", int.class).invoke(null, 80);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, StartPathTest.startToLogin()).setup().get();
		run(0);
		login.findViewById(id(login, "LoginOk")).performClick();
		assertEquals(MainActivity.class.getName(), waitStarted().getComponent().getClassName());
	}

	@AfterClass
	public static void stop() throws Exception
	{
		feed.close();
		http.close();
	}

	static Intent waitStarted() throws Exception
	{
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++)
		{
			run(100);
			next = nextStarted();
		}
		return next;
	}

	/** Waits until a view of the activity shows text. */
	static View waitFor(Activity a, String text) throws Exception
	{
		View v = null;
		for (int i = 0; i < 100 && v == null; i++)
		{
			run(100);
			v = find(a.getWindow().getDecorView(), text);
		}
		assertNotNull(text, v);
		return v;
	}

	/** Taps the table row holding text (the list screens ignore taps within 2 s of the last). */
	static void tapRow(Activity a, String text) throws Exception
	{
		View v = waitFor(a, text);
		while (!(v.getParent() instanceof TableLayout))
		{
			v = (View) v.getParent();
		}
		run(2100);
		v.performClick();
	}

	@Test
	public void newsCategoriesListAndDetails() throws Exception
	{
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(id(main, "GridView"));
		shadowOf(grid).performItemClick(6);
		Intent categories = nextStarted();
		NewsCategoryActivity category = Robolectric.buildActivity(NewsCategoryActivity.class, categories).setup().get();
		tapRow(category, "港股要闻");
		NewsListActivity list = Robolectric.buildActivity(NewsListActivity.class, nextStarted()).setup().get();
		waitFor(list, "午市：科技股领涨");

		// a plain-text news item
		tapRow(list, "午市：科技股领涨");
		NewsDetailActivity text = Robolectric.buildActivity(NewsDetailActivity.class, waitStarted()).setup().get();
		assertTrue(((TextView) text.findViewById(id(text, "News_Text"))).getText().toString().contains("腾讯控股"));

		// a web page item opens in the detail's WebView
		tapRow(list, "恒指收市升120点");
		NewsDetailActivity web = Robolectric.buildActivity(NewsDetailActivity.class, waitStarted()).setup().get();
		WebView view = (WebView) web.findViewById(id(web, "webview"));
		assertEquals("http://stockinfo.example/news/1001.htm", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void pdfNewsIsDownloadedAndShown() throws Exception
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsListActivity.class).putExtra("title", "研究报告").putExtra("categoryid", 2);
		NewsListActivity list = Robolectric.buildActivity(NewsListActivity.class, intent).setup().get();
		tapRow(list, "恒指展望（PDF）");
		Intent pdf = waitStarted();
		assertEquals(PDFActivity.class.getName(), pdf.getComponent().getClassName());
		File file = new File(Environment.getExternalStorageDirectory() + "/SMXDown", pdf.getStringExtra("pdf"));
		assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("Research report"));
		Robolectric.buildActivity(PDFActivity.class, pdf).setup();
	}

	@Test
	public void stockNewsSectionsAndWebQuote() throws Exception
	{
		Intent news = new Intent(RuntimeEnvironment.getApplication(), NewsMinesActivity.class).putExtra("title", "腾讯控股").putExtra("code", "E00700");
		NewsMinesActivity mines = Robolectric.buildActivity(NewsMinesActivity.class, news).setup().get();
		waitFor(mines, "腾讯控股公布季度业绩");

		Intent sections = new Intent(RuntimeEnvironment.getApplication(), StockSectionActivity.class).putExtra("code", "E00700").putExtra("name", "腾讯控股");
		StockSectionActivity section = Robolectric.buildActivity(StockSectionActivity.class, sections).setup().get();
		tapRow(section, "财务摘要");
		Intent detail = nextStarted();
		assertEquals(1, detail.getIntExtra("selected", -1));
		SectionDetailActivity sd = Robolectric.buildActivity(SectionDetailActivity.class, detail).setup().get();
		waitFor(sd, "股东应占溢利");

		// the notices row opens its page here; the page's PDF link is downloaded and shown
		tapRow(section, "公司公告");
		assertEquals("http://stockinfo.example/Mobile/Notice.aspx?q=00700", shadowOf(section.webView).getLastLoadedUrl());
		new StockSectionWebClient(section).shouldOverrideUrlLoading(section.webView, "http://stockinfo.example/Mobile/Read_PDF.aspx?id=1");
		Intent pdf = waitStarted();
		assertEquals(PDFActivity.class.getName(), pdf.getComponent().getClassName());
		assertTrue(new String(Files.readAllBytes(new File(pdf.getStringExtra("pdf")).toPath()), "ISO-8859-1").contains("Annual results"));

		ExtendedResult stock = new ExtendedResult();
		stock.name = "E00700";
		Intent qq = new Intent(RuntimeEnvironment.getApplication(), QQPriceWebView.class).putExtra("stockprice", stock).putExtra("ids", new String[] { "E00700" });
		QQPriceWebView web = Robolectric.buildActivity(QQPriceWebView.class, qq).setup().get();
		WebView page = (WebView) ((android.view.ViewGroup) web.findViewById(id(web, "DetailTrend_LinearLayout"))).getChildAt(0);
		assertEquals("http://xw.qq.com/iphone/m/finance/single_stock.htm?id=hk00700", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void adrImageOpensTheStocksWebPages() throws Exception
	{
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		new AdClickListener((BaseActivity) main, true, "E00700").onClick(null);
		shadowOf(StartPathTest.dialog()).clickOnItem(3);
		Intent adr = nextStarted();
		ADRWebView page = Robolectric.buildActivity(ADRWebView.class, adr).setup().get();
		assertEquals("http://stockinfo.example/Mobile/Adr.aspx?q=00700", shadowOf(page.webView).getLastLoadedUrl());
	}
}
