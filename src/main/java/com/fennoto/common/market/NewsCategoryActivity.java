/*
 * Shows a table of news categories, loads the categories on a background thread and opens the news
 * list for the category the user picks. onResume builds the progress dialog and calls
 * startLoading, which resets categoryData and starts run on a worker thread. run sends a request
 * through the shared HistoryDownloader, waits in QuoteService.fetch and then posts message 0 to
 * handler. categoryIds, categoryNames, selectedIndex and categoryCount are shared by rendering,
 * click handling and the D-pad keys. When brokerKey matches brokerId, rows built from the
 * news_additem array come first and open links, so every category row id is offset by that array's
 * length.
 */
package com.fennoto.common.market;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint.FontMetrics;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.common.market.data.ListResult;
import com.fennoto.common.market.data.StockId;
import com.fennoto.common.market.util.QueryTimeoutException;

public class NewsCategoryActivity extends BaseActivity implements OnClickListener, Runnable {
	/**
	 * Index of the highlighted row, counted over all rendered rows including any link rows. The
	 * D-pad wraparound keeps it in 0..categoryCount-1, and clicks set it to the clicked row's id.
	 */
	private int selectedIndex = 0;
	/**
	 * Layout for the divider views between rows. It is built in onResume as full width and 2 high
	 * with 5-pixel margins, so renderCategories relies on onResume having run first.
	 */
	private TableRow.LayoutParams itemParams;
	/**
	 * Number of rendered rows: the category count, plus the link rows when brokerKey matches. It
	 * stays 0 until categories are rendered, so the D-pad keys do nothing and never take a modulo
	 * by zero.
	 */
	private int categoryCount = 0;;

	int[]    categoryIds = null;
	String[] categoryNames = null;
	/**
	 * A value of -1 means no category is open, which lets startLoading and run fetch categories. A
	 * value of 0 or more, set by a click or by the centre key, stops both from loading. Picking
	 * the all-news entry leaves it at -1.
	 */
	int  selectedCategoryId = -1;
	private final TableRow.LayoutParams rowParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

	Resources res;
	ProgressDialog progressDialog;
	/**
	 * Loop flag for run. It is cleared on pause, on a fetch timeout and after a single pass when
	 * no refresh interval is set.
	 */
	boolean running = true;

	/**
	 * The current loader thread. run only loops while it is this field's value, so setting the
	 * field to null or replacing it ends the old thread's loop.
	 */
	Thread worker = null;
	/**
	 * Result object reused across loads. startLoading clears it, run fills it through
	 * QuoteService.fetch, and updateCategories reads its items as StockId.
	 */
	ListResult categoryData;

	HistoryDownloader manager;
	/**
	 * Compared case-insensitively with brokerKey to decide whether extra link rows are shown.
	 * updateCategories compares it exactly with MarketConfig.exchangeCode to decide on the "all
	 * news" entry.
	 */
	private final String brokerId = "GTJ";
	/**
	 * Read from the broker_key string resource in onCreate.
	 */
	private String brokerKey;

	/**
	 * Time of the last accepted category click, in milliseconds since the epoch.
	 */
	private long lastClickTime;

	private Handler handler;
	
	
	public NewsCategoryActivity() {
	    // Receives message 0 from run once a fetch returns.
	    handler = new NewsCategoryHandler( this);
    }

