/*
 * Shows one web page between a title bar and a bottom toolbar. onCreate must run first, because it
 * loads resources, applies the locale and sets the layout. onResume does the rest on every resume:
 * it weights the three sections by orientation, reads type, title and stock code from the intent,
 * builds the toolbars once, and replaces the web view with a new one whose address is chosen by
 * type.
 */
package com.fennoto.common.market;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.ProgressDialogHelper;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.feed.MarketConfig;

public class ADRWebView extends BaseActivity{
	
	private ToolBar topBar;

	/**
	 * Selects the page in onResume: each of 0 to 3 maps to an address, and 1 is the only one that
	 * uses neither the stock code nor the title prefix.
	 */
	private int type = 1;
	
	private String stockCode;

	private ProgressDialogHelper progress;

	private String title;
	
	WebView webView;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Kept in the inherited field that onResume reads for every resource id.
		resources = getResources();
		MarketConfig.applyLocale(resources);
		
		setContentView(MarketConfig.getResourceId(resources, "market_adr", "layout"));
	}
    
    /**
	 * 底部菜单栏
	 */
    ToolBar bottomBar;
    
    /**
	 * 显示详细信息的页面
	 */
	private LinearLayout detailLayout;

	@Override
	public void onResume() {
		super.onResume();
		
		LinearLayout topLayout = (LinearLayout) this
                .findViewById(MarketConfig.getResourceId(resources, 
                        "topLinearLayout", "id"));
		LinearLayout secondLayout = (LinearLayout) this
                .findViewById(MarketConfig.getResourceId(resources, 
                        "bodyLinearLayout", "id"));
		LinearLayout bottomLayout = (LinearLayout) this
                .findViewById(MarketConfig.getResourceId(resources, 
                        "bottomLinearLayout", "id"));
		// The weights are changed in place on each section's existing LayoutParams: 4.3, 1.6 and
		// 4.3 in landscape, 4.5, 1.0 and 4.5 in portrait. The middle section therefore gets a
		// larger share in landscape, about 16 percent against 10.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topLayout
                    .getLayoutParams();
            layoutParams.weight = 4.3f;
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) secondLayout
                    .getLayoutParams();
            layoutParams2.weight = 1.6f;
            LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) bottomLayout
                    .getLayoutParams();
            layoutParams3.weight = 4.3f;
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topLayout
                    .getLayoutParams();
            layoutParams.weight = 4.5f;
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) secondLayout
                    .getLayoutParams();
            layoutParams2.weight = 1.0f;
            LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) bottomLayout
                    .getLayoutParams();
            layoutParams3.weight = 4.5f;
        }
		
        // If extras exist but lack "type", Bundle.getInt returns 0 and the type 0 page is chosen;
        // with no extras at all, the fixed defaults select type 1.
        if (getIntent().getExtras() != null) {
            type = getIntent().getExtras().getInt("type");
            title = getIntent().getExtras().getString("title");
            stockCode = getIntent().getExtras().getString("stockcode");
        } else {
            type = 1;
            stockCode = "E00001";
            title = "行业资金流向";
        }
        // The helper is created once, and later resumes only refresh its message.
        if(progress == null) {
            progress = new ProgressDialogHelper(this,
                    resources.getString(MarketConfig.getResourceId(resources, 
                            "progress_msg","string")));
        } else {
            progress.setMessage(resources.getString(MarketConfig.getResourceId(resources, 
                    "progress_msg","string")));
        }
        
        // For any type but 1 the title becomes the stock name, a hyphen and the given title, so
        // name N and title T give "N-T".
        if (type != 1) {
            String stockName = QuoteService.getName(stockCode);
            title = stockName + "-" + title;
        }
		
		// 标题栏
		if (topBar == null) {
		    topBar = new ToolBar(this, 0, null);
		}
		// Title, action text and listener are set again on every resume, even when the bar itself
		// is reused.
		topBar.setTitle(title);
		topBar.setActionResId(MarketConfig.getResourceId(resources, "inquiry_text", "string"));
		topBar.setListener(new InquiryMenuListener(this));
		
		// 添加标题栏
		LinearLayout topLinearLayout = (LinearLayout) this
                .findViewById(MarketConfig.getResourceId(resources, 
                        "topLinearLayout", "id"));
		// Adding only into an empty container keeps repeated resumes from stacking a second title
		// bar.
		if(topLinearLayout.getChildCount()==0) {
			topLinearLayout.addView(topBar);
		}
		
		// 添加底部按钮条
		LinearLayout bottomLinearLayout = (LinearLayout) this
                .findViewById(MarketConfig.getResourceId(resources, 
                        "bottomLinearLayout", "id"));
		// The bottom bar and its four items are built only while the container is empty, so later
		// resumes keep the same bar and listener.
		if(bottomLinearLayout.getChildCount()==0) {
			bottomBar = new ToolBar(this, 1, null);
	        bottomLinearLayout.addView(bottomBar);
	        bottomBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, 
                    "bottom_refresh", "string"), MarketConfig.getResourceId(
                    resources, "menu_shuanxin1", "drawable"), MarketConfig
                    .getResourceId(resources, "menu_shuanxin2", "drawable")));
			bottomBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, 
                    "prev_page", "string"), MarketConfig.getResourceId(
                    resources, "menu_shangyi1", "drawable"), MarketConfig
                    .getResourceId(resources, "menu_shangyi2", "drawable")));
            bottomBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, 
                    "next_page", "string"), MarketConfig.getResourceId(
                    resources, "menu_xiayi1", "drawable"), MarketConfig
                    .getResourceId(resources, "menu_xiayi2", "drawable")));
	        bottomBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, 
                            "bottom_back", "string"), MarketConfig.getResourceId(
                            resources, "menu_fanhui1", "drawable"), MarketConfig
                            .getResourceId(resources, "menu_fanhui2", "drawable")));
	        
	        bottomBar.setListener(new WebBottomMenuListener(this));
		}

		// 显示详细信息的View
		detailLayout = (LinearLayout) this
                .findViewById(MarketConfig.getResourceId(resources, 
                        "DetailTrend_LinearLayout", "id"));
		// Each resume clears the detail area and adds a freshly created WebView, so the page is
		// always loaded anew.
		detailLayout.removeAllViews();
		String suffix = "";
		// Types 0, 2 and 3 pass the stock code with its first character dropped through
		// substring(1); a type outside 0 to 3 matches no case.
		switch (type) {
		case 0:
			suffix = "http://stockinfo.example/Mobile/MoneyFlow.aspx?q=" + stockCode.substring(1);
			break;
		case 1:
			suffix = "http://stockinfo.example/Mobile/TopMoney.aspx";
			break;
		case 2:
			suffix = "http://stockinfo.example/Mobile/TonBroker.aspx?q=" + stockCode.substring(1);
			break;
		case 3:
			suffix = "http://stockinfo.example/Mobile/Adr.aspx?q=" + stockCode.substring(1);
			break;
		}

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setInitialScale(1);//设置缩放等级
		webView.getSettings().setSupportZoom(true);  //设置可以支持缩放
		webView.getSettings().setBuiltInZoomControls(true);  //设置出现缩放工具
		webView.getSettings().setUseWideViewPort(true);  //设置此属性，可任意比例缩放  
		// With the cache turned off, each load goes back to the network.
		webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(new WebPageClient(this));
		webView.loadUrl(suffix);
		webView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		detailLayout.addView(webView);
		
		// The base-class overlays, the statistics record and the lifecycle registration run only
		// after the page view is in place.
		super.setupOverlays(this);
		ActivityStats.record(this);
		ActivityLifecycleHelper.register(this);
	}
	
}
