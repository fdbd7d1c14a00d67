/*
 * Drives the whole app inside one Robolectric test. run starts the servers, shows the first
 * activity and then replays the steps. settle pumps the main looper in real time and picks up new
 * activities, dialogs and toasts. top and root choose the window a step acts on, and print dumps
 * its texts and writes its PNG. All of them share the screens list, shownDialog and shots, so a
 * step only sees what settle has already captured.
 */
package com.fennoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.market.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host of the program here: what a phone does and no more. It starts the server replacements of
 * stubs/, launches StartActivity, and follows every activity the app starts, as Android would. Each
 * screen (and each dialog) is printed with its activity and visible texts and saved as a PNG under
 * target/screens/. A person's taps and typing can be given in -Dsteps, separated by ';':
 * "click:TEXT" taps the view or list item showing TEXT (or a line of it), "tap:X,Y" taps a point of the screen (pixels),
 * "type:IDNAME=TEXT" types into an EditText, "type:#N=TEXT" into the N-th visible edit field of the shown window,
 * "back" presses Back, "wait:SECONDS" lets the app run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppHost
{
	/**
	 * Every activity shown so far, in start order; top walks this list from the end.
	 */
	private final List<Activity> screens = new ArrayList<Activity>();
	/**
	 * The last dialog seen showing. While it stays up, clicks, typing, taps and Back go to its
	 * window instead of the activity's.
	 */
	private Dialog shownDialog;
	/**
	 * The last toast printed, kept so each toast is printed once.
	 */
	private Toast shownToast;
	/**
	 * Counts the saved pictures. It numbers the PNG files and lets run tell whether a step printed
	 * a new screen.
	 */
	private int shots;

	@Test
	public void run() throws Exception
	{
		// The servers start before the first activity so its connections find them. A missing
		// class only prints a note.
		startStub("com.fennoto.stub.feed.FeedServer", 7709);
		startStub("com.fennoto.stub.trade.TradeServer", 9000);
		startStub("com.fennoto.stub.http.HttpStubServer", 80);
		// a phone has its SD card mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// setup() runs create, start and resume, and the first activity is then shown like any
		// later one.
		show(Robolectric.buildActivity(StartActivity.class).setup().get());
		settle(5);
		// A missing property gives "", which splits into one empty step that the loop skips.
		for (String step : System.getProperty("steps", "").split(";"))
		{
			step = step.trim();
			if (step.isEmpty())
				continue;
			System.out.println(">> " + step);
			if (step.startsWith("click:"))
				click(step.substring(6));
			else if (step.startsWith("type:"))
			{
				// The limit of 2 keeps any '=' inside the typed text: "type:user=a=b" types "a=b"
				// into the view whose id name is user.
				String[] kv = step.substring(5).split("=", 2);
				View v;
				// "#N" counts from 1 among the visible EditTexts in layout order, so "#1" is
				// fields.get(0). A number past the count throws.
				if (kv[0].startsWith("#"))
				{
					List<View> fields = new ArrayList<View>();
					editFields(root(), fields);
					v = fields.get(Integer.parseInt(kv[0].substring(1)) - 1);
				}
				else
					v = root().findViewById(top().getResources().getIdentifier(kv[0], "id", top().getPackageName()));
				((EditText) v).setText(kv[1]);
			}
			else if (step.startsWith("tap:"))
			{
				String[] xy = step.substring(4).split(",");
				tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			}
			else if (step.equals("back"))
			{
				// Back goes to a showing dialog first, as on a phone. Both the down and the up
				// event are sent because a handler may act on either one.
				Object target = shownDialog != null && shownDialog.isShowing() ? shownDialog : top();
				for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
				{
					KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
					if (target instanceof Dialog)
						((Dialog) target).dispatchKeyEvent(key);
					else
						((Activity) target).dispatchKeyEvent(key);
				}
			}
			else if (step.startsWith("wait:"))
				settle(Integer.parseInt(step.substring(5)));
			// Each step gets three more seconds. If nothing new was printed in that time, the
			// current screen is printed, so every step leaves output.
			int before = shots;
			settle(3);
			if (shots == before)
				print("screen " + top().getClass().getName() + " now", root());
		}
	}

	/** A finger down and up at a point of the screen (pixels), for views that draw their own items. */
	private void tap(float x, float y)
	{
		// The events go to the root of the shown window, so the coordinates are relative to that
		// window. The up event comes 50 ms after the down.
		View root = root();
		long t = android.os.SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Starts a server replacement in this process, through its start(int) or else its main. */
	private static void startStub(String className, int port)
	{
		// A static start(int) is called on this thread. Without one, main runs on a daemon thread,
		// so a blocking server loop neither holds up the test nor keeps the JVM alive.
		try
		{
			Class<?> c = Class.forName(className);
			try
			{
				c.getMethod("start", int.class).invoke(null, port);
			}
			catch (NoSuchMethodException e)
			{
				Thread t = new Thread(() -> {
					try
					{
						c.getMethod("main", String[].class).invoke(null, (Object) new String[] { "" + port });
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				});
				t.setDaemon(true);
				t.start();
			}
		}
		catch (Exception e)
		{
			// Reflection wraps a failure inside start in an InvocationTargetException, so the
			// cause is printed when there is one.
			System.out.println("(no server replacement " + className + ": " + (e.getCause() != null ? e.getCause() : e) + ")");
		}
	}

	/** Lets the app run for the given seconds of real time, following started activities and dialogs. */
	private void settle(int seconds) throws Exception
	{
		// Real time and looper time advance together in 50 ms steps. The app's and servers' own
		// threads get wall-clock time, and posted messages come due.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// Robolectric records started intents instead of launching them. Each intent that
			// names a component is built and set up here, as the system would do.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null)
			{
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				show(Robolectric.buildActivity(cls, next).setup().get());
			}
			Dialog d = ShadowDialog.getLatestDialog();
			// Only a dialog not seen before is printed; one already recorded is not printed again
			// while it stays up.
			if (d != null && d.isShowing() && d != shownDialog)
			{
				shownDialog = d;
				print("dialog over " + top().getClass().getName(), d.getWindow().getDecorView());
			}
			Toast toast = ShadowToast.getLatestToast();
			if (toast != null && toast != shownToast)
			{
				shownToast = toast;
				System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
			}
		}
	}

	private void show(Activity a)
	{
		screens.add(a);
		// Idling before printing lets work posted during setup finish, so the dump shows the
		// screen as filled.
		shadowOf(Looper.getMainLooper()).idle();
		print("screen " + a.getClass().getName(), a.getWindow().getDecorView());
	}

	private Activity top()
	{
		// The loop stops above index 0, so the first activity is the fallback even while it is
		// finishing. An empty list would throw.
		for (int i = screens.size() - 1; i > 0; i--)
			if (!screens.get(i).isFinishing())
				return screens.get(i);
		return screens.get(0);
	}

	private View root()
	{
		return shownDialog != null && shownDialog.isShowing() ? shownDialog.getWindow().getDecorView() : top().getWindow().getDecorView();
	}

	private void click(String text)
	{
		View root = root();
		List<View> found = new ArrayList<View>();
		collect(root, text, found);
		if (!found.isEmpty())
		{
			// When several views show the text, only the first one found depth-first is used.
			View v = found.get(0);
			// Climbs from the matched view to the nearest clickable ancestor, but stops at a
			// direct child of an AdapterView, since list rows take item clicks rather than view
			// clicks.
			while (v != null && !v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView))
				v = (View) v.getParent();
			if (v.getParent() instanceof AdapterView)
			{
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				// The row is mapped back to its adapter position, so the list's item listener gets
				// the same position and id as from a real tap.
				int pos = list.getPositionForView(v);
				list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
			}
			else
				v.performClick();
			return;
		}
		System.out.println("!! nothing shows \"" + text + "\"");
	}

	/** The visible edit fields under a view, in the order they are laid out. */
	private static void editFields(View v, List<View> out)
	{
		// INVISIBLE and GONE subtrees are skipped whole, so the numbering counts only fields a
		// person could see.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof EditText)
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				editFields(((ViewGroup) v).getChildAt(i), out);
	}

	private static void collect(View v, String text, List<View> out)
	{
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView)
			for (String line : ((TextView) v).getText().toString().split("\n"))
				if (text.equals(line.replace('\u00a0', ' ').trim()))
				{
					out.add(v);
					break;
				}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), text, out);
	}

	/** Prints the visible texts under a window's root view and saves the window as a PNG. */
	private void print(String title, View root)
	{
		StringBuilder texts = new StringBuilder();
		texts(root, texts);
		System.out.println("== " + title + "\n" + texts);
		try
		{
			// A window not yet laid out is made 480 wide, measured with at most 800 in height, and
			// laid out at its measured height (at least 1), so drawing has a size.
			int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
			if (root.getWidth() == 0)
			{
				root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
				h = Math.max(1, root.getMeasuredHeight());
				root.layout(0, 0, w, h);
			}
			Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bmp));
			File dir = new File(System.getProperty("user.dir"), "target/screens");
			dir.mkdirs();
			// The title is cut after its last dot and stripped of non-word characters. The fifth
			// picture, titled "screen com.x.MainMenu now", becomes "05-MainMenunow.png".
			String name = String.format("%02d-%s.png", ++shots, title.replaceAll(".*\\.", "").replaceAll("\\W", ""));
			try (FileOutputStream out = new FileOutputStream(new File(dir, name)))
			{
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("   saved target/screens/" + name);
		}
		catch (Exception e)
		{
			// A picture that cannot be made only prints a note; the text dump has already been
			// printed.
			System.out.println("   (no picture: " + e + ")");
		}
	}

	private static void texts(View v, StringBuilder out)
	{
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are left out, and edit fields are marked so typed input stands apart from
		// labels.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.append("   [").append(v instanceof EditText ? "edit: " : "").append(((TextView) v).getText()).append("]\n");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
	}
}
