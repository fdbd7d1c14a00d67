/*
 * Shows the text of one section for a stock, with a top toolbar titled by section and stock name,
 * a bottom toolbar and a pop-up menu. Each onResume reads the section names, the selected index
 * and the stock details from the intent extras, rebuilds the progress dialog and calls loadData.
 * loadData starts a SectionDetailLoader when the shared HistoryDownloader has no pending request.
 * showSectionText puts sectionModel.content on screen and rebuilds the toolbars; handler is a
 * SectionDetailHandler bound to this activity.
 */
package com.fennoto.common.market;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMenuDialog;
import com.fennoto.common.market.data.NoticeItem;
import com.fennoto.common.market.feed.DatabaseHelperUtil;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;

import java.util.ArrayList;

public class SectionDetailActivity extends BaseActivity {
	private DatabaseHelperUtil menuHelper = null;
	
	/**
	 * Created anew on each onResume; loadData shows it, and closes it at once when a request is
	 * already pending.
	 */
	ProgressDialog loadingDialog;
	Resources res;
	HistoryDownloader dataService;
	NoticeItem sectionModel;
	int accuracy;
	int[] ids;
	String[] names;
	/**
	 * Index into names for the top toolbar title; it comes from the "selected" extra and is 0
	 * without extras.
	 */
	int selectedIndex;
	String code;
	String stockName;
	Dialog menuDialog;
	
	Handler handler = new SectionDetailHandler(this);

	final void setupToolBars() {
		LinearLayout topLayout = (LinearLayout) this
				.findViewById(MarketConfig.getResourceId(res,
						"topLinearLayout", "id"));
		// The top bar is emptied first, so the check below always passes and the title is rebuilt
		// on every call, while the bottom bar is built only while it is still empty.
		topLayout.removeAllViews();
		
		if (topLayout.getChildCount() == 0) {
			ToolBar topToolbar = new ToolBar(this, 0, null);
			// For example, names {"Banks","Energy"}, selectedIndex 1 and stockName "Steel" give
			// the title "Energy-Steel".
			topToolbar.setTitle(new StringBuilder(String.valueOf(names[selectedIndex])).append("-").append(
					stockName).toString());
			topToolbar.setActionResId(MarketConfig.getResourceId(
					res, "inquiry_text", "string"));
			topToolbar.setListener(new SectionDetailInquiryMenuListener(this));
			topLayout.addView(topToolbar);
		}
		LinearLayout bottomLayout = (LinearLayout) this
				.findViewById(MarketConfig
						.getResourceId(res, "bottomLinearLayout", "id"));
		if (bottomLayout.getChildCount() == 0) {
			// The bottom toolbar is added to its layout before its items, so on later calls the
			// child-count check fails and nothing here runs again.
			ToolBar bottomToolbar = new ToolBar(this, 1, null);
			bottomLayout.addView(bottomToolbar);
			bottomToolbar
					.addItem(new MenuItemData(
							MarketConfig.getResourceId(res,
									"bottom_choice", "string"),
							MarketConfig.getResourceId(res,
									"menu_zixuan1", "drawable"),
							MarketConfig.getResourceId(res,
									"menu_zixuan2", "drawable")));
			bottomToolbar.addItem(new MenuItemData(MarketConfig.getResourceId(
					res, "bottom_rank", "string"), MarketConfig
					.getResourceId(res, "menu_paihangbang1", "drawable"),
					MarketConfig.getResourceId(res,
							"menu_paihangbang2", "drawable")));
			bottomToolbar
					.addItem(new MenuItemData(
							MarketConfig.getResourceId(res,
									"bottom_index", "string"),
							MarketConfig.getResourceId(res,
									"menu_zhishu1", "drawable"),
							MarketConfig.getResourceId(res,
									"menu_zhishu2", "drawable")));
			bottomToolbar.addItem(new MenuItemData(MarketConfig.getResourceId(
					res, "bottom_inquiry", "string"),
					MarketConfig.getResourceId(res,
							"menu_geguziliao1", "drawable"),
					MarketConfig.getResourceId(res,
							"menu_geguziliao2", "drawable")));
			bottomToolbar.addItem(new MenuItemData(MarketConfig.getResourceId(
					res, "bottom_more", "string"), MarketConfig
					.getResourceId(res, "menu_caidan1", "drawable"),
					MarketConfig.getResourceId(res,
							"menu_caidan2", "drawable")));
			bottomToolbar
					.addItem(new MenuItemData(MarketConfig.getResourceId(
							res, "bottom_back", "string"), MarketConfig
							.getResourceId(res, "menu_fanhui1",
									"drawable"), MarketConfig.getResourceId(
							res, "menu_fanhui2", "drawable")));
			bottomToolbar.setListener(new SectionBottomListener(this));
			// Six menu entries, each with one icon and -1 in place of the second drawable.
			ArrayList<MenuItemData> menuItemList = new ArrayList<MenuItemData>();
			menuItemList
					.add(new MenuItemData(MarketConfig.getResourceId(
							res, "menu_trend", "string"),
							MarketConfig.getResourceId(res,
									"menu_fenshi", "drawable"), -1));
			menuItemList
					.add(new MenuItemData(MarketConfig.getResourceId(
							res, "menu_price", "string"),
							MarketConfig.getResourceId(res,
									"menu_baojia", "drawable"), -1));
			menuItemList
					.add(new MenuItemData(MarketConfig.getResourceId(
							res, "menu_kline", "string"),
							MarketConfig.getResourceId(res,
									"menu_kxian", "drawable"), -1));
			menuItemList
					.add(new MenuItemData(MarketConfig.getResourceId(
							res, "menu_detail", "string"),
							MarketConfig.getResourceId(res,
									"menu_mingxi", "drawable"), -1));
			menuItemList.add(new MenuItemData(MarketConfig.getResourceId(
					res, "menu_add", "string"),
					MarketConfig.getResourceId(res,
							"menu_tianjia", "drawable"), -1));
			menuItemList.add(new MenuItemData(MarketConfig.getResourceId(
					res, "menu_stock", "string"),
					MarketConfig.getResourceId(res,
							"menu_geguziliao", "drawable"), -1));
			// The dialog is shown as soon as it is built, on the first call that finds the bottom
			// bar empty; menuDialog keeps it for onMenuOpened.
			menuDialog = new ToolBarMenuDialog(this, menuItemList,
					new SectionMenuListener(this))
					.show();
		}
	}

