/*
 * Abstract base for trade screens that show an OrderBook as rows in a DataTable. onCreate measures
 * sample strings to give subclasses pixel width units, builds the layout and a six-item bottom
 * toolbar, and hooks the table's callbacks. onResume configures the top toolbar and calls
 * bindTable to apply the subclass's titles, widths and alignments. It then shows the progress
 * dialog and, when autoLoad is set, starts a DataTableReloadTask on a new thread. Subclasses
 * create the model and turn it into rows; refresh2 and startLoad reload on demand.
 */
package com.fennoto.cis.trade;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.fennoto.cis.trade.model.OrderBook;
import com.fennoto.cis.trade.service.TradeApi;
import com.fennoto.common.common.component.DataTable;
import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.ProgressDialogHelper;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.market.feed.MarketConfig;

public abstract class DataTableTemplateActivity extends TradeBaseActivity {
	/**
	 * Simple name of the runtime subclass, not of this abstract class.
	 */
	public final String tag2 = getClass().getSimpleName();
	/**
	 * Pixel widths measured in onCreate from sample strings, for subclasses to use in
	 * setColumnWidths.
	 */
	protected int digitWidth;
	protected int twoDigitWidth;
	protected int fourDigitWidth;
	protected int sixDigitWidth;
	protected int chineseWidth;
	protected int chineseWidth2;
	protected int chineseWidth3;
	private Paint paint;
	protected DataTable dataTable;
	/**
	 * When false, onResume shows and then immediately dismisses the dialog without loading, so a
	 * subclass must call startLoad or refresh2 itself.
	 */
	protected boolean autoLoad = true;
	/**
	 * 各列的宽度，由子类确定
	 */
	int[] columnWidths;
	/**
	 * 列标题
	 */
	private CharSequence[] titles;
	/**
	 * 保存界面数据的类
	 */
	OrderBook model;
	TradeApi tradeService;
	/**
	 * Cleared together with model by refresh2.
	 */
	CharSequence[][] rows;
	protected ProgressDialogHelper progressDialog;
	protected ToolBar topToolBar;
	private ToolBar bottomToolBar;
	/**
	 * 获取数据时的处理程序
	 */
	Handler uiHandler3 = new DataTableMessageHandler(this);

	long lastRefreshTime = 0;
	boolean loading = false;

	/**
	 * 按model中各项目生成对应的颜色数组
	 */
	static int[] buildItemColors(DataTableTemplateActivity activity, OrderBook model) {
		// Gives one colour per model item by calling getItemColor, which is white unless
		// overridden. A null model gives null, and an empty item list gives a zero-length array.
		int[] colors;
		if (model == null) {
			colors = null;
		} else {
			int size = model.getItems().size();
			colors = new int[size];
			for (int i = 0; i < size; i++) {
				colors[i] = activity.getItemColor(model.getItems().get(i));
			}
		}
		return colors;
	}

	/**
	 * 为model中各项目生成统一的黄色颜色数组
	 */
	static int[] buildDefaultColors(OrderBook model) {
		// Every entry is yellow whatever the item is. A null model gives null.
		int[] colors;
		if (model == null) {
			colors = null;
		} else {
			int size = model.getItems().size();
			colors = new int[size];
			for (int i = 0; i < size; i++) {
				model.getItems().get(i);
				colors[i] = Color.YELLOW;
			}
		}
		return colors;
	}

	/**
	 * Moves the selection up only when it is above row 0, so the first row stays selected at the
	 * top.
	 */
	static void selectPreviousRow(DataTableTemplateActivity activity) {
		int position = activity.dataTable.getSelectedRow();
		if (position > 0) {
			DataTable table = activity.dataTable;
			position--;
			table.selectRow(position);
		}
	}

	protected static void onFirstLoad() {
	}

