/*
 * Shows the section list of one stock. A tapped section goes either to SectionDetailActivity or to
 * a WebView on this screen. onResume reads the code, name and accuracy extras, builds a new
 * progress dialog, draws the views and calls onRefresh. onRefresh starts a StockSectionLoadThread
 * on a fresh ResultGroup. initViews can run many times: it rebuilds the table and the WebView from
 * resultGroup each time, but builds the tool bars and menu dialog only once. Both handlers are
 * created with the activity on the UI thread, so their messages are handled there.
 */
package com.fennoto.common.market;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMenuDialog;
import com.fennoto.common.market.data.IdLabel;
import com.fennoto.common.market.data.PendingRequest;
import com.fennoto.common.market.data.ResultGroup;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Company information (F10) of one stock: the list of its sections (15055). A section opens in
 * SectionDetailActivity; a section whose label is "name：link" opens the link in this screen's
 * WebView, and PDF links of that page are downloaded and shown by PDFActivity.
 */
public class StockSectionActivity extends BaseActivity implements View.OnClickListener {
	String stockCode;
	String stockName;
	/**
	 * Read from the accuracy extra and passed unchanged to the detail, K-line and info screens.
	 */
	int autoRefresh;
	HistoryDownloader downloader;
	ResultGroup resultGroup;
	Handler viewHandler = new StockSectionViewHandler(this);
	Handler pdfHandler = new StockSectionHandler(this);
	WebView webView;
	String currentUrl;
	/**
	 * Set by loadSection(String) only after the PDF is fully written. openPdfPending then marks
	 * pdfPath as ready to open.
	 */
	File infoFile;
	String pdfPath;
	boolean openPdfPending;
	ProgressDialog progressDialog;
	/**
	 * Built once in initViews. onMenuOpened and the bottom more item show it.
	 */
	Dialog menuDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MarketConfig.applyLocale(resources);
		setContentView(MarketConfig.getResourceId(resources, "market_stocksection", "layout"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The options menu needs at least one item before it can open at all. Its content is never
		// shown.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (menuDialog != null) {
			menuDialog.show();
		}
		// Returning false keeps the system options menu closed, so only the tool bar dialog
		// appears.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		Bundle extras = getIntent().getExtras();
		// Without extras the previous values stay. On a first launch they remain null and 0.
		if (extras != null) {
			stockCode = extras.getString("code");
			stockName = extras.getString("name");
			autoRefresh = extras.getInt("accuracy");
		}
		// Rebuilt on every resume, before onRefresh shows it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(resources.getString(MarketConfig.getResourceId(resources, "progress_msg", "string")));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new DialogDismissKeyListener(this));
		// Draws before the load starts. On a first resume resultGroup is still null, so only the
		// bars and the WebView are added.
		initViews();
		onRefresh();
	}

	@Override
	protected void onRefresh() {
		downloader = HistoryDownloader.getInstance(0);
		// A fresh group for each refresh, with the stock code stored in its title.
		resultGroup = new ResultGroup();
		resultGroup.title = stockCode;
		progressDialog.show();
		new StockSectionLoadThread(this).start();
	}

