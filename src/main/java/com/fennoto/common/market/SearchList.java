/*
 * Shows a two-column table of stocks handed in through the intent and, when a row is picked, opens
 * the screen named by the "nextactivity" extra. onResume reads the NewsList and that name from the
 * extras before the template resumes. createDataModel hands the list to the template, buildRows
 * turns it into rows, and getSelectedMember maps the table's selected row back to a MemberInfo.
 * While building rows it also asks the shared HistoryDownloader for extended data on each name;
 * auto refresh is off, and a data change closes the screen.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.data.ExtendedResult;
import com.fennoto.common.market.data.MemberInfo;
import com.fennoto.common.market.data.NewsList;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;

// 查询列表
public class SearchList extends MarketDataTableUITemplate {
	private HistoryDownloader dataService;
	private String[] names;
	private String nextActivity;
	private ExtendedResult detailRequest;
	private NewsList stockList;

	@Override
	public final boolean shouldAutoRefresh() {
		return false;
	}

	@Override
	protected final Object createDataModel() {
		return this.stockList;
	}

	// 点击股票行后的处理
	@Override
	protected final void autoConnect2(int which) {
		// A null or unknown name falls through to the template's handling, since every branch
		// calls equals on a constant.
		String activity = this.nextActivity;
		try {
			if ("PriceDetail".equals(activity)) {
				this.openPriceDetail(true);
			} else if ("teletext".equals(activity)) {
				TeletextLauncher launcher = new TeletextLauncher();
				// Drops the first character of the selected name, so "ABCD" is launched as "BCD".
				String stockCode = this.getSelectedStock()[0].substring(1);
				launcher.launch(this, stockCode);
			} else if ("DetailList".equals(activity)) {
				this.openChartWithTitle(true);
			} else if ("KLine".equals(activity)) {
				// Bundle.getInt gives 0 when "periodtype" is missing.
				int classKind = this.getIntent().getExtras().getInt("periodtype");
				this.forwardToKLine(classKind, true);
			} else if ("ChoiceInput".equals(activity)) {
				// A search of the add screens: the picked code goes into the watch list.
				QuoteService.addStock(this, this.getSelectedStock()[0]);
				Intent intent = new Intent(this, ChoiceInput.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				this.startActivity(intent);
			} else {
				super.autoConnect2(which);
			}
		} catch (Exception exception) {
			// Any failure here, including a null selection from getSelectedStock, is logged and
			// the click goes no further.
			Log.e(this.logTag, "onRowClicked():" + exception);
			exception.printStackTrace();
		}
	}

	@Override
	protected final void setupToolBar(ToolBar toolBar) {
		// Six items in order: bottom_rank, bottom_choice, bottom_price, bottom_refresh,
		// bottom_more and bottom_back, each with two drawables; SearchListItemListener handles
		// their clicks.
		toolBar.addItem(new MenuItemData(MarketConfig.getResourceId(this.resources,
				"bottom_rank", "string"), MarketConfig
				.getResourceId(this.resources, "menu_paihangbang1", "drawable"),
				MarketConfig.getResourceId(this.resources, "menu_paihangbang2",
						"drawable")));
		toolBar.addItem(new MenuItemData(MarketConfig.getResourceId(this.resources,
				"bottom_choice", "string"), MarketConfig.getResourceId(
				this.resources, "menu_zixuan1", "drawable"), MarketConfig
				.getResourceId(this.resources, "menu_zixuan2", "drawable")));
		toolBar.addItem(new MenuItemData(MarketConfig.getResourceId(this.resources,
				"bottom_price", "string"), MarketConfig.getResourceId(
				this.resources, "menu_baojia1", "drawable"), MarketConfig
				.getResourceId(this.resources, "menu_baojia2", "drawable")));
		toolBar.addItem(new MenuItemData(MarketConfig.getResourceId(this.resources,
				"bottom_refresh", "string"), MarketConfig.getResourceId(
				this.resources, "menu_shuanxin1", "drawable"), MarketConfig
				.getResourceId(this.resources, "menu_shuanxin2", "drawable")));
		toolBar.addItem(new MenuItemData(MarketConfig.getResourceId(this.resources,
				"bottom_more", "string"), MarketConfig.getResourceId(
				this.resources, "menu_caidan1", "drawable"), MarketConfig
				.getResourceId(this.resources, "menu_caidan2", "drawable")));
		toolBar.addItem(new MenuItemData(MarketConfig.getResourceId(this.resources,
				"bottom_back", "string"), MarketConfig.getResourceId(
				this.resources, "menu_fanhui1", "drawable"), MarketConfig
				.getResourceId(this.resources, "menu_fanhui2", "drawable")));
		toolBar.setListener(new SearchListItemListener(this));
	}

	// 所有列使用相同宽度
	@Override
	protected final void fillColors(int[] widths) {
		// Every column gets the same width.
		int i = 0;
		// widths is filled in place with the inherited sampleWidthCjk10 value.
		while (i < widths.length) {
			widths[i] = sampleWidthCjk10;
			++i;
		}
	}

	@Override
	protected final CharSequence[][] buildRows(Object model) {
		CharSequence[][] array;
		// Anything but a NewsList gives null rows; an empty list gives a zero-length array.
		if (model != null && model instanceof NewsList) {
			NewsList stockList = (NewsList) model;
			array = new CharSequence[stockList.items.size()][2];
			for (int i = 0; i < stockList.items.size(); ++i) {
				MemberInfo member = (MemberInfo) stockList.items.get(i);
				array[i][0] = member.name;
				// A new request for each row carries that row's name, with type and flag 0.
				this.detailRequest = new ExtendedResult();
				this.detailRequest.name = String.valueOf(array[i][0]);
				this.detailRequest.type = 0;
				this.detailRequest.flag = 0;
				this.dataService = HistoryDownloader.getInstance(0);
				// The shared downloader is asked only when it has no request pending.
				if (this.dataService.pendingRequest == null) {
					this.dataService.requestExtendedResult(this.detailRequest);
				}
				// Column 0 ends up holding the name as formatted by QuoteService, not the raw
				// name.
				array[i][0] = QuoteService.formatCode(this.detailRequest.name);
				
				array[i][1] = member.code;
				// Clearing pendingRequest after each row keeps one row's request from blocking the
				// next row's.
				this.dataService.pendingRequest = null;
			}
		} else {
			array = null;
		}

		return array;
	}

	@Override
	protected final int getColumnTitleArrayId() {
		return MarketConfig.getResourceId(this.resources, "search_list_header",
				"array");
	}

	@Override
	protected final String getSortKey() {
		// A title of "Banks" gives "Banks-" followed by the stock_list text; a null title gives
		// "null-" first because of String.valueOf.
		return new StringBuilder(String.valueOf(this.stockList.title)).append(
				"-").append(
				this.resources.getString(MarketConfig.getResourceId(
						this.resources, "stock_list", "string"))).toString();
	}

	@Override
	protected final void onDataChanged() {
		// Any data change ends this screen rather than redrawing it.
		this.goBackAndFinish(false);
	}

	@Override
	protected final int getDisplayMode() {
		return MarketConfig.getResourceId(this.resources, "prev_back", "string");
	}

	@Override
	protected final String[] getSelectedStock() {
		// Returns {name, code} of the selected member, or null when there is none.
		String[] info;
		MemberInfo member = this.getSelectedMember();
		if (member != null) {
			info = new String[2];
			info[0] = member.name;
			info[1] = member.code;
		} else {
			info = null;
		}
		return info;
	}

	@Override
	protected final String[] getSelectedStocks() {
		return this.names;
	}

	// 取得当前选中行对应的股票，未选中时取第一行
	private MemberInfo getSelectedMember() {
		MemberInfo member;
		// With no row selected (-1) the first row is used; an index past the end or an empty list
		// throws inside the try and yields null.
		int rowIndex = -1, position = 0;
		try {
			rowIndex = this.getTable().getSelectedRow();
			position = rowIndex == -1 ? 0 : rowIndex;
			Object dataSource = this.getDataSource();
			if (dataSource == null
					|| !(dataSource instanceof NewsList)) {
				member = null;
			} else {
				member = (MemberInfo) ((NewsList) dataSource).items
						.get(position);
			}
		} catch (Exception exception) {
			Log.e(this.logTag, "getSelectedItem():" + exception);
			exception.printStackTrace();
			member = null;
		}
		return member;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// 恢复界面
	@Override
	protected void onResume() {
		int i = 0;
		// The extras are read on every resume and before super.onResume(), so stockList,
		// nextActivity and names are set before the template resumes.
		this.stockList = (NewsList) this.getIntent().getExtras()
				.getSerializable("stockcode");
		this.nextActivity = getIntent().getExtras()
				.getString("nextactivity");
		// names holds one entry for each list item, in list order, for getSelectedStocks.
		this.names = new String[this.stockList.items.size()];
		while (i < this.names.length) {
			this.names[i] = ((MemberInfo) this.stockList.items.get(i)).name;
			++i;
		}
		super.onResume();
	}
}