	/**
	 * Passes position + 1 to selectRow without comparing it to the row count.
	 */
	static void selectNextRow(DataTableTemplateActivity activity) {
		int position = activity.dataTable.getSelectedRow();
		activity.dataTable.selectRow(position + 1);
	}

	protected static void onEmptyData() {
	}

	/**
	 * Default colour for every row. Override it to colour rows individually through
	 * buildItemColors.
	 */
	protected int getItemColor(final Object row) {
		return Color.WHITE;
	}

	protected abstract OrderBook createModel(final TradeApi ts);

	/**
	 * 设置表格的列标题、对齐方式和列宽。
	 */
	protected final void bindTable() {
		// 设置显示的列数
		titles = getColumnTitles();
		// titles is passed to the header even when null. In that case columnWidths is not rebuilt,
		// and whatever it held (null on the first bind) goes to setColWidths.
		dataTable.setHeaderTitles(titles);
		if (titles != null) {
			// A fresh zero-filled array on each bind; the subclass fills one width per title.
			columnWidths = new int[titles.length];
			setColumnWidths(columnWidths);
		}
		dataTable.setBaseColIndexes(getAlignments());
		dataTable.setColWidths(columnWidths);
	}

	/**
	 * 获得相应的对齐方式
	 */
	protected int[] getAlignments() {
		// The default is a single entry of 0.
		return new int[1];
	}

	/**
	 * 填充表格各列的宽度数组
	 * 
	 * @param widths
	 *            各列宽度
	 */
	protected abstract void setColumnWidths(int[] widths);

	/**
	 * 根据model中的数据生成表格各行的内容。
	 */
	protected abstract CharSequence[][] toRows(OrderBook model);

	/**
	 * 返回显示的列名
	 */
	protected abstract CharSequence[] getColumnTitles();

	protected abstract String getTopTitle();

	protected abstract void onRowsChanged();

	protected abstract int getRowCount();

	/**
	 * 按下方向键中间键后调用的方法
	 */
	protected void onEnterPressed() {
	}

	/**
	 * Drops the current model and rows before loading. It recreates the dialog if onDestroy has
	 * set it to null, otherwise it reuses the dialog with the message reset.
	 */
	public void refresh2() {
		Log.e("", "refresh()===");
		model = null;
		rows = null;
		if (progressDialog == null) {
			progressDialog = new ProgressDialogHelper(this,
					resources.getString(MarketConfig.getResourceId(resources, "progress_msg", "string")));
		} else {
			progressDialog.setMessage(resources.getString(MarketConfig.getResourceId(resources,
					"progress_msg", "string")));
		}
		progressDialog.show();
		startLoad();
	}

	/**
	 * 重新加载
	 */
	protected final void startLoad() {
		// Each call starts a new thread, with no check for a load that is already running.
		new Thread(new DataTableReloadTask(this)).start();
	}

	public final OrderBook getModel() {
		return model;
	}

	protected final void clearModel() {
		model = null;
	}

	/**
	 * @return 返回选中的行序号
	 */
	public final int getSelectedRow() {
		return dataTable.getSelectedRow();
	}

