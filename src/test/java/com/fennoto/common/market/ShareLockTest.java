/*
 * Checks that a login with lock level 1 never sees the high, low or previous close of an A or B
 * code on the trend, quote and teletext screens, and that a delayed login cannot find that code at
 * all. shown() gathers the text of every visible TextView by walking the view tree, then draws the
 * decor view onto a recording Canvas to catch strings that views paint themselves. Each screen is
 * opened from the bar of the one before. The servers stay up for the whole test and are closed by
 * try-with-resources.
 */
package com.fennoto.common.market;

import static com.fennoto.common.market.MarketTestSupport.await;
import static com.fennoto.common.market.MarketTestSupport.click;
import static com.fennoto.common.market.MarketTestSupport.open;
import static com.fennoto.common.market.MarketTestSupport.tapBar;
import static com.fennoto.common.market.MarketTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The A/B-share check: a login with lock level 1 (a real-time server) sees A and B codes blanked. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareLockTest
{
	/** The texts a screen shows: its text views and what its own views draw. */
	private static List<String> shown(Activity a)
	{
		List<String> out = new ArrayList<String>();
		View root = a.getWindow().getDecorView();
		texts(root, out);
		// texts() runs first because it plants recorders in every DetailTrendView, and the draw
		// below fills them. So painted strings land in the same list after the TextView texts.
		Canvas canvas = recorder(out);
		// The bitmap gives the canvas a surface the size of the decor view, so the draw runs over
		// the whole screen.
		canvas.setBitmap(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		root.draw(canvas);
		return out;
	}

	/** A canvas that notes the texts drawn on it. */
	private static Canvas recorder(final List<String> out)
	{
		return new Canvas()
		{
			@Override
			public void drawText(String text, float x, float y, Paint paint)
			{
				// Only this drawText overload is overridden, so text drawn through the other
				// overloads goes unrecorded. A string drawn twice is noted twice.
				out.add(text);
				super.drawText(text, x, y, paint);
			}
		};
	}

	private static void texts(View v, List<String> out)
	{
		// Both GONE and INVISIBLE views are skipped. The loop below applies the same test, so
		// nothing under a hidden group is walked either.
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView)
		{
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof DetailTrendView)
		{
			// the trend chart draws on a canvas of its own, then copies the picture
			try
			{
				Field f = DetailTrendView.class.getDeclaredField("canvas");
				f.setAccessible(true);
				// The recorder replaces the view's own canvas whether or not the view is visible.
				// A missing field fails the test as an AssertionError, not as a skipped check.
				f.set(v, recorder(out));
			}
			catch (ReflectiveOperationException e)
			{
				throw new AssertionError(e);
			}
		}
		// For a view that is not a visible ViewGroup this loop runs zero times, which ends the
		// recursion.
		for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			texts(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** The search of the main menu's top bar: types 600000 on its keys and taps the search button. */
	private static void search600000(MainActivity menu) throws Exception
	{
		tapBar(menu, "inquiry_text");
		InquiryActivity inquiry = open(InquiryActivity.class);
		// The two clicks together enter 600000.
		click(inquiry, "600");
		click(inquiry, "000");
		view(inquiry, "inquiry_ok").performClick();
	}

	/** High, low and previous close of B600000 in stubs/feed/data.txt: blanked, none of them shows. */
	private static void assertBlanked(List<String> texts)
	{
		for (String price : new String[] { "10.41", "10.15", "10.20" })
		{
			for (String t : texts)
			{
				// contains() is used, so any longer text that includes a price, such as "10.415",
				// also fails. The offending text is the failure message.
				assertFalse(t, t.contains(price));
			}
		}
	}

	@Test
	public void aShareBlankedForLockLevelOne() throws Exception
	{
		try (Closeable servers = MarketTestSupport.startServers())
		{
			// demo logs in on the real-time server, whose server list entry gives lock level 1
			search600000(MarketTestSupport.toMainMenu("demo", "demo123"));
			DetailTrend trend = open(DetailTrend.class);
			List<String> texts = shown(trend);
			// The trend title proves the search opened 600000's chart before the blanking is
			// judged.
			assertTrue(texts.toString(), texts.contains("浦發銀行[600000]-Trend"));
			assertBlanked(texts);

			tapBar(trend, "bottom_price");
			final PriceDetail quote = open(PriceDetail.class);
			// the best ask still shows: the quote has come
			await(() -> shown(quote).contains("10.36"));
			texts = shown(quote);
			assertBlanked(texts);
			// the bid-ask difference the quote's TrendView draws
			assertEquals("0", texts.get(texts.indexOf("Bid-ask diff") + 1));

			tapBar(quote, "teletext_price_style");
			final TeletextActivity teletext = open(TeletextActivity.class);
			await(() -> shown(teletext).contains("10.36"));
			assertBlanked(shown(teletext));

			// a delayed login (lock level 0) is not offered the code at all
			search600000(MarketTestSupport.toMainMenu("", ""));
			await(() -> "No matching stock found".equals(ShadowToast.getTextOfLatestToast()));
		}
	}
}
