/*
 * Walks the market quote lists from the main menu against the stub servers: adding to and removing
 * from the watch list, the index and futures tabs, rank sorting and market choice, search by name,
 * and the history of viewed stocks. Each test starts fresh servers and a main menu in login, and
 * stop closes the servers. The steps use MarketTestSupport's static helpers: click, tapBar and
 * more act on a screen, open takes the next started activity of the given class, and await or
 * shows poll until the expected state appears.
 */
package com.fennoto.common.market;

import static com.fennoto.common.market.MarketTestSupport.await;
import static com.fennoto.common.market.MarketTestSupport.back;
import static com.fennoto.common.market.MarketTestSupport.click;
import static com.fennoto.common.market.MarketTestSupport.more;
import static com.fennoto.common.market.MarketTestSupport.open;
import static com.fennoto.common.market.MarketTestSupport.shows;
import static com.fennoto.common.market.MarketTestSupport.tapBar;
import static com.fennoto.common.market.MarketTestSupport.tapRow;
import static com.fennoto.common.market.MarketTestSupport.text;
import static com.fennoto.common.market.MarketTestSupport.texts;
import static com.fennoto.common.market.MarketTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.fennoto.common.common.util.QuoteService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.Closeable;

/** The quote lists (watch list, indexes, ranks, search, history) from the main menu, against the feed replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListsTest
{
	private Closeable servers;
	private MainActivity menu;

	@Before
	public void login() throws Exception
	{
		servers = MarketTestSupport.startServers();
		// Reaches the main menu with the same empty arguments the trade tests use.
		menu = MarketTestSupport.toMainMenu("", "");
	}

	@After
	public void stop() throws Exception
	{
		servers.close();
	}

	/** Taps the search keys showing these texts, then the search (or add) key. */
	static void type(InquiryActivity inquiry, String... keys) throws Exception
	{
		for (String key : keys)
		{
			// Each key is clicked by its shown text, so a label such as "00" is a single key.
			click(inquiry, key);
		}
		// The same key runs the search in the search screen and adds in the add screen.
		view(inquiry, "inquiry_ok").performClick();
	}

	/** Picks the entry showing label in a spinner. */
	private static void pick(RankSpinner screen, String id, String label)
	{
		Spinner spinner = (Spinner) view(screen, id);
		// Every matching entry is selected in turn, so the last match wins; no match leaves the
		// selection unchanged.
		for (int i = 0; i < spinner.getCount(); i++)
		{
			if (label.equals(spinner.getItemAtPosition(i).toString()))
			{
				spinner.setSelection(i);
			}
		}
	}

	@Test
	public void watchListAddThenRemove() throws Exception
	{
		click(menu, text("choice_label"));
		ChoiceList list = open(ChoiceList.class);
		more(list, "menu_add");
		InquiryActivity add = open(InquiryActivity.class);
		// The keys "00", "7", "00" type the code 00700.
		type(add, "00", "7", "00");
		// Favourites are keyed by the code with an E prefix.
		await(() -> QuoteService.isFavorite(add, "E00700"));
		back(add);
		// Going back starts a new ChoiceList, which open picks up.
		final ChoiceList shown = open(ChoiceList.class);
		shows(shown, "騰訊控股");
		more(shown, "menu_del");
		// Polls until the removed stock's name no longer appears in the list.
		await(() -> !texts(shown).contains("騰訊控股"));
		assertFalse(QuoteService.isFavorite(shown, "E00700"));
	}

	@Test
	public void indexListShowsIndexQuotesAndOpensKLine() throws Exception
	{
		click(menu, text("index_label"));
		final IndexList list = open(IndexList.class);
		// Index names and their values formatted with thousands separators must both appear.
		shows(list, "恒生指數", "19,970.40", "國企指數", "7,161.30");

		// the futures tab loads its own codes
		click(list, "Futures");
		shows(list, "恒指現月連續");

		// the menu's K-line opens the chart of the selected row
		more(list, "menu_kline");
		KLineActivity chart = open(KLineActivity.class);
		// The chart opens for the selected row of the futures tab, the tab shown last.
		assertEquals("EHIFC", chart.stockData.name);
	}

	@Test
	public void rankPickedInSpinnerIsInOrder() throws Exception
	{
		click(menu, text("rank_label"));
		final RankList gainers = open(RankList.class);
		// The stub data yields three rows; column 3 holds the code and column 1 the price.
		await(() -> gainers.rows != null && gainers.rows.length == 3);
		assertEquals("00700", gainers.rows[0][3].toString());
		assertEquals("408.4", gainers.rows[0][1].toString());

		// the top bar's action opens the spinners; "Top losers" sorts by change, lowest first
		tapBar(gainers, "menu_systemsetting");
		RankSpinner spinner = open(RankSpinner.class);
		pick(spinner, "Sort_Spinner", "Top losers");
		view(spinner, "ButtonOk").performClick();
		final RankList losers = open(RankList.class);
		await(() -> losers.rows != null && losers.rows.length == 3);
		// Another stock heads the list once the sort changes.
		assertEquals("00941", losers.rows[0][3].toString());
		// Column 2 must not decrease from one row to the next, so the order is ascending.
		for (int i = 1; i < losers.rows.length; i++)
		{
			assertTrue(Float.parseFloat(losers.rows[i - 1][2].toString()) <= Float.parseFloat(losers.rows[i][2].toString()));
		}

		// US stocks without the entitlement (service codes 30700...) show no prices
		tapBar(losers, "menu_systemsetting");
		spinner = open(RankSpinner.class);
		pick(spinner, "Code_Spinner", "US");
		view(spinner, "ButtonOk").performClick();
		final RankList us = open(RankList.class);
		await(() -> us.rows != null && us.rows.length == 1);
		assertEquals("AAPL", us.rows[0][3].toString());
		// Without the entitlement the row shows a price that parses as zero; the delta is 0.
		assertEquals(0, Float.parseFloat(us.rows[0][1].toString()), 0);
	}

	@Test
	public void searchByNameOpensTrend() throws Exception
	{
		tapBar(menu, "inquiry_text");
		InquiryActivity inquiry = open(InquiryActivity.class);
		// The "abc" key comes before the letters. The search opens DetailTrend directly, with no
		// result list, as open asserts.
		type(inquiry, "abc", "h", "s", "b", "c");
		DetailTrend trend = open(DetailTrend.class);
		assertTrue(trend.titleText, trend.titleText.startsWith("滙豐控股"));
	}

	@Test
	public void addPickedFromSeveralMatchesThenTypedInChoiceInput() throws Exception
	{
		click(menu, text("choice_label"));
		more(open(ChoiceList.class), "menu_add");
		type(open(InquiryActivity.class), "00");
		// "00" alone matches several stocks, so a SearchList opens instead of the trend.
		final SearchList list = open(SearchList.class);
		tapRow(list, "騰訊控股");
		await(() -> QuoteService.isFavorite(list, "E00700"));

		ChoiceInput input = open(ChoiceInput.class);
		// n0 to n5 are keypad buttons found by id: four zeros and a 5 give 00005, then ButtonOk.
		for (String key : new String[] { "n0", "n0", "n0", "n0", "n5", "ButtonOk" })
		{
			view(input, key).performClick();
		}
		await(() -> QuoteService.isFavorite(input, "E00005"));
	}

	@Test
	public void historyListShowsViewedStocks() throws Exception
	{
		tapBar(menu, "inquiry_text");
		type(open(InquiryActivity.class), "00", "9", "4", "1");
		// the quote of the trend screen records the stock as viewed
		tapBar(open(DetailTrend.class), "bottom_price");
		// home leaves the price detail for the main menu, where the history cell is.
		MainActivity home = MarketTestSupport.home(open(PriceDetail.class));
		click(home, text("history_label"));
		final HistoryList list = open(HistoryList.class);
		// The stock viewed before must appear with its price.
		shows(list, "中國移動", "77.85");

		// a row opens the stock's trend
		tapRow(list, "中國移動");
		DetailTrend trend = open(DetailTrend.class);
		// The row opens the trend of the stock keyed by the E prefix and its code.
		assertEquals("E00941", trend.stockPrice.name);
	}
}
