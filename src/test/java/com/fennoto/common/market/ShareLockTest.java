package com.fennoto.common.market;

import static com.fennoto.common.market.MarketTestSupport.await;
import static com.fennoto.common.market.MarketTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.ToolBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		Canvas canvas = recorder(out);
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
				out.add(text);
				super.drawText(text, x, y, paint);
			}
		};
	}

	private static void texts(View v, List<String> out)
	{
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
				f.set(v, recorder(out));
			}
			catch (ReflectiveOperationException e)
			{
				throw new AssertionError(e);
			}
		}
		for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			texts(((ViewGroup) v).getChildAt(i), out);
		}
	}

	private static List<ToolBar> bars(View v, List<ToolBar> out)
	{
		if (v instanceof ToolBar)
		{
			out.add((ToolBar) v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			bars(((ViewGroup) v).getChildAt(i), out);
		}
		return out;
	}

	private static void touch(View v, float x)
	{
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, v.getHeight() / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, v.getHeight() / 2, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the item of a bottom bar named by string resource `name`. */
	private static void tapBar(Activity a, String name)
	{
		// seen first: a bar learns its size when it draws
		shown(a);
		int id = a.getResources().getIdentifier(name, "string", a.getPackageName());
		for (ToolBar bar : bars(a.getWindow().getDecorView(), new ArrayList<ToolBar>()))
		{
			for (int i = 0; i < bar.getItems().size(); i++)
			{
				if (((MenuItemData) bar.getItems().get(i)).getImageRes() == id)
				{
					touch(bar, (i + 0.5f) * bar.getWidth() / bar.getItems().size());
					return;
				}
			}
		}
		throw new AssertionError("no bar item " + name);
	}

	/** Taps the view showing this text. */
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

	private static <T extends Activity> T open(Class<T> screen) throws Exception
	{
		Intent next = started();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		T a = Robolectric.buildActivity(screen, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** The search of the main menu's top bar: types 600000 on its keys and taps the search button. */
	private static void search600000(MainActivity menu) throws Exception
	{
		// seen first: a bar learns its size when it draws
		shown(menu);
		ToolBar top = bars(menu.getWindow().getDecorView(), new ArrayList<ToolBar>()).get(0);
		touch(top, top.getWidth() - 2);
		InquiryActivity inquiry = open(InquiryActivity.class);
		assertTrue(tap(inquiry.getWindow().getDecorView(), "600"));
		assertTrue(tap(inquiry.getWindow().getDecorView(), "000"));
		inquiry.findViewById(inquiry.getResources().getIdentifier("inquiry_ok", "id", inquiry.getPackageName())).performClick();
	}

	/** High, low and previous close of B600000 in stubs/feed/data.txt: blanked, none of them shows. */
	private static void assertBlanked(List<String> texts)
	{
		for (String price : new String[] { "10.41", "10.15", "10.20" })
		{
			for (String t : texts)
			{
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