	// 显示板块说明并重建工具栏
	static void showSectionText(SectionDetailActivity activity) {
		((TextView) activity.findViewById(MarketConfig.getResourceId(activity.res,
				"Section_Text", "id"))).setText(activity.sectionModel.content);
		// Rebuilding after the text is set gives the top toolbar a fresh title from the current
		// names and selectedIndex.
		activity.setupToolBars();
	}

	final void loadData() {
		// The dialog is shown before the check, so the else branch closes it again straight away.
		this.loadingDialog.show();
		Log.e("===", "==dataService.model==" + this.dataService.pendingRequest);
		Object modelCache = this.dataService.pendingRequest;
		if (modelCache == null) {
			// On this path loadData returns at once without dismissing the dialog.
			new SectionDetailLoader(this).start();
		} else {
			if (this.loadingDialog != null) {
				this.loadingDialog.dismiss();
			}
		}
	}

	@Override
	protected final void onRefresh() {
		this.loadData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.res = this.getResources();
		MarketConfig.applyLocale(this.res);
		this.setContentView(MarketConfig.getResourceId(this.res,
				"market_sectiondetail", "layout"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single placeholder item lets the options menu open and reach onMenuOpened.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Shows the custom menu dialog instead; returning false keeps the system menu from
		// opening.
		if (this.menuDialog != null) {
			this.menuDialog.show();
		}

		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Bundle bundle = this.getIntent().getExtras();
		// Without extras, every field gets its empty default, 0 or null.
		if (bundle != null) {
			this.selectedIndex = bundle.getInt("selected");
			this.ids = bundle.getIntArray("ids");
			this.names = bundle.getStringArray("names");
			this.code = bundle.getString("code");
			this.stockName = bundle.getString("stockname");
			this.accuracy = bundle.getInt("accuracy");
		} else {
			this.selectedIndex = 0;
			this.ids = null;
			this.names = null;
			this.code = null;
			this.stockName = null;
			this.accuracy = 0;
		}

		Resources resources = this.getResources();
		this.loadingDialog = new ProgressDialog(this);
		this.loadingDialog.setMessage(resources.getString(MarketConfig
				.getResourceId(resources, "progress_msg", "string")));
		this.loadingDialog.setIndeterminate(true);
		this.loadingDialog.setMax(100);
		this.loadingDialog.incrementProgressBy(30);
		this.loadingDialog.incrementSecondaryProgressBy(70);
		// Not cancelable, so back does not close it; key presses go to KeyDismissListener.
		this.loadingDialog.setCancelable(false);
		WindowManager.LayoutParams layoutParam = this.loadingDialog.getWindow()
				.getAttributes();
		// FLAG_DIM_BEHIND together with dimAmount 0.001
		// dims the screen behind the dialog only faintly.
		layoutParam.dimAmount = 0.001f;
		this.loadingDialog.getWindow().setAttributes(layoutParam);
		this.loadingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		this.loadingDialog.setOnKeyListener(new KeyDismissListener(this));
		// dataService and loadingDialog must both be set before loadData, which shows the dialog
		// and reads pendingRequest.
		this.dataService = HistoryDownloader.getInstance(0);
		this.loadData();
		ActivityStats.record(this);
		ActivityLifecycleHelper.register(this);
		// Toolbars are built here with the values just read from the extras; showSectionText
		// rebuilds them when it sets the text.
		this.setupToolBars();
		this.setupOverlays(this);
	}
}
