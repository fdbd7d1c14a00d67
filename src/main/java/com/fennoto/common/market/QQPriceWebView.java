/*
 * An activity that shows a web quote page for one stock, framed by a top and a bottom toolbar.
 * onCreate only installs the layout; onResume does the work. It reads the stock from the intent
 * extras and subscribes to quotes. It then waits for a synchronous quote reply to build the title
 * and, for some E-prefixed stocks, a second reply for the toolbar subtitle. It builds the bottom
 * toolbar and the menu dialog once, then loads a fresh WebView whose address depends on the first
 * letter of the stock name. The static helpers work on an instance's shared fields from outside,
 * and onMenuOpened reuses the dialog built in onResume.
 */
package com.fennoto.common.market;

import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.ProgressDialogHelper;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMenuDialog;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.IRefreshCallback;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.common.market.data.BoardList;
import com.fennoto.common.market.data.ExtendedResult;
import com.fennoto.common.market.data.IndexQuote;
import com.fennoto.common.market.data.QuoteSnapshot;
import com.fennoto.common.market.data.SearchPage;
import com.fennoto.common.market.util.QueryTimeoutException;

import java.util.ArrayList;

public class QQPriceWebView extends BaseActivity {
	private WebView webView;
	private LinearLayout detailTrendLayout;

	String titleText;
	String stockName;
	HistoryDownloader connection;
	Handler handler;
	ProgressDialogHelper dialog;
	String[] stockIds;
	ExtendedResult stockPrice;
	SearchPage timerGraphics;
	BoardList request;
	/**
	 * Menu dialog built on the first onResume that finds the bottom layout empty; it stays null
	 * until then, so onMenuOpened does nothing before that point.
	 */
	Dialog menuDialog;
	private IRefreshCallback refreshCallback = null;
	int mode = 3;
	private boolean stopped = false;

	/**
	 * Sends the board list request for the current stock and starts the thread waiting for its reply.
	 */
	static void startBoardListRequest(final QQPriceWebView view) {
		// The handler and the request are stored on the view's fields before the request is sent
		// and the worker thread starts, so both are already in place when the thread runs. The
		// request name comes from stockPrice, so this must only be called after onResume has
		// loaded stockPrice from the extras.
		view.handler = new BoardListHandler(view);
		view.request = new BoardList();
		view.request.name = view.stockPrice.name;
		view.request.count = 3;
		view.request.offset = 1;
		view.request.pageSize = 200;
		// State is reset to 0 before sending, matching the other requests here that start a wait
		// at state 0.
		view.request.state = 0;
		view.connection.sendReport(view.request);
		new Thread(new BoardListTask(view)).start();
	}

