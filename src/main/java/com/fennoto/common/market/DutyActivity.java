/*
 * Builds a static screen from the market_duty layout with a titled top toolbar and a five-item
 * bottom toolbar. DutyBackListener handles the top toolbar and DutyBottomListener the bottom one.
 * All views are created once in onCreate. onResume only passes the activity to ActivityStats and
 * ActivityLifecycleHelper and sets up the base overlays.
 */
package com.fennoto.common.market;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.market.feed.MarketConfig;

public class DutyActivity extends BaseActivity {
	
	Resources res;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		res = getResources();
		MarketConfig.applyLocale(res);
		setContentView(MarketConfig.getResourceId(res, "market_duty", "layout"));
		// The top toolbar is added unconditionally, once per activity instance, since only
		// onCreate builds it.
		ToolBar toolBar = new ToolBar(DutyActivity.this, 0, null);
		toolBar.setTitleResId(MarketConfig.getResourceId(res, "system_duty", "string"));
		toolBar.setActionResId(MarketConfig.getResourceId(res, "inquiry_text", "string"));
		toolBar.setListener(new DutyBackListener(this));
		((LinearLayout) findViewById(MarketConfig.getResourceId(res, "topLinearLayout", "id"))).addView(toolBar);
		LinearLayout bottomLinearLayout = (LinearLayout) findViewById(MarketConfig.getResourceId(res, "bottomLinearLayout", "id"));
		// Built only into an empty layout. Items appear in the order they are added: choice, rank,
		// index, inquiry, back.
		if(bottomLinearLayout.getChildCount() == 0) {
			ToolBar bottomToolBar = new ToolBar(DutyActivity.this, 1, null);
			bottomLinearLayout.addView(bottomToolBar);
			
			bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(res, "bottom_choice", "string"), MarketConfig.getResourceId(res, "menu_zixuan1", "drawable"), MarketConfig.getResourceId(res, "menu_zixuan2", "drawable")));
			bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(res, "bottom_rank", "string"), MarketConfig.getResourceId(res, "menu_paihangbang1", "drawable"), MarketConfig.getResourceId(res, "menu_paihangbang2", "drawable")));
			bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(res, "bottom_index", "string"), MarketConfig.getResourceId(res, "menu_zhishu1", "drawable"), MarketConfig.getResourceId(res, "menu_zhishu2", "drawable")));
			bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(res, "bottom_inquiry", "string"), MarketConfig.getResourceId(res, "menu_geguziliao1", "drawable"), MarketConfig.getResourceId(res, "menu_geguziliao2", "drawable")));
			bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(res, "bottom_back", "string"), MarketConfig.getResourceId(res, "menu_fanhui1", "drawable"), MarketConfig.getResourceId(res, "menu_fanhui2", "drawable")));
			
			bottomToolBar.setListener(new DutyBottomListener(this));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		ActivityStats.record(this);
		ActivityLifecycleHelper.register(this);
		super.setupOverlays(this);
	}

}