	/**
	 * Adds each toolbar only when its container is empty, so calling this on every render does not
	 * stack duplicate bars.
	 */
	private void setupToolBars() {
		LinearLayout ly = (LinearLayout) findViewById(MarketConfig.getResourceId(res, "topLinearLayout", "id"));
		if (ly.getChildCount() == 0) {
			ToolBar rb = new ToolBar(this, 0, null);
			rb.setTitleResId(MarketConfig.getResourceId(res, "news_label", "string"));
			rb.setActionResId(MarketConfig.getResourceId(res, "inquiry_text", "string"));
			rb.setListener(new  NewsCategoryInquiryTextListener(this));
			ly.addView(rb);
		}
		ly = (LinearLayout) findViewById(MarketConfig.getResourceId(res, "bottomLinearLayout", "id"));
		if (ly.getChildCount() == 0) {
			ToolBar bb = new ToolBar(this, 1, null);
			ly.addView(bb);

			MenuItemData data = new MenuItemData(
					MarketConfig.getResourceId(res, "bottom_choice", "string"),
					MarketConfig.getResourceId(res, "menu_zixuan1",  "drawable"),
					MarketConfig.getResourceId(res, "menu_zixuan2",  "drawable"));
			bb.addItem(data);

			data = new MenuItemData(
					MarketConfig.getResourceId(res, "bottom_rank", "string"),
					MarketConfig.getResourceId(res, "menu_paihangbang1",  "drawable"),
					MarketConfig.getResourceId(res, "menu_paihangbang2",  "drawable"));
			bb.addItem(data);

			data = new MenuItemData(
					MarketConfig.getResourceId(res, "bottom_index", "string"),
					MarketConfig.getResourceId(res, "menu_zhishu1", "drawable"),
					MarketConfig.getResourceId(res, "menu_zhishu2", "drawable"));
			bb.addItem(data);

			data = new MenuItemData(
					MarketConfig.getResourceId(res, "bottom_refresh", "string"),
					MarketConfig.getResourceId(res, "menu_shuanxin1", "drawable"),
					MarketConfig.getResourceId(res, "menu_shuanxin2", "drawable"));
			bb.addItem(data);


			bb.addItem(new MenuItemData(
					MarketConfig.getResourceId(res, "bottom_back", "string"),
					MarketConfig.getResourceId(res, "menu_fanhui1", "drawable"),
					MarketConfig.getResourceId(res, "menu_fanhui2", "drawable")));
			bb.setListener(new NewsCategoryBottomBarListener(this));
		}
	}

	/**
	 * Rebuilds the whole category table on every call and highlights selectedIndex. While
	 * categoryIds is null or empty the table is left untouched, but the toolbars and overlays are
	 * still set up.
	 */
	final void renderCategories() {
		setupToolBars();

		if (categoryIds != null && categoryIds.length > 0) {
			categoryCount = categoryIds.length;
			String[] cs = null;
			// With a matching broker key the link rows are counted in. For example, 3 categories
			// and 2 link entries give categoryCount 5: rows 0-1 are links and rows 2-4 show
			// categoryNames[0..2].
			if (brokerId.equalsIgnoreCase(brokerKey)){
				cs = res.getStringArray(MarketConfig.getResourceId(res, "news_additem", "array"));
				categoryCount = categoryIds.length + cs.length;
			}

			TableLayout categoryTable = (TableLayout) findViewById(MarketConfig.getResourceId(res, "Category_TableLayout", "id"));
			categoryTable.removeAllViews();
			FontMetrics metrics = (new TextView(this)).getPaint().getFontMetrics();
			// The padding is half the text line height, rounded up. For example, top -28 and
			// descent 7 give ceil(35) = 35, which is halved by the shift to 17.
			int padding = (int) Math.ceil(metrics.descent - metrics.top);
			padding = padding>>1;
			for (int i = 0; i < categoryCount; ++i) {
				// A divider goes before every row except the first.
				if (i > 0) {
					View divider = new View(this);
					divider.setBackgroundColor(Color.parseColor("#393939"));
					categoryTable.addView(divider, itemParams);
				}

				TableRow row = new TableRow(this);
				// The row id equals the row's position. onClick and the centre key use it to find
				// the link or category, so the two must stay in step.
				row.setId(i);
				// The position decides the background. The first-row check is made first, so with
				// a single row the top drawable is used even though that row is also the last.
				if (i == selectedIndex){
					if (selectedIndex == 0) {
						row.setBackgroundResource(MarketConfig.getResourceId(res, "newground_select_top", "drawable"));
					} else if (selectedIndex == categoryCount - 1) {
						row.setBackgroundResource(MarketConfig.getResourceId(res, "newground_select_bottom", "drawable"));
					} else {
						row.setBackgroundResource(MarketConfig.getResourceId(res, "newground_select", "drawable"));
					}
				}

				LinearLayout ll = new LinearLayout(this);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setWeightSum(1.0f);
				LinearLayout.LayoutParams paramsll = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				paramsll.weight = 1.0f;
				ll.setLayoutParams(paramsll);

				TextView title = new TextView(this);
				if (brokerId.equalsIgnoreCase(brokerKey)){
					if (i < cs.length) {
						String str = cs[i].toString();
						// A link entry holds a label, a full-width colon and a link. Only the part
						// before the colon is shown, or the whole entry when it has no colon.
						if(str.indexOf("：") != -1){
							str = str.substring(0, str.indexOf("："));
						}
						title.setText(str);
					} else {
						// Rows after the link rows map back to categoryNames by subtracting the
						// link count.
						title.setText(categoryNames[i - cs.length]);
					}
				} else {
					title.setText(categoryNames[i]);
				}
				title.setTextColor(Color.parseColor("#F2F2F2"));
				title.setTextSize(23);

				title.setPadding(padding, padding, 0, padding);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				params.weight = 1.0f;
				title.setLayoutParams(params);
				ll.addView(title);

				ImageView img = new ImageView(this);
				img.setImageResource(MarketConfig.getResourceId(res, "expand",  "drawable"));
				img.setPadding(padding, 0, padding, 0);
				LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				textParams .gravity = Gravity.CENTER_VERTICAL;
				img.setLayoutParams(textParams);
				ll.addView(img);
				row.addView(ll,
						new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));

				row.setOnClickListener(this);
				categoryTable.addView(row, rowParams);
			}
		}