	protected abstract String[] getColumnKeys();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// resources must be set before the measurements and resource lookups below.
		resources = getResources();
		// The paint of a plain TextView, so measured widths match the default text size.
		paint = new TextView(this).getPaint();
		// The sample strings are 9, 10, 12 and 14 digits long, then 8, 10 and 12 Chinese
		// characters.
		digitWidth = (int) paint.measureText("123456789");
		twoDigitWidth = (int) paint.measureText("1234567890");
		fourDigitWidth = (int) paint.measureText("123456789000");
		sixDigitWidth = (int) paint.measureText("12345678900000");
		chineseWidth = (int) paint.measureText("股票股票股票股票");
		chineseWidth2 = (int) paint.measureText("股票股票股票股票股票");
		chineseWidth3 = (int) paint.measureText("股票股票股票股票股票股票");
		progressDialog = new ProgressDialogHelper(this,
				resources.getString(MarketConfig.getResourceId(resources, "progress_msg", "string")));
		setContentView(MarketConfig
				.getResourceId(resources, "cis_trade_general_trade", "layout"));
		dataTable = (DataTable) findViewById(MarketConfig.getResourceId(
				resources, "data_table", "id"));
		topToolBar = (ToolBar) findViewById(MarketConfig.getResourceId(
				resources, "topToolBar", "id"));
		// 设置底部工具条
		bottomToolBar = (ToolBar) findViewById(MarketConfig.getResourceId(
				resources, "bottomToolBar", "id"));
		// Six items are added in a fixed order: position, order, query, setting, refresh, back.
		bottomToolBar
				.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_menu_position", "string"),
						MarketConfig.getResourceId(resources, "menu_chicang1", "drawable"),
						MarketConfig.getResourceId(resources, "menu_chicang2", "drawable")));

		bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_menu_order", "string"),
				MarketConfig.getResourceId(resources, "menu_xiadan1", "drawable"),
				MarketConfig.getResourceId(resources, "menu_xiadan2", "drawable")));
		bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_menu_query", "string"),
				MarketConfig.getResourceId(resources, "menu_chaxun2", "drawable"),
				MarketConfig.getResourceId(resources, "menu_chaxun2", "drawable")));
		bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_menu_setting", "string"),
				MarketConfig.getResourceId(resources, "menu_shezhi1", "drawable"),
				MarketConfig.getResourceId(resources, "menu_shezhi2", "drawable")));
		bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_menu_refresh", "string"),
				MarketConfig.getResourceId(resources, "menu_shuanxin1", "drawable"),
				MarketConfig.getResourceId(resources, "menu_shuanxin2", "drawable")));
		bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_menu_back", "string"),
				MarketConfig.getResourceId(resources, "menu_fanhui1", "drawable"),
				MarketConfig.getResourceId(resources, "menu_fanhui2", "drawable")));
		bottomToolBar.setListener(new DataTableBottomMenuListener(this));

		setCurrentActivity(this);
		// Table callbacks are attached only if the layout provides data_table.
		if (dataTable != null) {
			dataTable.setCallback(new DataTableActionListener(this));

			// 处理用户的列表项目点击事件
			dataTable.setRowClickListener(new DataTableRefreshCallback(this));
		}
	}

	@Override
	protected void onDestroy() {
		// Set to null after dismissal, so refresh2 and onResume create a new dialog if they run
		// again.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean ret = true;
		// Up and down move the selection by one row and the centre key calls onEnterPressed; all
		// three are consumed. Other keys go to the superclass. From row 0, the up key passes -1 to
		// selectRow.
		int position = dataTable.getSelectedRow();
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			dataTable.selectRow(--position);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			dataTable.selectRow(++position);
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			onEnterPressed();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onResume() {
		super.onResume();
		topToolBar = (ToolBar) findViewById(MarketConfig.getResourceId(
				resources, "topToolBar", "id"));
		topToolBar.setShowArrows(true);
		topTitle = getTopTitle();
		topToolBar.setTitle(topTitle);
		topToolBar.setActionResId(getRowCount());
		topToolBar.setListener(new DataTableAlertListener(this));
		// Headers and widths are applied on every resume, before the load starts.
		bindTable();
		if (progressDialog == null) {
			progressDialog = new ProgressDialogHelper(this,
					resources.getString(MarketConfig.getResourceId(resources, "progress_msg", "string")));
		} else {
			progressDialog.setMessage(resources.getString(MarketConfig.getResourceId(resources,
					"progress_msg", "string")));
		}
		// The dialog is shown first. Without autoLoad it is dismissed straight away, leaving the
		// table unloaded.
		progressDialog.show();
		if (autoLoad) {
			startLoad();
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	private String topTitle;

	protected abstract String[] getColumnNames();
}
