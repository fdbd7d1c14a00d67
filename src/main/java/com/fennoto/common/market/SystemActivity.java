/*
 * Builds the system menu screen and provides the shared setup used by the screens reached from it.
 * onCreate calls setupScreen for the layout, title bar and bottom bar. It then fills
 * System_ListView with the system_items string array, and taps go to SystemItemClickListener by
 * position. Both helpers look up views inside the content view, so setupScreen must run before any
 * findViewById.
 */
package com.fennoto.common.market;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * Market "system" menu: parameters, data usage, version, help, client service, disclaimer and
 * phone-order numbers, in the order SystemItemClickListener handles them.
 */
public class SystemActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupScreen(this, "market_system", "system_label", "inquiry_text", new SystemInquiryListener(this), new SystemBottomMenuListener(this));
		ListView list = (ListView) findViewById(MarketConfig.getResourceId(resources, "System_ListView", "id"));
		// The array is shown in resource order, so the position a tap reports depends on that
		// order.
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				resources.getStringArray(MarketConfig.getResourceId(resources, "system_items", "array"))));
		list.setOnItemClickListener(new SystemItemClickListener(this));
	}

	/**
	 * Sets the layout and adds the title bar (title and action string names) and the bottom bar
	 * of the screens under the system menu.
	 */
	static void setupScreen(BaseActivity activity, String layout, String title, String action, MenuItemListener topListener, MenuItemListener bottomListener) {
		Resources res = activity.resources;
		// A window feature must be requested before setContentView, hence this order.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		MarketConfig.applyLocale(res);
		activity.setContentView(MarketConfig.getResourceId(res, layout, "layout"));
		ToolBar top = new ToolBar(activity, 0, null);
		top.setTitleResId(MarketConfig.getResourceId(res, title, "string"));
		top.setActionResId(MarketConfig.getResourceId(res, action, "string"));
		top.setListener(topListener);
		((LinearLayout) activity.findViewById(MarketConfig.getResourceId(res, "topLinearLayout", "id"))).addView(top);
		// Five items, without the more entry that StockSectionActivity adds through addBottomBar.
		String[][] items = { { "bottom_choice", "menu_zixuan" }, { "bottom_rank", "menu_paihangbang" }, { "bottom_index", "menu_zhishu" },
				{ "bottom_inquiry", "menu_geguziliao" }, { "bottom_back", "menu_fanhui" } };
		addBottomBar(activity, items, bottomListener);
	}

	/** Adds to bottomLinearLayout a bottom tool bar of items { string name, drawable name without its 1/2 }. */
	static void addBottomBar(BaseActivity activity, String[][] items, MenuItemListener listener) {
		Resources res = activity.resources;
		ToolBar bottom = new ToolBar(activity, 1, null);
		((LinearLayout) activity.findViewById(MarketConfig.getResourceId(res, "bottomLinearLayout", "id"))).addView(bottom);
		for (String[] item : items) {
			// Each item's drawable name gets the suffixes 1 and 2 for its two images. Example:
			// menu_zixuan resolves menu_zixuan1 and menu_zixuan2.
			bottom.addItem(new MenuItemData(MarketConfig.getResourceId(res, item[0], "string"),
					MarketConfig.getResourceId(res, item[1] + "1", "drawable"), MarketConfig.getResourceId(res, item[1] + "2", "drawable")));
		}
		bottom.setListener(listener);
	}

	@Override
	public void onResume() {
		super.onResume();
		super.setupOverlays(this);
	}
}
