/*
 * Shows a help screen. onCreate applies the configured locale, inflates a layout found by name and
 * puts one of two help strings into its text view, chosen by MarketConfig.showIndexes. onResume
 * fills the top and bottom LinearLayout containers with ToolBar instances, but only while they are
 * empty, so repeated resumes do not stack duplicate bars. The top bar carries a title and an
 * action handled by HelpInquiryListener, and the bottom bar gets five menu items handled by
 * HelpMenuListener. Every resume then records stats, registers with the lifecycle helper and sets
 * up overlays.
 */
package com.fennoto.common.market;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * 帮助画面
 *
 */
public class HelpActivity extends BaseActivity {

    /**
     * Set in onCreate and reused in onResume; Android runs onCreate before onResume, so it is
     * filled by the time onResume reads it.
     */
    Resources resources;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        resources = getResources();
        // Runs before setContentView and before every lookup by name below, so all of them happen
        // after the locale is applied.
        MarketConfig.applyLocale(resources);
        setContentView(MarketConfig.getResourceId(resources, "market_help", "layout"));

        TextView helpText = (TextView) findViewById(MarketConfig.getResourceId(resources, "Help_Text", "id"));
        	// Only the string resource differs between the two branches; the same text view is
        	// filled either way.
        	if (MarketConfig.showIndexes) {
        		helpText.setText(MarketConfig.getResourceId(resources,"help_text", "string"));
        	} else {
        		helpText.setText(MarketConfig.getResourceId(resources,"help_text_hk", "string"));
        	}
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        LinearLayout layout = (LinearLayout)findViewById(MarketConfig.getResourceId(resources, "topLinearLayout", "id"));
        // An empty container means the bar has not been built yet; after the first resume it
        // already holds a child, so this branch is skipped.
        if (layout.getChildCount() == 0) {
            ToolBar toolbar = new ToolBar(this, 0, null);
            toolbar.setTitleResId(MarketConfig.getResourceId(resources, "help_title", "string"));
            toolbar.setActionResId(MarketConfig.getResourceId(resources, "inquiry_text", "string"));
            toolbar.setListener(new HelpInquiryListener(this));
            layout.addView(toolbar);
        }

        layout = (LinearLayout)findViewById(MarketConfig.getResourceId(resources, "bottomLinearLayout", "id"));
        // Same guard as the top bar. The five items are added in this order before the listener is
        // attached.
        if (layout.getChildCount() == 0) {
            ToolBar toolbar = new ToolBar(this, 1, null);
            layout.addView(toolbar);

            toolbar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_choice", "string"),
                    MarketConfig.getResourceId(resources, "menu_zixuan1", "drawable"),
                    MarketConfig.getResourceId(resources, "menu_zixuan2", "drawable")));
            toolbar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_rank", "string"),
                    MarketConfig.getResourceId(resources, "menu_paihangbang1", "drawable"),
                    MarketConfig.getResourceId(resources, "menu_paihangbang2", "drawable")));
            toolbar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_index", "string"),
                    MarketConfig.getResourceId(resources, "menu_zhishu1", "drawable"),
                    MarketConfig.getResourceId(resources, "menu_zhishu2", "drawable")));
            toolbar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_inquiry", "string"),
                    MarketConfig.getResourceId(resources, "menu_geguziliao1", "drawable"),
                    MarketConfig.getResourceId(resources, "menu_geguziliao2", "drawable")));
            toolbar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_back", "string"),
                    MarketConfig.getResourceId(resources, "menu_fanhui1", "drawable"),
                    MarketConfig.getResourceId(resources, "menu_fanhui2", "drawable")));
            toolbar.setListener(new HelpMenuListener(this));
        }

        // Unlike the toolbars, these three calls are not guarded and run on every resume.
        ActivityStats.record(this);
        ActivityLifecycleHelper.register(this);
        super.setupOverlays(this);
    }
}
