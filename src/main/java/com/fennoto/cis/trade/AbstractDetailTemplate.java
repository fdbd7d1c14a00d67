/*
 * Builds a two-column detail table, with one row per title from getTitles holding a label and an
 * empty right-aligned value view, and then starts a background load thread. Subclasses supply the
 * titles, the bottom toolbar setup, value filling, and the behaviour for moving to the next or
 * previous item. Horizontal swipes on the table are turned into onSwipeLeft or onSwipeRight calls.
 * onCreate must run before onResume, because onResume uses the detailTable and progressDialog that
 * onCreate creates. refresh clears currentItem and shows the dialog before reloading.
 */
package com.fennoto.cis.trade;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennoto.common.common.component.ProgressDialogHelper;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.market.feed.MarketConfig;

/**
 *下单和查询内的详细界面模板。提供一个TableLayout，根据titles里每个项目的标题显示相应的内容。
 * 在子类中需要提供标题字符串，同时实现一个异步获得实例的方法和一个填充显示内容的方法。
 * 另外需实现表格左右滑动时列出下一个和上一个的方法。
 */
public abstract class AbstractDetailTemplate extends TradeBaseActivity implements View.OnTouchListener {

	protected ProgressDialogHelper progressDialog;
	protected CharSequence[] titles;
	/**
	 * Index-aligned with titles: valueViews[i] is the value cell in the row labelled titles[i].
	 * The array is rebuilt on every onResume.
	 */
	protected TextView[] valueViews;
	protected TableLayout detailTable;
	Handler handler = new DetailTemplateHandler(this);
	protected ToolBar topToolBar;
	Object currentItem;
	private ToolBar bottomToolBar;
	private String title;
	/**
	 * Raw screen coordinates of the last ACTION_DOWN, compared at ACTION_UP to decide whether a
	 * swipe happened.
	 */
	private Point touchDownPoint = new Point(0, 0);
	/**
	 * Set by any ACTION_MOVE and cleared at ACTION_UP, so a tap with no movement never triggers a
	 * swipe.
	 */
	private boolean swiping = false;

	/**
	 * Each call starts a new thread; nothing here waits for or stops a load that is still running.
	 */
	private void startLoadThread() {
		new Thread(new DetailLoadTask(this)).start();
	}

	/**
	 * The dialog is shown and currentItem cleared before the new load starts, so the previous item
	 * is not kept while loading.
	 */
	public final void refresh() {
		progressDialog.show();
		currentItem = null;
		startLoadThread();
	}

	protected abstract void setupToolBar(ToolBar topToolBar);

	protected abstract void fillValues(TextView[] valueViews, Object currentItem);

	/**
	 * 返回当前要显示的数据实例。
	 */
	public abstract Object getItem();

	/**
	 * 返回详细信息各项的标题文字。
	 */
	protected abstract CharSequence[] getTitles();

	protected abstract void onDataReady();

	/**
	 * 返回标题栏中按钮文字的资源id。
	 */
	protected abstract int getMenuPosition();

	/**
	 * 左滑时显示下一个的方法。具体实现由子类实现。调用refresh()刷新。
	 */
	protected abstract void showNext();

	/**
	 * 右滑时显示前一个的方法。具体实现由子类实现。调用refresh()刷新。
	 */
	protected abstract void showPrevious();

	/**
	 * 返回标题栏中的标题文字。
	 */
	protected abstract String getTopTitle();

	/**
	 * Does nothing when the layout has no Detail_TableLayout, so swipes are then never detected.
	 */
	protected void bindTouchListener() {
		if (detailTable != null) {
			detailTable.setOnTouchListener(this);
		}
	}

	protected abstract void onSwipeLeft();

	protected abstract void onSwipeRight();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog = new ProgressDialogHelper(this);
		setContentView(MarketConfig.getResourceId(resources, "cis_trade_general_detail", "layout"));
		detailTable = (TableLayout) findViewById(MarketConfig.getResourceId(
				resources, "Detail_TableLayout", "id"));
		topToolBar = (ToolBar) findViewById(MarketConfig.getResourceId(
				resources, "topToolBar", "id"));
		bottomToolBar = (ToolBar) findViewById(MarketConfig.getResourceId(
				resources, "bottomToolBar", "id"));
		// The subclass configures the bottom toolbar here. The top toolbar is configured in
		// onResume.
		setupToolBar(bottomToolBar);
		setCurrentActivity(this);
		bindTouchListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		topToolBar = (ToolBar) findViewById(MarketConfig.getResourceId(
				resources, "topToolBar", "id"));
		topToolBar.setShowArrows(true);
		title = getTopTitle();
		topToolBar.setTitle(title);
		topToolBar.setActionResId(getMenuPosition());
		topToolBar.setListener(new AbstractDetailMenuListener(this));

		progressDialog.setMessage(resources.getString(MarketConfig.getResourceId(resources,
				"progress_msg", "string")));
		progressDialog.show();

		// The table is rebuilt on every resume: removeAllViews drops the old rows, so valueViews
		// always matches the current titles. With null or empty titles no load starts and the
		// dialog is dismissed at once.
		titles = getTitles();
		if (titles != null && titles.length > 0) {
			detailTable.removeAllViews();
			valueViews = new TextView[titles.length];
			TableRow.LayoutParams rowLayoutParams = new TableRow.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rowLayoutParams.weight = 1;

			// Both cells in a row get weight 1, so the spare row width is split equally between
			// label and value.
			TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 1;
			layoutParams.topMargin = 5;
			layoutParams.bottomMargin = 5;

			for (int i = 0; i < titles.length; i++) {
				TableRow row = new TableRow(this);

				// 标题
				TextView label = new TextView(this);
				label.setPadding(10, 0, 10, 0);
				label.setText(titles[i]);
				row.addView(label, layoutParams);
				// 值
				TextView value = new TextView(this);
				value.setPadding(10, 0, 10, 0);
				value.setGravity(Gravity.RIGHT);
				row.addView(value, layoutParams);
				valueViews[i] = value;

				detailTable.addView(row, rowLayoutParams);
				// A 1-pixel-high TextView with a mostly transparent white background serves as a
				// divider after each row.
				TextView line = new TextView(this);
				line.setBackgroundColor(Color.parseColor("#20FFFFFF"));
				line.setHeight(1);
				detailTable.addView(line);
			}

			startLoadThread();
		} else {
			progressDialog.dismiss();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Raw coordinates are relative to the screen, not the view, so the comparison is
		// unaffected by where the table sits.
		int touchX = (int) event.getRawX();
		int touchY = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownPoint.x = touchX;
			touchDownPoint.y = touchY;
			break;
		case MotionEvent.ACTION_MOVE:
			swiping = true;
			break;
		case MotionEvent.ACTION_UP:
			if (swiping) {
				swiping = false;
				// Only horizontal distance counts, and it must exceed 30 px. For example, down at
				// x=100 and up at x=140 gives 40, which calls onSwipeRight; up at x=80 gives a
				// difference of 20, which does nothing.
				if (touchX - touchDownPoint.x > 30) {
					onSwipeRight();
				} else if (touchDownPoint.x - touchX > 30) {
					onSwipeLeft();
				}
			}
			break;
		}
		// Returning true consumes every event, so the table does no click or scroll handling of
		// its own.
		return true;
	}
}