		super.setupOverlays(this);
	}

	/**
	 * Copies the loaded categories into the id and name arrays; brokers other
	 * than the default one get a leading "all news" entry with id -1.
	 */
	final void updateCategories() {
		int i = 0;
		int size = categoryData.items.size();
		// One slot is added for the leading entry unless exchangeCode equals brokerId. For
		// example, 4 loaded items give 5 slots, with the items at indexes 1..4.
		int count = size + 1;
		if (brokerId.equals(MarketConfig.exchangeCode)) {
			count = size;
		}
		// New arrays are filled first and assigned to the fields only at the end, so the old lists
		// stay in place while this runs.
		int[] ids = new int[count];
		String[] names = new String[count];
		if (!brokerId.equals(MarketConfig.exchangeCode)) {
			ids[0] = -1;
			names[0] = res.getString(MarketConfig.getResourceId(res, "all_news", "string"));
		}
		for (; i < categoryData.items.size(); i++) {
			int index;
			if (!brokerId.equals(MarketConfig.exchangeCode)) {
				index = i + 1;
			} else {
				index = i;
			}
			StockId category = (StockId) categoryData.items.get(i);
			ids[index] = category.id;
			names[index] = category.name;
		}
		if (i == size) {
			categoryIds = ids;
			categoryNames = names;
		}
	}

	final void configureProgressDialog() {
		// Uses a near-zero dim amount together with FLAG_DIM_BEHIND, so the window behind the
		// dialog is barely darkened. progressDialog must already exist, which onResume ensures.
		WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
		lp.dimAmount=0.001f;
		progressDialog.getWindow().setAttributes(lp);

		progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	final void startLoading() {
		// While a category id of 0 or more is selected, no reload happens and no dialog is shown.
		if (selectedCategoryId >= 0) return;

		// The dialog is shown first and dismissed again if a live worker is still loading; that
		// load is left to finish on its own.
		progressDialog.show();
		if (worker != null && worker.isAlive()) {
			progressDialog.dismiss();
			return;
		}

		selectedCategoryId  = -1;
		running = true;
		// The shared result is reused. Its state is reset to 0 and its items are emptied before
		// the new worker fills it.
		if (categoryData == null) {
			categoryData = new ListResult();
		} else {
			categoryData.state = 0;
			categoryData.items.clear();
		}
		worker = new Thread(this);
		worker.start();
	}

	@Override
	protected final void onRefresh() {
		// Re-applies the dialog dimming, then reloads through the same guards as startLoading.
		configureProgressDialog();
		startLoading();
	}

	@Override
	public void onClick(View v) {
		String[] cs = null;
		boolean bl = false;
		// With a matching broker key, rows whose id is below the link count are link rows. With
		// any other key every row is a category.
		if (brokerId.equalsIgnoreCase(brokerKey)){
			cs = res.getStringArray(MarketConfig.getResourceId(res, "news_additem", "array"));
			if (v.getId() < cs.length) {
				bl = true;
			}
		}
		if (bl) {
			selectedIndex = v.getId();
			if (selectedIndex < cs.length) {
				String str = cs[selectedIndex].toString();
				// The link is everything after the first full-width colon, trimmed. With no colon,
				// indexOf gives -1, so substring(0) uses the whole entry.
				String link = str.substring(str.indexOf("：") + 1);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(link.trim()));
				startActivity(intent);
			}



		} else {
			// A category click within 2000 ms of the last accepted one is ignored, so a double tap
			// does not open the list twice.
			if (System.currentTimeMillis() - lastClickTime > 2000) {
				selectedIndex = v.getId();
				int index = selectedIndex;
				if (brokerId.equalsIgnoreCase(brokerKey)){
					// The row id minus the link count gives the category index. For example, with
					// 2 link rows, row 3 opens categoryIds[1].
					index = selectedIndex - cs.length;
				}

				// A non-negative id stops startLoading and run from fetching. The all-news entry
				// keeps -1.
				selectedCategoryId = categoryIds[index];
				renderCategories();

				Intent intent = new Intent();
				intent.setClass(this, NewsListActivity.class);
				// REORDER_TO_FRONT brings an existing NewsListActivity forward instead of stacking
				// a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

				// The list activity receives the category name as "title" and the id as
				// "categoryid".
				Bundle bundle = new Bundle();
				bundle.putString("title",  categoryNames[index]);
				bundle.putInt("categoryid", selectedCategoryId);
				intent.putExtras(bundle);
				startActivity(intent);

				lastClickTime = System.currentTimeMillis();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		res = getResources();
		// brokerKey has to be set before any rendering or click handling, because they all branch
		// on it.
		brokerKey = res.getString(MarketConfig.getResourceId(res, "broker_key", "string"));
		MarketConfig.applyLocale( res);
		setContentView(MarketConfig.getResourceId(res, "market_newscategory", "layout"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back always brings MainActivity to the front and consumes the key.
			Intent mainIntent = new Intent();
			mainIntent.setClass(this, MainActivity.class);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(mainIntent);
			return true;

		case KeyEvent.KEYCODE_DPAD_UP:
			if (categoryCount == 0) break;
			// Wraps upward. For example, from row 0 with 5 rows, (0 - 1 + 5) % 5 = 4, the last
			// row.
			selectedIndex = (selectedIndex -1 + categoryCount) % categoryCount;
			renderCategories();
			break;

		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (categoryCount == 0) break;
			// Wraps downward. For example, from row 4 with 5 rows, (4 + 1) % 5 = 0.
			selectedIndex = (selectedIndex + 1) %  categoryCount;
			renderCategories();
			break;

		case KeyEvent.KEYCODE_DPAD_CENTER :
			int index = selectedIndex;
			if (brokerId.equalsIgnoreCase(brokerKey)) {
				index = selectedIndex - res.getStringArray(MarketConfig.getResourceId(res, "news_additem", "array")).length;
			}
			// A negative index means a link row is highlighted, and the centre key ignores it.
			if (index < 0) break;
			selectedCategoryId = categoryIds[index];
			Intent intent = new Intent();
			intent.setClass(this, NewsListActivity.class);

			Bundle bundle = new Bundle();
			bundle.putString("title", categoryNames[index]);
			bundle.putInt("categoryid", selectedCategoryId);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;
		}
		// Every key except Back also reaches the base handler after being handled here.
		return super.onKeyDown(keyCode,event);
	}

	@Override
	protected void onPause() {
		// Clearing both fields makes run leave its loop at its next check. A sleeping worker
		// finishes its sleep first.
		running = false;
		worker = null;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// This adds the top bar when missing, so setupToolBars later finds the top layout
		// non-empty and adds only the bottom bar.
		ToolBar rb = new ToolBar(this, 0, null);
		rb.setTitleResId(MarketConfig.getResourceId(res, "news_label", "string"));
		rb.setActionResId(MarketConfig.getResourceId(res, "inquiry_text", "string"));
		rb.setListener(new  NewsCategoryInquiryListener(this));
		LinearLayout ly = (LinearLayout) findViewById(MarketConfig.getResourceId(res, "topLinearLayout", "id"));
		if (ly.getChildCount() == 0) ly.addView(rb);

		// Height 2 with 5-pixel top and bottom margins gives each divider a thin line with spacing
		// around it.
		itemParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT
				, 2);
		itemParams.topMargin = 5;
		itemParams.bottomMargin = 5;

		// Reset on every resume, so coming back from the news list reloads the categories.
		selectedCategoryId = -1;
		running = true;
		Resources resources = getResources();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(resources.getString(MarketConfig.getResourceId(resources, "progress_msg", "string")));
		progressDialog.setIndeterminate(true);
		progressDialog.setMax(100);
		progressDialog.incrementProgressBy(30);
		progressDialog.incrementSecondaryProgressBy(70);
		
		// The dialog cannot be cancelled by the user; keys on it go to NewsCategoryKeyListener.
		progressDialog.setCancelable(false);

		configureProgressDialog();
		progressDialog.setOnKeyListener(new  NewsCategoryKeyListener(this));
		
		// Takes the downloader instance for index 0; run fetches the same instance again before
		// each request.
		manager = HistoryDownloader.getInstance(0);
		progressDialog.show();
		// startLoading shows the dialog again and usually starts the worker itself, because
		// selectedCategoryId was just reset.
		startLoading();

		running = true;
		// Starts a worker only when startLoading left none and a refresh interval is set.
		if (MarketConfig.refreshSecondsM > 0 && worker == null) {
			worker = new Thread(this);
			worker.start();
		}

		setupToolBars();
	}

	@Override
	public void run() {
		try {
			// The loop continues only while this thread is still the current worker, so a replaced
			// or cleared worker stops.
			while (running && worker == Thread.currentThread()) {
				if (selectedCategoryId < 0) {
					//select categories
					categoryData.state = 0;
					manager = HistoryDownloader.getInstance(0);

					MarketConfig.isRunning = false;
					ListResult result=categoryData;
					// The result's count field carries the language index into the request.
					result.count = MarketConfig.languageIndex; 
					byte[] arrayLength = NumberUtils.intToBytes(41, 4);
					byte[] arrayDM = NumberUtils.intToBytes(15039, 2);
					byte[] arrayUserKey = MarketConfig.keyBuffer;
					byte[] languageInput = NumberUtils.intToBytes(result.count, 2);
					// A 41-byte request is assembled: a 4-byte length at offset 0, 2 bytes at
					// offset 4, the key buffer from offset 6, and the 2-byte language index at
					// offset 39.
					byte[] array = new byte[41];
					NumberUtils.copyBytesTo(arrayLength, array, 0);
					NumberUtils.copyBytesTo(arrayDM, array, 4);
					NumberUtils.copyBytesTo(arrayUserKey, array, 6);
					NumberUtils.copyBytesTo(languageInput, array, 39);
					if (!MarketConfig.isRunning) {
						// pendingRequest points the downloader at the result to fill. The bytes
						// are queued only when a connection exists and reports connected.
						manager.pendingRequest=result;
						if (manager.connection != null && manager.connection.isConnected())
							manager.connection.enqueue(array);
					} 
					
					try {
						QuoteService.fetch(categoryData);
						
						// After fetch returns normally, message 0 is posted so the UI thread can
						// react.
						handler.sendEmptyMessage(0);// wake up UI thread
					} catch (QueryTimeoutException ex) {//timeout
						// On a timeout the loop stops, the result's state is reported through
						// onStateChanged, the pending request is cleared and the dialog is
						// dismissed.
						running = false;
						worker = null;
						
						onStateChanged(categoryData);
						manager.pendingRequest = null;
						
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				}
				
				// With a positive refresh interval the categories reload every refreshSecondsM
				// seconds. Otherwise the loop makes a single pass.
				if (MarketConfig.refreshSecondsM > 0) {
					Thread.sleep(MarketConfig.refreshSecondsM * 1000);
				} else {
					running = false;
				}
			}

			// The fields are cleared only if this thread is still the current worker, so a newer
			// worker is left untouched.
			if (worker == Thread.currentThread()) {
				running = false;
				worker = null;
			}
		} catch (Exception e) {
			// Any exception, including an interrupted sleep, is logged and ends the thread.
			Log.e("NewsCategoryActivity", "e:" + e);
		}
	}
}