	static void clearHandler(final QQPriceWebView view) {
		// Drops the handler installed by startBoardListRequest, so the view no longer holds it.
		view.handler = null;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Android window rule requires a window feature to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		resources = getResources();
		// The locale is applied to the resources before the layout is inflated from them.
		MarketConfig.applyLocale(resources);
		setContentView(MarketConfig.getResourceId(resources, "market_qqprice",
				"layout"));
	}

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Gives the options menu one placeholder item so there is a menu for the system to open,
        // which in turn reaches onMenuOpened.
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }
	@Override
	public boolean onMenuOpened(final int featureId, final Menu menu) {
		// Shows the custom toolbar dialog instead and returns false, which stops the system menu
		// from opening.
		if (menuDialog != null) {
			menuDialog.show();
		}
		return false;
	}
    @Override
    public void onResume() {
        super.onResume();
        connection = HistoryDownloader.getInstance(0);
        final LinearLayout topLinearLayout = (LinearLayout) findViewById(MarketConfig
                .getResourceId(resources, "topLinearLayout", "id"));
        final LinearLayout bodyLinearLayout = (LinearLayout) findViewById(MarketConfig
                .getResourceId(resources, "bodyLinearLayout", "id"));
        final LinearLayout bottomLinearLayout = (LinearLayout) findViewById(MarketConfig
                .getResourceId(resources, "bottomLinearLayout", "id"));

        // Landscape weights total 10.2, so the body gets 1.6/10.2, about 16 percent of the height;
        // portrait weights total 10.0, so the body gets 10 percent.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((LinearLayout.LayoutParams) topLinearLayout.getLayoutParams()).weight = 4.3f;
            ((LinearLayout.LayoutParams) bodyLinearLayout.getLayoutParams()).weight = 1.6f;
            ((LinearLayout.LayoutParams) bottomLinearLayout.getLayoutParams()).weight = 4.3f;
        } else {
            ((LinearLayout.LayoutParams) topLinearLayout.getLayoutParams()).weight = 4.5f;
            ((LinearLayout.LayoutParams) bodyLinearLayout.getLayoutParams()).weight = 1.0f;
            ((LinearLayout.LayoutParams) bottomLinearLayout.getLayoutParams()).weight = 4.5f;
        }
        // The activity must be started with a "stockprice" extra, because stockPrice.name is read
        // unconditionally right after this block.
        if (getIntent().getExtras() != null) {
            stockIds = getIntent().getExtras().getStringArray("ids");// 需要查询股票ID
            stockPrice = (ExtendedResult) getIntent().getExtras().getSerializable("stockprice");// 查询返回信息
            timerGraphics = (SearchPage) getIntent().getExtras().getSerializable(
                    "timergraphics");// 即时曲线
        } else {
            // Without extras all three fields are cleared, so values from an earlier intent are
            // not kept.
            stockIds = null;
            stockPrice = null;
            timerGraphics = null;
        }
        QuoteService.subscribe(stockPrice.name);
        // The progress dialog is created once and reused on later resumes, with only its message
        // refreshed.
        if (dialog == null) {
            dialog = new ProgressDialogHelper(this,
                    resources.getString(MarketConfig.getResourceId(resources,
                            "progress_msg", "string")));
        } else {
            dialog.setMessage(resources
                    .getString(MarketConfig.getResourceId(resources, "progress_msg",
                            "string")));
        }
        // A toolbar is built on every resume, but it is only attached when the top layout is still
        // empty, so the first one attached stays in place.
        final ToolBar topToolBar = new ToolBar(this, 0, null);

        topToolBar.setTitleResId(MarketConfig.getResourceId(resources, "app_name",
                "string"));
        topToolBar.setActionResId(MarketConfig.getResourceId(resources,
                "inquiry_text", "string"));
        topToolBar.setListener(new QQPriceInquiryMenuListener(this));

        final LinearLayout topLayout = (LinearLayout) findViewById(MarketConfig
                .getResourceId(resources, "topLinearLayout", "id"));
        if (topLayout.getChildCount() == 0) {
            topLayout.addView(topToolBar);
        }
        // The short name returned by QuoteService.getName is shown in brackets in the title.
        final String sn = QuoteService.getName(stockPrice.name);
        connection = HistoryDownloader.getInstance(0);
        // State is set to 0 before the request so waitFor can see it change; after a 1500 ms
        // timeout the stack trace is printed and the code goes on with whatever reply fields
        // stockPrice holds.
        stockPrice.state = 0;
        try {
            connection.requestExtendedResult(stockPrice);
            QuoteService.waitFor(stockPrice, 1500L);
        } catch (final QueryTimeoutException ex) {
            ex.printStackTrace();
        }

        // The casts tie response types 15064 and 15007 to a QuoteSnapshot payload. For example,
        // payload name "ABC" and short name "00700" give the title "ABC[00700]". Non-index codes
        // also get "type|name" recorded in classNameMap.
        if (stockPrice.responseType == 15064
                || stockPrice.responseType == 15007) {
            stockName = ((QuoteSnapshot) stockPrice.payload).name;
            titleText = stockName + "[" + sn + "]";
            if (!MarketConfig.indexCodes.contains(stockPrice.name)) {
                MarketConfig.classNameMap.put(stockPrice.name,
                        ((QuoteSnapshot) stockPrice.payload).type + "|"
                                + ((QuoteSnapshot) stockPrice.payload).name);
            }
        } else if (stockPrice.responseType == 15008) {
            stockName = ((IndexQuote) stockPrice.payload).name;
            titleText = stockName + "[" + sn + "]";
            if (!MarketConfig.indexCodes.contains(stockPrice.name)) {
                MarketConfig.classNameMap.put(stockPrice.name,
                        ((IndexQuote) stockPrice.payload).type + "|"
                                + stockName);
            }
        } else {
            // Any other response leaves the name empty, so the title is just the bracketed short
            // name.
            stockName = "";
            titleText = "[" + sn + "]";
        }

        final LinearLayout top_linearLayout = (LinearLayout) findViewById(MarketConfig
                .getResourceId(resources, "topLinearLayout", "id"));
        // This is the toolbar attached to the top layout on the first resume.
        final ToolBar tb = (ToolBar) top_linearLayout.getChildAt(0);
        if (tb != null) {
            boolean isIndex = false;
            boolean extendStock = false;
            boolean isSpecialMarket = false;
            if (stockPrice != null) {
                if (stockPrice.payload != null) {
                    isIndex = stockPrice.payload instanceof IndexQuote;
                }
                // Only names starting with E or e qualify for the extra request. "EHIFC" and index
                // payloads are excluded: "E00700" with a QuoteSnapshot payload sends the stack
                // request, while "EHIFC" always gets an empty subtitle.
                isSpecialMarket = "EHIFC".equals(stockPrice.name);
                extendStock = 'E' == stockPrice.name.charAt(0)
                        || 'e' == stockPrice.name.charAt(0);
            }
            if (!isSpecialMarket && !isIndex && extendStock) {
                stockPrice.state = 0;
                connection.sendStackRequest(stockPrice);
                try {
                    QuoteService.waitFor(stockPrice, 1500L);
                } catch (final QueryTimeoutException ex) {
                    ex.printStackTrace();
                }
                // The pending slot is cleared after the wait; RankList.createDataModel only builds
                // a new request while pendingRequest is null.
                connection.pendingRequest = null;
                // State 1 means the stack reply arrived, so its code becomes the subtitle;
                // otherwise the subtitle is cleared. State then returns to 0.
                if (stockPrice != null && stockPrice.state == 1) {
                    tb.setSubtitle(stockPrice.code);
                } else {
                    tb.setSubtitle((String) null);
                }
                stockPrice.state = 0;
            } else {
                tb.setSubtitle((String) null);
            }
        }
        detailTrendLayout = (LinearLayout) findViewById(MarketConfig
                .getResourceId(resources, "DetailTrend_LinearLayout", "id"));
        // Cleared on every resume so the new WebView replaces the previous one instead of stacking
        // below it.
        detailTrendLayout.removeAllViews();

        final LinearLayout bottomLayout = (LinearLayout) findViewById(MarketConfig
                .getResourceId(resources, "bottomLinearLayout", "id"));
        // The bottom toolbar and the menu dialog are built only while the bottom layout is empty,
        // so later resumes reuse them.
        if (bottomLayout.getChildCount() == 0) {
            final ToolBar toolBar = new ToolBar(this, 1, null);
            bottomLayout.addView(toolBar);

            toolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources,
                    "bottom_choice", "string"), MarketConfig.getResourceId(resources,
                    "menu_zixuan1", "drawable"), MarketConfig.getResourceId(
                    resources, "menu_zixuan2", "drawable")));

            toolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources,
                    "menu_kline", "string"), MarketConfig.getResourceId(resources,
                    "menu_kxian1", "drawable"), MarketConfig.getResourceId(
                    resources, "menu_kxian2", "drawable")));

            toolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources,
                    "bottom_price", "string"), MarketConfig.getResourceId(resources,
                    "menu_baojia1", "drawable"), MarketConfig.getResourceId(
                    resources, "menu_baojia2", "drawable")));

            toolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources,
                    "bottom_trend", "string"), MarketConfig.getResourceId(resources,
                    "menu_fenshi1", "drawable"), MarketConfig.getResourceId(
                    resources, "menu_fenshi2", "drawable")));

            toolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources,
                    "bottom_more", "string"), MarketConfig.getResourceId(resources,
                    "menu_caidan1", "drawable"), MarketConfig.getResourceId(
                    resources, "menu_caidan2", "drawable")));

            toolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources,
                    "bottom_back", "string"), MarketConfig.getResourceId(resources,
                    "menu_fanhui1", "drawable"), MarketConfig.getResourceId(
                    resources, "menu_fanhui2", "drawable")));
            toolBar.setListener(new BottomBarListener(this));

            final ArrayList<MenuItemData> menuItemData = new ArrayList<MenuItemData>();
            // Buy and sell come first only when lockScreenEnabled is set, which moves every later
            // entry down two positions in the list.
            if (MarketConfig.lockScreenEnabled) {
                menuItemData.add(new MenuItemData(MarketConfig.getResourceId(
                        resources, "menu_buy", "string"), MarketConfig
                        .getResourceId(resources, "menu_mairu", "drawable"),
                        -1));
                menuItemData.add(new MenuItemData(MarketConfig.getResourceId(
                        resources, "menu_sell", "string"), MarketConfig
                        .getResourceId(resources, "menu_maichu", "drawable"),
                        -1));
            }
            menuItemData.add(new MenuItemData(MarketConfig.getResourceId(
                    resources, "menu_add", "string"), MarketConfig
                    .getResourceId(resources, "menu_tianjia", "drawable"), -1));

            menuItemData.add(new MenuItemData(MarketConfig.getResourceId(
                    resources, "menu_detail", "string"), MarketConfig
                    .getResourceId(resources, "menu_mingxi", "drawable"), -1));

            menuItemData.add(new MenuItemData(MarketConfig.getResourceId(
                    resources, "stock_news", "string"), MarketConfig
                    .getResourceId(resources, "menu_xinxidilei", "drawable"),
                    -1));
            menuItemData.add(new MenuItemData(MarketConfig.getResourceId(
                    resources, "system_label", "string"), MarketConfig
                    .getResourceId(resources, "menu_shezhi", "drawable"), -1));
            menuItemData.add(new MenuItemData(MarketConfig.getResourceId(
                    resources, "menu_stock", "string"), MarketConfig
                    .getResourceId(resources, "menu_geguziliao", "drawable"),
                    -1));
            // The dialog is shown at once, and the value returned by show() is kept as menuDialog
            // for onMenuOpened to show again.
            menuDialog = new ToolBarMenuDialog(this, menuItemData,
                    new QQPriceMenuItemListener(this)).show();

        }
        final String pageCode = stockPrice.name;
        final LinearLayout top = (LinearLayout) findViewById(MarketConfig
                .getResourceId(resources, "topLinearLayout", "id"));
        final ToolBar top_bar = (ToolBar) top.getChildAt(0);
        // Replaces the app_name title set on the top toolbar earlier in this method.
        top_bar.setTitleResId(MarketConfig.getResourceId(resources,
                "qq_price_title", "string"));
        // Drops the market letter: "E00700" gives "00700", and a bare "E" gives "" which becomes
        // "00001".
        String urlParam = stockPrice.name.substring(1);
        if ("".equals(urlParam)) {
            urlParam = "00001";
        }

        String url = "";

        // The first letter picks the market id prefix: E gives hk, N gives us, B gives sh and A
        // gives sz. For example, "E00700" gives id hk00700. Any other letter leaves url empty.
        if (stockPrice.name.startsWith("E")) {
            url = "http://xw.qq.com/iphone/m/finance/single_stock.htm?id=hk" + urlParam;
        } else if (stockPrice.name.startsWith("N")) {
            url = "http://xw.qq.com/iphone/m/finance/single_stock.htm?id=us" + urlParam;
        } else if (stockPrice.name.startsWith("B")) {
            url = "http://xw.qq.com/iphone/m/finance/single_stock.htm?id=sh" + urlParam;
        } else if (stockPrice.name.startsWith("A")) {
            url = "http://xw.qq.com/iphone/m/finance/single_stock.htm?id=sz" + urlParam;
        }

        // A new WebView is created on every resume, matching the clearing of detailTrendLayout
        // above.
        webView = new WebView(QQPriceWebView.this);
        webView.getSettings().setJavaScriptEnabled(true);
        // An initial scale of 1 percent together with the wide viewport starts the page fully
        // zoomed out; the built-in controls let the user zoom in.
        webView.setInitialScale(1);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.setWebViewClient(new UrlOverrideClient(QQPriceWebView.this));
        webView.loadUrl(url);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        detailTrendLayout.addView(webView);

        super.setCurrentActivity(this);
        ActivityStats.record(this);

        ActivityLifecycleHelper.register(this);


    }
}