	/**
	 * Builds the tool bars (once per content view) and one row per loaded section.
	 */
	final void initViews() {
		LinearLayout top = (LinearLayout) findViewById(MarketConfig.getResourceId(resources, "topLinearLayout", "id"));
		// The child-count check stops repeated calls from stacking tool bars.
		if (top.getChildCount() == 0) {
			ToolBar bar = new ToolBar(this, 0, null);
			bar.setTitle(stockName + "-" + resources.getString(MarketConfig.getResourceId(resources, "menu_stock", "string")));
			bar.setActionResId(MarketConfig.getResourceId(resources, "inquiry_text", "string"));
			bar.setListener(new StockSectionInquiryMenuListener(this));
			top.addView(bar);
		}
		LinearLayout bottom = (LinearLayout) findViewById(MarketConfig.getResourceId(resources, "bottomLinearLayout", "id"));
		// The bottom bar, the menu items and menuDialog share this check, so they are built once
		// per content view.
		if (bottom.getChildCount() == 0) {
			String[][] items = { { "bottom_choice", "menu_zixuan" }, { "bottom_rank", "menu_paihangbang" }, { "bottom_index", "menu_zhishu" },
					{ "bottom_inquiry", "menu_geguziliao" }, { "bottom_more", "menu_caidan" }, { "bottom_back", "menu_fanhui" } };
			SystemActivity.addBottomBar(this, items, new StockSectionBottomMenuListener(this));
			ArrayList<MenuItemData> menu = new ArrayList<MenuItemData>();
			String[][] menuItems = { { "menu_trend", "menu_fenshi" }, { "menu_price", "menu_baojia" }, { "menu_kline", "menu_kxian" },
					{ "menu_detail", "menu_mingxi" }, { "menu_add", "menu_tianjia" } };
			for (String[] item : menuItems) {
				// Each pair is { string name, drawable name }, and both are resolved to resource
				// ids.
				menu.add(new MenuItemData(MarketConfig.getResourceId(resources, item[0], "string"), MarketConfig.getResourceId(resources, item[1], "drawable"), -1));
			}
			menuDialog = new ToolBarMenuDialog(this, menu, new StockSectionMenuItemListener(this)).show();
		}
		TableLayout table = (TableLayout) findViewById(MarketConfig.getResourceId(resources, "Section_TableLayout", "id"));
		// Clearing also removes the previous WebView, which is recreated below.
		table.removeAllViews();
		int size = resultGroup == null ? 0 : resultGroup.items.size();
		for (int i = 0; i < size; i++) {
			String label = ((IdLabel) resultGroup.items.get(i)).label;
			TableRow row = new TableRow(this);
			// The row id is the item index, and onClick uses it to find the section.
			row.setId(i);
			TextView text = new TextView(this);
			// Only the text before the full-width colon is shown. Example: the label "A：b"
			// displays "A".
			text.setText(label.indexOf("：") != -1 ? label.substring(0, label.indexOf("：")) : label);
			text.setTextColor(Color.parseColor("#F2F2F2"));
			text.setTextSize(20);
			text.setPadding(10, 10, 10, 10);
			row.addView(text);
			row.setOnClickListener(this);
			table.addView(row);
		}
		// A new WebView for each draw. It is hidden until a link section is tapped and is added as
		// the table's last child.
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new StockSectionWebClient(this));
		webView.setOnKeyListener(new WebBackKeyListener(this));
		webView.setVisibility(View.GONE);
		table.addView(webView, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		super.setupOverlays(this);
	}

	@Override
	public void onClick(View v) {
		// v.getId() must be an index set in initViews for the current resultGroup.
		int size = resultGroup.items.size();
		String label = ((IdLabel) resultGroup.items.get(v.getId())).label;
		if (label.indexOf("：") != -1) {
			// The trimmed text after the full-width colon is loaded as the URL, and the detail
			// screen is not opened.
			currentUrl = label.substring(label.indexOf("：") + 1).trim();
			webView.setVisibility(View.VISIBLE);
			webView.loadUrl(currentUrl);
			return;
		}
		// Every section's code and label are passed in parallel arrays, and selected gives the
		// tapped index.
		int[] ids = new int[size];
		String[] names = new String[size];
		for (int i = 0; i < size; i++) {
			ids[i] = ((IdLabel) resultGroup.items.get(i)).code;
			names[i] = ((IdLabel) resultGroup.items.get(i)).label;
		}
		Intent intent = new Intent(this, SectionDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("selected", v.getId());
		intent.putExtra("ids", ids);
		intent.putExtra("names", names);
		intent.putExtra("code", stockCode);
		intent.putExtra("stockname", stockName);
		intent.putExtra("accuracy", autoRefresh);
		startActivity(intent);
	}

	/**
	 * A section list request that timed out: shown as a query error.
	 */
	final void loadSection(PendingRequest request) {
		onStateChanged(request);
	}

	/**
	 * Downloads the PDF at url into the download folder (infoFile, path in pdfPath) and marks it
	 * to be opened.
	 */
	final void loadSection(String url) {
		try {
			// The name is the URL's last path segment with ?, = and & replaced by underscores,
			// plus .pdf unless the URL already ends in it. Example: "a/get?id=7" becomes
			// get_id_7.pdf in SMXDown on external storage.
			infoFile = new File(Environment.getExternalStorageDirectory() + "/SMXDown", url.substring(url.lastIndexOf("/") + 1).replaceAll("[?=&]", "_") + (url.toLowerCase().endsWith(".pdf") ? "" : ".pdf"));
			infoFile.getParentFile().mkdirs();
			// The network read blocks the calling thread, so this must be called off the UI
			// thread.
			InputStream in = HttpFetcher.fetchEntity(url).getContent();
			FileOutputStream out = new FileOutputStream(infoFile);
			byte[] buffer = new byte[4096];
			// Copies in 4096-byte chunks until read returns -1.
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			// Reached only after a complete copy. Any exception leaves pdfPath and openPdfPending
			// as they were.
			pdfPath = infoFile.getPath();
			openPdfPending = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
