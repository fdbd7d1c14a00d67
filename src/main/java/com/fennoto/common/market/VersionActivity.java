/*
 * Version screen. onCreate applies the locale, inflates market_version and adds a top toolbar
 * titled system_version with an inquiry_text action. If the bottom container is empty, it also
 * adds a five-item navigation toolbar. Toolbar actions go to VersionTopListener and
 * VersionBottomListener, both built with this activity. Each onResume registers the activity with
 * ActivityLifecycleHelper, applies the locale again and sets up overlays.
 */
package com.fennoto.common.market;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * 版本信息查看画面
 */
public class VersionActivity extends BaseActivity {
	/**
	 * Activity载入时的事件
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 设置无标题  
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		resources = getResources(); 
		
		// The locale is applied before setContentView, so the layout is inflated after the locale
		// change.
		MarketConfig.applyLocale(resources);
		
		setContentView(MarketConfig.getResourceId(resources, "market_version", "layout"));
		// Unlike the bottom bar, the top toolbar is added on every onCreate without checking for
		// existing children.
		ToolBar toolbar = new ToolBar(this, 0, null);
		toolbar.setTitleResId(MarketConfig.getResourceId(resources, "system_version", "string"));
		toolbar.setActionResId(MarketConfig.getResourceId(resources, "inquiry_text", "string"));
		toolbar.setListener(new VersionTopListener(this));
		LinearLayout topLayout = (LinearLayout) findViewById(MarketConfig.getResourceId(resources, "topLinearLayout", "id")); 
		topLayout.addView(toolbar);
		
		LinearLayout bottomLayout = (LinearLayout) findViewById(MarketConfig.getResourceId(resources, "bottomLinearLayout", "id")); 
		// The bottom bar is built only when its container has no children, so a second build can't
		// stack another bar.
		if(bottomLayout.getChildCount()==0){
		ToolBar toolbar1 = new ToolBar(this, 1, null);
		bottomLayout.addView(toolbar1);
		toolbar1.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_choice", "string"),MarketConfig.getResourceId(resources, "menu_zixuan1", "drawable"),MarketConfig.getResourceId(resources, "menu_zixuan2", "drawable")));
		toolbar1.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_rank", "string"),MarketConfig.getResourceId(resources, "menu_paihangbang1", "drawable"),MarketConfig.getResourceId(resources,"menu_paihangbang2", "drawable")));
		toolbar1.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_index", "string"),MarketConfig.getResourceId(resources, "menu_zhishu1", "drawable"),MarketConfig.getResourceId(resources, "menu_zhishu2", "drawable")));
		toolbar1.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_inquiry", "string"),MarketConfig.getResourceId(resources, "menu_geguziliao1", "drawable"),MarketConfig.getResourceId(resources, "menu_geguziliao2", "drawable")));
		toolbar1.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_back", "string"),MarketConfig.getResourceId(resources, "menu_fanhui1", "drawable"),MarketConfig.getResourceId(resources, "menu_fanhui2", "drawable")));
		toolbar1.setListener(new VersionBottomListener(this));
		}
	
	}
	
	 @Override
	   protected void onPause() {
	        super.onPause();
	  }
	 @Override
	 public void onResume(){
		 super.onResume();
			// Runs after super.onResume on every resume, so registration and the locale are redone
			// each time the screen comes back.
			ActivityLifecycleHelper.register(this);
			LocaleManager.applyLocale(this);
			
			super.setupOverlays(this);
 
	 }
	
	

}
