package com.fennoto.common.market;

import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fennoto.common.common.component.MenuItemData;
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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MarketConfig.applyLocale(resources);
		setContentView(MarketConfig.getResourceId(resources, "market_system", "layout"));
		ToolBar top = new ToolBar(this, 0, null);
		top.setTitleResId(MarketConfig.getResourceId(resources, "system_label", "string"));
		top.setActionResId(MarketConfig.getResourceId(resources, "inquiry_text", "string"));
		top.setListener(new SystemInquiryListener(this));
		((LinearLayout) findViewById(MarketConfig.getResourceId(resources, "topLinearLayout", "id"))).addView(top);
		ToolBar bottom = new ToolBar(this, 1, null);
		((LinearLayout) findViewById(MarketConfig.getResourceId(resources, "bottomLinearLayout", "id"))).addView(bottom);
		String[][] items = { { "bottom_choice", "menu_zixuan" }, { "bottom_rank", "menu_paihangbang" }, { "bottom_index", "menu_zhishu" },
				{ "bottom_inquiry", "menu_geguziliao" }, { "bottom_back", "menu_fanhui" } };
		for (String[] item : items) {
			bottom.addItem(new MenuItemData(MarketConfig.getResourceId(resources, item[0], "string"),
					MarketConfig.getResourceId(resources, item[1] + "1", "drawable"), MarketConfig.getResourceId(resources, item[1] + "2", "drawable")));
		}
		bottom.setListener(new SystemBottomMenuListener(this));
		ListView list = (ListView) findViewById(MarketConfig.getResourceId(resources, "System_ListView", "id"));
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				resources.getStringArray(MarketConfig.getResourceId(resources, "system_items", "array"))));
		list.setOnItemClickListener(new SystemItemClickListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		super.setupOverlays(this);
	}
}
