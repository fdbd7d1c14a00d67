/*
 * Shows a grid of text cells as two side-by-side tables. The fixed part holds the columns listed
 * in baseColIndexes, the horizontally scrolling part holds the rest, and each part has a matching
 * header table. Callers set header titles, column widths, cell texts and colors through the
 * setters. The first layout, or a call to initUI2, then stretches the columns to the view width,
 * splits every per-column array into a fixed half and a scroll half, and builds all four
 * TableLayouts. Every body TableRow uses its row index as its view id, and selectRow,
 * resetSelectedRowColors and the static update helpers use that id to find both halves of one row.
 * The selection lives in selectedRow, and per-cell styling comes from the cellBackgrounds map,
 * keyed by CellPosition in display order.
 */
package com.fennoto.common.common.component;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennoto.common.market.feed.MarketConfig;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

/**
 * Row heights and paddings are derived once, in the constructor, from the text sizes and
 * rowCompact, so later changes to those flags do not change row heights. Column and cell data take
 * effect only at the next initUI2.
 */
public class DataTable extends LinearLayout {

	public static final String TAG = DataTable.class.getSimpleName();

	// resources
	private Resources resources = getResources();

	// UI
	private int headerBackground;
	/**
	 * Shared vertical scroll view around the body tables; computeVisibleRange returns all zeros
	 * while it is null.
	 */
	ScrollView vScrollView;
	/**
	 * Body horizontal scroll view; syncHorizontalScroll copies its X offset to headerHScrollView
	 * and the other way round.
	 */
	HorizontalScrollView fixedHScrollView;
	HorizontalScrollView headerHScrollView;
	/**
	 * Body table for the fixed columns; each of its rows carries its row index as view id.
	 */
	private TableLayout fixedTable;
	/**
	 * Body table for the scrolling columns; its row ids match fixedTable, so one id names both
	 * halves of a row.
	 */
	private TableLayout scrollTable;
	private TableLayout headerFixedTable;
	private TableLayout headerScrollTable;

	private TableMarker layoutListener;

	// style
	private int headerTextColor = Color.WHITE;
	private float textSize; // default
	/**
	 * Header text size in pixels from the headerFontSize attribute; zero keeps the TextView
	 * default size, and the header height is then measured from a default TextView.
	 */
	private float headerTextSize;
	private float dataTextSize;
	/**
	 * When true, data cells take their colors per cell from cellTextColors instead of from the
	 * per-row arrays.
	 */
	private boolean useCellTextColors = false;

	/**
	 * When true, the body builders mark row 0 as selected and draw it, and its styled cells, in
	 * the selected colors.
	 */
	private boolean autoSelectFirstRow = false;
	/**
	 * Compact rows pad text by a quarter of its height above and below instead of by half.
	 */
	private boolean rowCompact = false;
	/**
	 * When true, rowSpacing is added as a bottom margin to every row and to the row pitch that the
	 * visible-range and filler-row counts use.
	 */
	private boolean showRowSeparator = false;
	/**
	 * Right margin of each header cell; body cells are widened by the same amount so that their
	 * columns line up under the header.
	 */
	private int columnSpacing = 1;
	private int rowSpacing = 1;

	// cell height and padding of the header rows and the data rows
	private int fixedRowHeight;
	/**
	 * Height of every body cell: the text height plus twice scrollPaddingY.
	 */
	private int scrollRowHeight;
	private int scrollPaddingY = 0;
	private int headerPaddingY = 0;

	// data
	CharSequence[] headerTitles;
	/**
	 * Widths of all columns in header order; adjustColumnWidths widens this array in place, and
	 * splitColumns then copies it into the two halves.
	 */
	private int[] colWidths;
	/**
	 * Header-order indexes of the columns that go to the fixed table; the fixed arrays are sized
	 * by this array's length, so its entries must be distinct and below the header count.
	 */
	private int[] baseColIndexes;
	/**
	 * Header texts of the fixed columns; their count is also the offset that turns a scroll-table
	 * column into a display-order column.
	 */
	CharSequence[] fixedHeaderTexts;
	private CharSequence[] scrollHeaderTexts;
	private int[] fixedColWidths;
	private int[] scrollColWidths;
	/**
	 * Cell texts indexed [row][column] in header order; their row count becomes dataRowCount on
	 * each initUI2.
	 */
	private CharSequence[][] cellTexts;
	/**
	 * Per-part copies of cellTexts made by splitColumns; both are null when cellTexts is null.
	 */
	private CharSequence[][] fixedCellTexts;
	private CharSequence[][] scrollCellTexts;

	/**
	 * Number of rows that hold data, as opposed to rowCount, which also counts filler rows.
	 */
	private int dataRowCount;

	// rows info
	/**
	 * The position of a row, which is selected. In general, the value ranges
	 * from 0 to dataRowCount-1. A value -1 means the current selected row list
	 * position is invalid.
	 */
	int selectedRow = -1; // default
	/**
	 * Text color per data row; it is used only when its length equals dataRowCount, and otherwise
	 * cells get -1, which as an ARGB int is opaque white.
	 */
	private int[] rowTextColors;
	/**
	 * Row colors for the scroll-table cells at build time, under the same length rule; the static
	 * update helpers use rowTextColors for both halves instead.
	 */
	private int[] scrollRowTextColors;
	private int[][] cellTextColors; // [row][col]
	/**
	 * Number of rows built in each body table: the data rows plus any filler rows that initUI2
	 * adds when the view's height is FILL_PARENT.
	 */
	private int rowCount;
	private int selectedRowBgColor = Color.parseColor("#107def");
	/**
	 * getRowBgColor gives this color to rows with even ids (0, 2, 4, ...).
	 */
	private int oddRowBgColor = Color.parseColor("#101010");
	/**
	 * getRowBgColor gives this color to rows with odd ids (1, 3, 5, ...).
	 */
	private int evenRowBgColor = Color.parseColor("#101418");
	/**
	 * Gravity of the fixed-table cells, in both header and body; an attribute or
	 * setFirstTableGravityLeft replaces it.
	 */
	private int firstTableGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;// default
	private int secondTableGravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;// default
	// background
	private Map cellBackgrounds; // (CellPosition : CellIcons)
	/**
	 * Positions of cells that get click and touch listeners when the body is built; it is tested
	 * with contains, so entries must use display-order columns (fixed columns first, then scroll
	 * columns).
	 */
	private List clickableCells; // (CellPosition)

	// Event listeners
	/**
	 * The scroll callback for notifying the registered listener.
	 */
	ScrollCallback callback;

	ScrollEndThread scrollEndHandler;

	OnCellClickListener scrollListener;
	HorizontalSyncThread scrollSyncHandler;

	int pendingCount;

	/**
	 * Handler that receives this table; initUI2(true) posts messages 1 to 4 to it in that order.
	 */
	Handler handler = new DataTableHandler(this);
	/**
	 * Set once the first onLayout has built the table; setLoaded(false) clears it so that the next
	 * layout builds the table again.
	 */
	private boolean laidOut = false;
	OnPositionChangedListener rowClickListener;

	/**
	 * Delegates with no attributes, so every style keeps its field default.
	 */
	public DataTable(Context context) {
		this(context, null);
	}

	public DataTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			if (attrs != null) {
				// Each attribute id is resolved at run time through MarketConfig.getResourceId
				// from a name and the attr type. The position of each id in this array is the
				// index that getIndex returns below, so reordering the array changes which branch
				// handles which attribute.
				TypedArray a = context.obtainStyledAttributes(attrs,
						new int[] {
								MarketConfig
										.getResourceId(resources,
												"isAutoSelectedFirstRow", "attr"),
								MarketConfig.getResourceId(resources,
										"showRowSeparator", "attr"),
								MarketConfig.getResourceId(resources,
										"isRowCompact", "attr"),
								MarketConfig.getResourceId(resources,
										"headerTitles", "attr"),
								MarketConfig.getResourceId(resources,
										"colWidthArray", "attr"),
								MarketConfig.getResourceId(resources,
										"baseColIndexArray", "attr"),
								MarketConfig.getResourceId(resources,
										"headerFgColor", "attr"),
								MarketConfig.getResourceId(resources,
										"headerFontSize", "attr"),
								MarketConfig.getResourceId(resources,
										"dataFontSize", "attr"),
								MarketConfig.getResourceId(resources,
										"headerBackgroud", "attr"),
								MarketConfig.getResourceId(resources,
										"selectedRowBgColor", "attr"),
								MarketConfig.getResourceId(resources,
										"unselectedOddRowBgColor", "attr"),
								MarketConfig.getResourceId(resources,
										"unselectedEvenRowBgColor", "attr"),
								MarketConfig.getResourceId(resources,
										"firstTableDataGravity", "attr"),
								MarketConfig.getResourceId(resources,
										"secondTableDataGravity", "attr") });
				for (int i = 0, N = a.getIndexCount(); i < N; i++) {
					int attr = a.getIndex(i);
					// The value is -1 when the attribute holds an inline value rather than a
					// resource reference; the color and dimension branches use it to choose
					// between reading the resource and reading the inline value.
					int resId = a.getResourceId(attr, -1);
					if (attr == 1) {
						showRowSeparator = a.getBoolean(1, showRowSeparator);
					} else if (attr == 0) {
						autoSelectFirstRow = a.getBoolean(
								0, autoSelectFirstRow);
					} else if (attr == 2) {
						rowCompact = a.getBoolean(2, rowCompact);
					} else if (attr == 3) {
						// Array attributes are read only through the resource reference in resId.
						headerTitles = a.getResources().getTextArray(resId);
					} else if (attr == 4) {
						colWidths = a.getResources().getIntArray(resId);
					} else if (attr == 5) {
						baseColIndexes = a.getResources().getIntArray(resId);
					} else if (attr == 6) {
						headerTextColor = resId != -1 ? a.getResources()
								.getColor(resId) : a.getColor(6, headerTextColor);
					} else if (attr == 10) {
						selectedRowBgColor = resId != -1 ? a.getResources()
								.getColor(resId) : a.getColor(10, selectedRowBgColor);
					} else if (attr == 11) {
						oddRowBgColor = resId != -1 ? a.getResources()
								.getColor(resId) : a.getColor(11, oddRowBgColor);
					} else if (attr == 12) {
						evenRowBgColor = resId != -1 ? a.getResources()
								.getColor(resId) : a.getColor(12, evenRowBgColor);
					} else if (attr == 13) {
						firstTableGravity = a.getInt(13, firstTableGravity);
					} else if (attr == 14) {
						secondTableGravity = a.getInt(14, secondTableGravity);
					} else if (attr == 7) {
						headerTextSize = resId != -1 ? a.getResources()
								.getDimension(resId) : a.getDimension(7, headerTextSize);
					} else if (attr == 8) {
						dataTextSize = resId != -1 ? a.getResources()
								.getDimension(resId) : a.getDimension(8, dataTextSize);
					} else if (attr == 9) {
						// The raw resource id is kept and later passed to setBackgroundResource
						// for every header cell.
						headerBackground = resId;
					}
				}
				a.recycle();
			}

			// Zero means the headerBackgroud attribute was absent, so the drawable named
			// titlebackground is used instead.
			if (headerBackground == 0) {
				headerBackground = MarketConfig.getResourceId(resources,
						"titlebackground", "drawable");
			}

			// Inflates data_table into this view; every findViewById below depends on the ids
			// defined in that layout.
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(MarketConfig.getResourceId(resources,
					"data_table", "layout"), this, true);

			this.fixedTable = (TableLayout) this
					.findViewById(MarketConfig.getResourceId(resources,
							"table1", "id"));
			this.scrollTable = (TableLayout) this
					.findViewById(MarketConfig.getResourceId(resources,
							"table2", "id"));
			this.fixedHScrollView = (HorizontalScrollView) this
					.findViewById(MarketConfig.getResourceId(resources,
							"h_scrollview", "id"));
			this.vScrollView = (ScrollView) this
					.findViewById(MarketConfig.getResourceId(resources,
							"v_scrollview", "id"));

			this.headerHScrollView = (HorizontalScrollView) this
					.findViewById(MarketConfig.getResourceId(resources,
							"header_hscrollview", "id"));
			this.headerFixedTable = (TableLayout) this
					.findViewById(MarketConfig.getResourceId(resources,
							"table_header1", "id"));
			this.headerScrollTable = (TableLayout) this
					.findViewById(MarketConfig.getResourceId(resources,
							"table_header2", "id"));

			Paint.FontMetrics fontMetrics;
			int lineHeight;
			int desTextSize;
			TextView factory = new TextView(context);
			textSize = factory.getTextSize();
			// Example: a text height of 20 px gives padding 10 and a header row of 40 px, or
			// padding 5 and a row of 30 px when rowCompact is set.
			if (headerTextSize > 0) {
				this.headerTextSize = headerTextSize;
				desTextSize = measureTextHeight(headerTextSize);
				if (rowCompact) {
					headerPaddingY = (desTextSize >> 2);
				} else {
					headerPaddingY = (desTextSize >> 1);
				}
				fixedRowHeight = desTextSize + 2 * headerPaddingY;
			} else {
				// Without a size, the height comes from a default TextView's font metrics (descent
				// minus top, rounded up), the same measure that measureTextHeight uses.
				TextView test = new TextView(this.getContext());
				TextPaint tp = test.getPaint();
				fontMetrics = tp.getFontMetrics();
				float fontHeight = fontMetrics.descent - fontMetrics.top;
				lineHeight = (int) Math.ceil(fontHeight);
				if (rowCompact) {
					headerPaddingY = (lineHeight >> 2);
				} else {
					headerPaddingY = (lineHeight >> 1);
				}
				fixedRowHeight = lineHeight + 2 * headerPaddingY;
			}
			// The same derivation applied to the data text size yields scrollPaddingY and
			// scrollRowHeight for the body rows.
			if (dataTextSize > 0) {
				this.dataTextSize = dataTextSize;
				desTextSize = measureTextHeight(dataTextSize);
				if (rowCompact) {
					scrollPaddingY = (desTextSize >> 2);
				} else {
					scrollPaddingY = (desTextSize >> 1);
				}
				scrollRowHeight = desTextSize + 2 * scrollPaddingY;
			} else {
				TextView test = new TextView(this.getContext());
				TextPaint tp = test.getPaint();
				fontMetrics = tp.getFontMetrics();
				float fontHeight = fontMetrics.descent - fontMetrics.top;
				lineHeight = (int) Math.ceil(fontHeight);
				if (rowCompact) {
					scrollPaddingY = (lineHeight >> 2);
				} else {
					scrollPaddingY = (lineHeight >> 1);
				}
				scrollRowHeight = lineHeight + 2 * scrollPaddingY;
			}

			// bind event listeners
			fixedHScrollView.setOnTouchListener(new HeaderTouchListener(this,
					fixedHScrollView));
			// Each horizontal scroll view gets its own listener, bound to this table and to that
			// view, which is the pair that syncHorizontalScroll takes.
			headerHScrollView.setOnTouchListener(new HeaderTouchListener(this,
					headerHScrollView));
			vScrollView.setOnTouchListener(new VerticalTouchListener(this));

		} catch (Exception e) {
			// Any exception during setup is only logged, so the view can be left with null tables
			// or default sizes.
			Log.e(TAG, "DataTable(Context, AttributeSet)"+e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * <pre>
	 * Measures the height of a character in pixel for specified text size.
	 * 
	 * @param textSize
	 *            The text size.
	 * @return The height of a character.
	 * </pre>
	 */
	private int measureTextHeight(float textSize) {
		TextPaint tp;
		// Uses a throwaway TextView set to the size in pixels and takes the descent minus the top
		// of its font metrics, rounded up, so the height spans the highest ascent to the lowest
		// descent.
		TextView test = new TextView(this.getContext());
		test.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tp = test.getPaint();
		Paint.FontMetrics fontMetrics = tp.getFontMetrics();
		float fontHeight = fontMetrics.descent - fontMetrics.top;
		return (int) Math.ceil(fontHeight);
	}

	/**
	 * Returns -1 (opaque white) unless cellTextColors has exactly dataRowCount rows and its first
	 * row has one entry per header. An index past the end of a shorter row, or an empty array, is
	 * caught and logged and also gives -1.
	 */
	private int getCellTextColor2(int row, int col) {
		 
			int color = -1;
			try{
				if (cellTextColors != null
						&& cellTextColors.length == dataRowCount
						&& cellTextColors[0].length == headerTitles.length) {
					color = cellTextColors[row][col];
				}
			}catch(Exception e){
				Log.e(TAG,"getCellTextColor(int row, int col) "+e.toString());
			}
			return color; 
	}

	/**
	 * Keeps the header and the body horizontal scroll views at the same
	 * horizontal position, following the one that was scrolled.
	 */
	static void syncHorizontalScroll(DataTable table, HorizontalScrollView view) {
		// The scrolled view is the source; only its X offset is copied, and the target keeps its
		// own Y offset.
		if (view == table.fixedHScrollView) {
			int scrollX = table.fixedHScrollView.getScrollX();
			table.headerHScrollView.scrollTo(scrollX,
					table.headerHScrollView.getScrollY());
		} else {
			int scrollX = table.headerHScrollView.getScrollX();
			table.fixedHScrollView.scrollTo(scrollX,
					table.fixedHScrollView.getScrollY());
		}
	}

	/**
	 * Refreshes one built row in place. rowData.selectedIndex names the row, and each half is
	 * touched only when its TableRow id equals that index. values fill the fixed cells and entries
	 * fill the scroll cells, both colored from rowTextColors. When updateFixed is false, the fixed
	 * half is left unchanged.
	 */
	static void updateRowData(DataTable table, TableRow fixedRow,
			TableRow scrollRow, ColumnState rowData, boolean updateFixed) {
		try {
			if (rowData != null && table.headerTitles != null) {
				int rowId = rowData.selectedIndex;
				if (updateFixed && fixedRow != null && fixedRow.getId() == rowId
						&& rowData.values != null) {
					// getChildAt returns null past the last cell, and null fails the instanceof
					// test, so surplus values are skipped.
					for (int i = 0; i < rowData.values.length; i++) {
						View child = fixedRow.getChildAt(i);
						if (child instanceof TextView) {
							TextView cell = (TextView) child;
							cell.setText(rowData.values[i]);
							cell.setTextColor(table.getRowTextColor(rowId));
						}
					}
				}
				if (scrollRow != null && scrollRow.getId() == rowId
						&& rowData.entries != null) {
					for (int i = 0; i < rowData.entries.length; i++) {
						View child = scrollRow.getChildAt(i);
						if (child instanceof TextView) {
							TextView cell = (TextView) child;
							cell.setText(rowData.entries[i]);
							cell.setTextColor(table.getRowTextColor(rowId));
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "updateRowData()" + e.toString());
		}
	}

	/**
	 * Updates the row texts, skipping the cells whose column indexes are in
	 * skippedCols.
	 */
	static void updateRowDataSkipping(DataTable table, TableRow fixedRow,
			TableRow scrollRow, ColumnState rowData, int[] skippedCols) {
		try {
			if (rowData != null && table.headerTitles != null) {
				int rowId = rowData.selectedIndex;
				if (fixedRow != null && fixedRow.getId() == rowId
						&& rowData.values != null) {
					for (int i = 0; i < rowData.values.length; i++) {
						View child = fixedRow.getChildAt(i);
						if (child instanceof TextView
								&& !containsIndex(skippedCols, i)) {
							TextView cell = (TextView) child;
							cell.setText(rowData.values[i]);
							cell.setTextColor(table.getRowTextColor(rowId));
						}
					}
				}
				if (scrollRow != null && scrollRow.getId() == rowId
						&& rowData.entries != null) {
					for (int i = 0; i < rowData.entries.length; i++) {
						View child = scrollRow.getChildAt(i);
						if (child instanceof TextView
								&& !containsIndex(skippedCols,
										table.fixedHeaderTexts.length + i)) {
							TextView cell = (TextView) child;
							cell.setText(rowData.entries[i]);
							cell.setTextColor(table.getRowTextColor(rowId));
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "updateRowData()" + e.toString());
		}
	}

	/**
	 * Looks up the CellIcons entry stored under an equal CellPosition. When the entry is sized,
	 * the text color comes from getIconHeight for selected cells and from getIconWidth for
	 * unselected ones. The background is the second icon when selected or the first icon
	 * otherwise; if that icon is null, the resource id from getHeight or getWidth is used, with -1
	 * meaning none. Returns true only when a background was set.
	 */
	final boolean applyCellStyle( TextView cell,
			CellPosition cellPos, boolean selected) {
		if (cellBackgrounds != null) {
			CellIcons icons = (CellIcons) cellBackgrounds.get(cellPos);
			if (icons != null) {
				if (icons.isSized()) {
					if (selected) {
						cell.setTextColor(icons.getIconHeight()); // selected
					} else {
						cell.setTextColor(icons.getIconWidth()); // unselected
					}
				}
				Drawable fIcon = selected ? icons.getSecondIcon() : icons
						.getFirstIcon();
				if (fIcon != null) {
					cell.setBackgroundDrawable(fIcon);
					return true;
				} else {
					if (selected) {
						int img = icons.getHeight();
						if (img != -1) {
							cell.setBackgroundResource(img);
							return true;
						}
					} else {
						int img = icons.getWidth();
						if (img != -1) {
							cell.setBackgroundResource(img);
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	private static boolean containsIndex(final int[] array, final int key) {
		boolean found = false;

		for (int i = 0; i < array.length; i++) {
			if (array[i] == key) {
				found = true;
				break; // no need to iterate all elements!
			}
		}
		return found;
	}

	static void notifyScrolled(DataTable table, int row) {
		if (table.rowClickListener != null) {
			table.rowClickListener.onScrolled(row);
		}
	}

	/**
	 * Returns -1 for rows outside the data range, which includes filler rows, and whenever
	 * rowTextColors is missing or its length differs from dataRowCount.
	 */
	final int getRowTextColor(int row) {
		int ret = -1;
		if (row >= 0 && row < dataRowCount) {
			if (rowTextColors != null
					&& rowTextColors.length == dataRowCount) {
				ret = rowTextColors[row];
			}
		}
		return ret;
	}

	/**
	 * The pitch (distance between two top sides) between two data rows.
	 */
	private int getRowPitch() {
		// Example: 40 px rows with rowSpacing 1 give a pitch of 41 when separators are shown and
		// 40 when they are not.
		return showRowSeparator ? (scrollRowHeight + rowSpacing) : scrollRowHeight;
	}

	/**
	 * Returns { visible row count, first visible row, last visible row } for
	 * the given vertical scroll offset.
	 */
	final int[] computeVisibleRange(int scrollY) {
		// Example: measured height 500, header pitch 41, row pitch 41, scrollY 100. Then firstRow
		// is 2, and 459 / 41 gives 11 full rows with 8 px over, so the count becomes 12 and the
		// last row is 13, clamped to rowCount - 1.
		int[] range = new int[3];
		if (vScrollView != null) {
			int screenHeight = getMeasuredHeight();
			int rowPitch = getRowPitch();
			int unfoldRowPitch = getFixedRowPitch();
			int firstRow = scrollY / rowPitch;
			int rowsVisible = (screenHeight - unfoldRowPitch) / rowPitch;
			// add possible header and tail(if exists) part.
			if ((screenHeight - unfoldRowPitch) % rowPitch != 0
					|| scrollY % rowPitch != 0) {
				rowsVisible++;
			}
			int lastRow = (firstRow + rowsVisible) - 1;
			// The last row is clamped into the built rows; firstRow is not clamped.
			if (lastRow > rowCount - 1) {
				lastRow = rowCount - 1;
			} else if (lastRow < 0) {
				lastRow = 0;
			}
			range[0] = rowsVisible;
			range[1] = firstRow;
			range[2] = lastRow;
		}
		return range;
	}

	/**
	 * The pitch of the header row.
	 */
	private int getFixedRowPitch() {
		// The header pitch always includes rowSpacing, whether or not separators are shown.
		return fixedRowHeight + rowSpacing;
	}

	private int getRowBgColor(int rowId) {
		// Stripes alternate by row id, so they follow the row index and not the on-screen
		// position.
		return (rowId % 2 == 0) ? oddRowBgColor : evenRowBgColor;
	}

	private void adjustColumnWidths() {
		// read the total widths and screen width.
		if(getLayoutParams().width == LayoutParams.FILL_PARENT) {
			if (headerTitles == null) {
				throw new IllegalArgumentException(
						"header titles has not been indicated");
			}
			if (colWidths == null) {
				// Missing widths start at zero, so in FILL_PARENT mode the whole width is shared
				// equally among the columns.
				colWidths = new int[headerTitles.length];
			}
			int totalWidth = 0;
			for (int i = 0; i < colWidths.length; i++) {
				totalWidth += colWidths[i];
			}
			totalWidth += 2 + columnSpacing * headerTitles.length;
			int excessWidth = getMeasuredWidth() - totalWidth; // the excess
																// width.
			int addTimes = 0;

			// Example: width 480, three 100 px columns and spacing 1 give a total of 305 and an
			// excess of 175. That is 58 px per column with a remainder of 1 for the first column,
			// giving 159, 158, 158. Because the array is widened in place, a later call at the
			// same width finds no excess.
			if (excessWidth > 0) {
				if (excessWidth % headerTitles.length != 0) {
					addTimes = excessWidth % headerTitles.length;

				}
				int addWidth = excessWidth / headerTitles.length;
				for (int i = 0; i < colWidths.length; i++) {
					colWidths[i] = colWidths[i] + addWidth;
					if (addTimes > 0) {
						colWidths[i] = colWidths[i] + 1;
						addTimes--;
					}
				}
			}
		}
	}

	private void splitColumns() {
		if (headerTitles == null) {
			throw new IllegalArgumentException(
					"header titles has not been indicated");
		}
		final int fixNum;
		final int scrollNum;
		// With no base indexes, every column goes to the scroll table and the fixed arrays are
		// empty.
		if (baseColIndexes != null && baseColIndexes.length != 0) {
			fixNum = baseColIndexes.length;
			scrollNum = headerTitles.length - fixNum;
		} else {
			fixNum = 0;
			scrollNum = headerTitles.length;
		}

		fixedColWidths = new int[fixNum];
		scrollColWidths = new int[scrollNum];
		fixedHeaderTexts = new CharSequence[fixNum];
		scrollHeaderTexts = new CharSequence[scrollNum];
		if (cellTexts != null) {
			// Array.newInstance with a dims array creates a rectangular array of [rows][count]
			// CharSequence entries.
			int[] dims = { cellTexts.length, fixNum };
			fixedCellTexts = (CharSequence[][]) Array.newInstance(
					CharSequence.class, dims);
			dims = new int[] { cellTexts.length, scrollNum };
			scrollCellTexts = (CharSequence[][]) Array.newInstance(
					CharSequence.class, dims);
		} else {
			fixedCellTexts = null;
			scrollCellTexts = null;
		}
		int fIndex = 0;
		int sIndex = 0;

		// Example: five headers with base {2, 0}: the fixed half gets columns 0 and 2 in header
		// order, and the scroll half gets 1, 3 and 4. colWidths and every cellTexts row must cover
		// all header columns.
		for (int cIdx = 0; cIdx < headerTitles.length; cIdx++) {
			boolean isBase = false;

			if (baseColIndexes != null) {
				for (int idx = 0; idx < baseColIndexes.length; idx++) {
					if (cIdx == baseColIndexes[idx]) {
						isBase = true;
						break;
					}
				}

			}

			if (isBase) {
				fixedColWidths[fIndex] = colWidths[cIdx];
				fixedHeaderTexts[fIndex] = headerTitles[cIdx];
				if (fixedCellTexts != null) {
					for (int row = 0; row < fixedCellTexts.length; row++) {
						fixedCellTexts[row][fIndex] = cellTexts[row][cIdx];
					}
				}
				fIndex++;
			} else {
				scrollColWidths[sIndex] = colWidths[cIdx];
				scrollHeaderTexts[sIndex] = headerTitles[cIdx];
				if (scrollCellTexts != null) {
					for (int row = 0; row < scrollCellTexts.length; row++) {
						scrollCellTexts[row][sIndex] = cellTexts[row][cIdx];
					}
				}
				sIndex++;
			}
		}
	}

	final void buildHeaderFixedTable() {
		// Clears the previous header row so that repeated builds do not stack rows.
		headerFixedTable.removeAllViews();
		if (fixedHeaderTexts != null && fixedHeaderTexts.length > 0) {
			// Header cells carry columnSpacing as a right margin, plus rowSpacing below them when
			// separators are shown.
			TableRow.LayoutParams params = new TableRow.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

			if (showRowSeparator) {
				params.setMargins(0, 0, columnSpacing, rowSpacing);
			} else {
				params.setMargins(0, 0, columnSpacing, 0);
			}
			TableRow row = new TableRow(this.getContext());

			// add cells
			for (int i = 0; i < fixedHeaderTexts.length; i++) {
				CharSequence text = fixedHeaderTexts[i];
				TextView cell = new TextView(this.getContext());
				cell.setText(text);
				cell.setTextColor(headerTextColor);
				cell.setWidth(fixedColWidths[i]);
				cell.setPadding(0, headerPaddingY, 0, headerPaddingY);
				if (headerTextSize > 0) {
					cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
				}
				cell.setHeight(fixedRowHeight);
				cell.setGravity(firstTableGravity);
				cell.setBackgroundResource(headerBackground);
				row.addView(cell, params);
			}

			headerFixedTable.addView(row);
		}

	}

	final void buildHeaderScrollTable() {
		// Mirrors buildHeaderFixedTable, except that cells use WRAP_CONTENT width and
		// secondTableGravity.
		this.headerScrollTable.removeAllViews();
		if (this.scrollHeaderTexts != null && this.scrollHeaderTexts.length > 0) {
			TableRow.LayoutParams params = new TableRow.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (this.showRowSeparator) {
				params.setMargins(0, 0, this.columnSpacing, this.rowSpacing);
			} else {
				params.setMargins(0, 0, this.columnSpacing, 0);
			}

			TableRow row = new TableRow(getContext());

			// add cells
			for (int i = 0; i < this.scrollHeaderTexts.length; i++) {
				CharSequence text = this.scrollHeaderTexts[i];
				TextView cell = new TextView(getContext());
				cell.setWidth(this.scrollColWidths[i]);
				cell.setText(text);
				cell.setTextColor(this.headerTextColor);
				cell.setPadding(0, this.headerPaddingY, 0, this.headerPaddingY);
				if (this.headerTextSize > 0) {
					cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.headerTextSize);
				}
				cell.setHeight(this.fixedRowHeight);
				cell.setBackgroundResource(this.headerBackground);
				cell.setGravity(this.secondTableGravity);
				row.addView(cell, params);
			}

			this.headerScrollTable.addView(row);
		}
	}

	/**
	 * Builds rowCount rows: the data rows first, then filler rows whose cells hold a single space.
	 * It reads the arrays made by splitColumns, so it must run after that method.
	 */
	final void buildFixedTable() {
		fixedTable.removeAllViews();
		if (fixedHeaderTexts != null && fixedColWidths != null) {
			int cellHeight;
			TableRow.LayoutParams params = new TableRow.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (showRowSeparator) {
				params.setMargins(0, 0, 0, rowSpacing);
			} else {
				params.setMargins(0, 0, 0, 0);
			}
			cellHeight = scrollRowHeight;
			// add rows
			for (int r = 0; r < rowCount; r++) {
				TableRow row = new TableRow(getContext());
				// The row id is the row index; selectRow, resetSelectedRowColors and the update
				// helpers find rows by it.
				row.setId(r);
				// Auto-selection needs at least one data row; it sets selectedRow directly, so a
				// selection exists without selectRow ever having been called.
				if (r == 0 && autoSelectFirstRow && fixedCellTexts != null
						&& fixedCellTexts.length > 0) {
					selectedRow = 0;
					row.setBackgroundColor(selectedRowBgColor);
				} else {
					row.setBackgroundColor(getRowBgColor(row.getId()));
				}
				// Only data rows get a row touch listener, so filler rows do not react to touches.
				if (fixedCellTexts != null && r < fixedCellTexts.length) {
					row.setOnTouchListener(new RowTouchListener(this));
				}

				// add cells
				for (int c = 0; c < fixedHeaderTexts.length; c++) {
					TextView cell = new TextView(getContext());
					cell.setHeight(cellHeight);
					cell.setSingleLine(true);
					cell.setEllipsize(TextUtils.TruncateAt.END);
					// Body cells have no horizontal margin, so adding columnSpacing keeps each
					// column as wide as its header cell plus that cell's right margin.
					cell.setWidth(fixedColWidths[c] + columnSpacing);
					cell.setPadding(0, scrollPaddingY, 0, scrollPaddingY);
					if (dataTextSize > 0) {
						cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, dataTextSize);
					}
					cell.setGravity(firstTableGravity);

					if (fixedCellTexts != null && r < fixedCellTexts.length
							&& c < fixedCellTexts[r].length) {
						// Positions use display order: fixed column c is position column c. This
						// matches header order only when baseColIndexes names the leading columns.
						CellPosition cellPos = new CellPosition(r, c);
						if (clickableCells != null
								&& clickableCells.contains(cellPos)) {
							cell.setOnClickListener(new CellClickListener(this,
									cell, cellPos));
							cell.setOnTouchListener(new CellTouchListener(this,
									cell, cellPos, r));
						}
						if (useCellTextColors) {
							cell.setTextColor(getCellTextColor2(r, c));
						} else {
							cell.setTextColor(getRowTextColor(r));
						}
						// background
						if (cellBackgrounds != null
								&& cellBackgrounds.containsKey(cellPos)) {
							// Row 0 is styled as selected while auto-selection is on, matching its
							// selected background.
							if (cellPos.row == 0 && autoSelectFirstRow) {
								applyCellStyle(cell, cellPos, true);
							} else {
								applyCellStyle(cell, cellPos, false);
							}
						}
						cell.setText(fixedCellTexts[r][c]);
					} else {
						cell.setText(" ");
					}
					row.addView(cell, new TableRow.LayoutParams(
							LayoutParams.WRAP_CONTENT, cellHeight));
				}
				fixedTable.addView(row, params);
			}
		}
	}

	/**
	 * Builds the scroll half the same way as buildFixedTable. It uses secondTableGravity, separate
	 * listener classes, scrollRowTextColors for row colors, and display-order positions offset by
	 * the fixed-column count.
	 */
	final void buildScrollTable() {
		scrollTable.removeAllViews();
		if (scrollHeaderTexts != null && scrollColWidths != null) {
			int cellHeight;
			TableRow.LayoutParams params = new TableRow.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (showRowSeparator) {
				params.setMargins(0, 0, 0, rowSpacing);
			} else {
				params.setMargins(0, 0, 0, 0);
			}
			cellHeight = scrollRowHeight;
			// add rows
			for (int row = 0; row < rowCount; row++) {
				TableRow tr = new TableRow(getContext());
				tr.setId(row);
				if (row == 0 && autoSelectFirstRow && scrollCellTexts != null
						&& scrollCellTexts.length > 0) {
					selectedRow = 0;
					tr.setBackgroundColor(selectedRowBgColor);
				} else {
					tr.setBackgroundColor(getRowBgColor(tr.getId()));
				}
				if (scrollCellTexts != null && row < scrollCellTexts.length) {
					tr.setOnTouchListener(new RowTouchListener(this));
				}

				// add cells
				for (int col = 0; col < scrollHeaderTexts.length; col++) {
					TextView cell = new TextView(getContext());
					cell.setHeight(cellHeight);
					cell.setSingleLine(true);
					cell.setEllipsize(TextUtils.TruncateAt.END);
					cell.setWidth(scrollColWidths[col] + columnSpacing);
					cell.setPadding(0, scrollPaddingY, 0, scrollPaddingY);
					if (dataTextSize > 0) {
						cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, dataTextSize);
					}
					cell.setGravity(secondTableGravity);

					boolean hasdata = false;
					if (scrollCellTexts != null && row < scrollCellTexts.length
							&& col < scrollCellTexts[row].length) {
						hasdata = true;

						// Example: with 2 fixed columns, scroll column 0 is position column 2 for
						// clickableCells and cellBackgrounds.
						int realCol = fixedHeaderTexts.length + col;
						CellPosition cellPos = new CellPosition(row, realCol);
						if (clickableCells != null
								&& clickableCells.contains(cellPos)) {
							cell.setOnClickListener(new CellTapListener(this,
									cell, cellPos));
							cell.setOnTouchListener(new CellPressListener(this,
									cell, cellPos, row));
						}

						int textColor = -1;
						if (useCellTextColors) {
							int colCount = (fixedHeaderTexts != null) ? fixedHeaderTexts.length
									: 0;
							textColor = getCellTextColor2(row,
									(colCount == 0) ? col
											: col + colCount - 1);
						} else {
							// Row colors here come from scrollRowTextColors, not rowTextColors,
							// under the same length check.
							if (row >= 0 && row < dataRowCount) {
								if (scrollRowTextColors != null
										&& scrollRowTextColors.length == dataRowCount) {
									textColor = scrollRowTextColors[row];
								}
							}
						}
						cell.setTextColor(textColor);
						// background
						if (cellBackgrounds != null
								&& cellBackgrounds.containsKey(cellPos)) {
							if (cellPos.row == 0 && autoSelectFirstRow) {
								applyCellStyle(cell, cellPos, true);
							} else {
								applyCellStyle(cell, cellPos, false);
							}
						}
						cell.setText(scrollCellTexts[row][col]);
					}
					if (!hasdata) {
						cell.setText(" ");
					}
					tr.addView(cell, new TableRow.LayoutParams(
							LayoutParams.WRAP_CONTENT, cellHeight));
				}
				scrollTable.addView(tr, params);
			}
		}
	}

	/**
	 * Restores the stripe color and the unselected cell styles of the row currently named by
	 * selectedRow, without changing selectedRow; callers update that field afterwards.
	 */
	private void resetSelectedRowColors() {
		if (selectedRow >= 0) {
			// fixed table
			View fixedRow = fixedTable.findViewById(selectedRow);
			if (fixedRow != null && fixedRow instanceof TableRow) {
				TableRow fRow = (TableRow) fixedRow;
				fRow.setBackgroundColor(getRowBgColor(selectedRow));
				for (int i = 0; i < fRow.getChildCount(); i++) {
					CellPosition cellPos = new CellPosition(selectedRow, i);
					applyCellStyle(((TextView) fRow.getChildAt(i)), cellPos,
							false);
				}
			}
			// scroll table
			View scrollRow = scrollTable.findViewById(selectedRow);
			if (scrollRow != null && scrollRow instanceof TableRow) {
				TableRow sRow = (TableRow) scrollRow;
				sRow.setBackgroundColor(getRowBgColor(selectedRow));
				for (int i = 0; i < sRow.getChildCount(); i++) {
					CellPosition cellPos = new CellPosition(selectedRow, i
							+ fixedHeaderTexts.length);
					applyCellStyle(((TextView) sRow.getChildAt(i)), cellPos,
							false);
				}
			}
		}
	}

	/*
	 * ********************************** Public APIs
	 * ***********************************
	 */

	public final void hideRowSeparator() {
		// Rows already built keep their margins; only later builds and pitch calculations use the
		// new value.
		this.showRowSeparator = false;
	}

	public final void setHeaderBackground(int headerBackground) {
		this.headerBackground = headerBackground;
	}

	public final void setCallback(ScrollCallback callback) {
		this.callback = callback;
	}

	public final void setRowClickListener(OnPositionChangedListener rowClickListener) {
		this.rowClickListener = rowClickListener;
	}

	public final void setCellBackgrounds(Map cellBackgrounds) {
		this.cellBackgrounds = cellBackgrounds;
	}

	/** false makes the next layout build the table again. */
	public final void setLoaded(boolean loaded) {
		this.laidOut = loaded;
	}

	/**
	 * <pre>
	 * Init UI. 
	 * If you reset the information of header titles, column widths, cell
	 * texts, row text colors and header text style, you may call this method
	 * to apply your modification. 
	 * </pre>
	 * 
	 * @param async
	 *            True for async. The updating data of the UI changes won't show
	 *            instantly by setting async to true.
	 */
	public final void initUI2(boolean async) {
		Log.d(TAG, "initUI(" + async + ")"
				+ 	"!! Width:"+this.getMeasuredWidth()+
				" Height:"+this.getMeasuredHeight()			
		);
		try{
			// The selection is cleared. Without cell texts only filler rows can be built.
			if (cellTexts != null) {
				selectedRow = -1;
				dataRowCount = cellTexts.length;
			} else {
				// reset
				selectedRow = -1;
				dataRowCount = 0;
			}
				// With a FILL_PARENT height, filler rows fill the rest of the view. Example: 500
				// px high with a pitch of 41 for header and rows; 5 data rows need 246 px, and the
				// remaining 254 px hold 6 rows with 8 px over, rounded up to 7, so rowCount
				// becomes 12.
				if (this.getLayoutParams().height == LayoutParams.FILL_PARENT) {
					int rowPitch = getRowPitch();
					int unfoldRowPitch = getFixedRowPitch();
					int requiredHeight = dataRowCount * rowPitch
							+ unfoldRowPitch;
					int excessHeight = getMeasuredHeight() - requiredHeight; // the
																				// excess
																				// height
					if (excessHeight > 0) {
						int addRows = excessHeight / rowPitch;
						if (excessHeight % rowPitch != 0) {
							addRows++; // to include extra header or tail part
						}
						this.rowCount = dataRowCount + addRows;
					} else {
						this.rowCount = dataRowCount;
					}
				} else {
					this.rowCount = dataRowCount;
				}
			
		
			// Order matters: widths are stretched before splitColumns copies them into the halves,
			// and every builder reads the arrays that splitColumns creates.
			adjustColumnWidths();
			splitColumns();
			if (async) {
				// let the handler build the header and body tables
				handler.sendEmptyMessage(1);
				handler.sendEmptyMessage(2);
				handler.sendEmptyMessage(3);
				handler.sendEmptyMessage(4);
			} else {
				// The synchronous path builds the headers first and then the fixed and scroll
				// bodies; each builder clears its table before adding rows.
				buildHeaderFixedTable();
				buildHeaderScrollTable();
				buildFixedTable();
				buildScrollTable();
			}	
		}catch(Exception e){
			Log.e(TAG,"initUI() "+e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Titles, widths, texts and base indexes are read only by initUI2, so changes appear after the
	 * next initUI2, or after the next layout following setLoaded(false).
	 */
	public final void setColWidths(int[] colWidths) {
		this.colWidths = colWidths;
	}

	public final void setHeaderTitles(CharSequence[] headerTitles) {
		this.headerTitles = headerTitles;
	}

	public final void setCellTexts(CharSequence[][] cellTexts) {
		this.cellTexts = cellTexts;
	}

	public final void enableAutoSelectFirstRow() {
		this.autoSelectFirstRow = true;
	}

	public final void setHeaderTextColor(int headerTextColor) {
		this.headerTextColor = headerTextColor;
	}

	public final void setBaseColIndexes(int[] baseColIndexes) {
		this.baseColIndexes = baseColIndexes;
	}

	public final void disableRowCompact() {
		this.rowCompact = false;
	}

	public final void setOddRowBgColor(int oddRowBgColor) {
		this.oddRowBgColor = oddRowBgColor;
	}

	/**
	 * Used only when the array has exactly one entry per data row.
	 */
	public final void setRowTextColors(int[] rowTextColors) {
		this.rowTextColors = rowTextColors;
	}
	
	public final void setFirstTableGravityLeft() {
		this.firstTableGravity = Gravity.LEFT;
	}

	public final void setEvenRowBgColor(int evenRowBgColor) {
		this.evenRowBgColor = evenRowBgColor;
	}

	public final void setScrollRowTextColors(int[] scrollRowTextColors) {
		this.scrollRowTextColors = scrollRowTextColors;
	}
	
	public final void setSecondTableGravityCenter() {
		this.secondTableGravity = Gravity.CENTER;
	}

	/**
	 * <pre>
	 * Set selected list position.
	 * 
	 * @param row
	 *            Range is from 0 to dataRowCount-1. -1 can deselect the
	 *            selected row.
	 * </pre>
	 */
	public final void selectRow(int row) {
		// Rows outside -1 to dataRowCount - 1, which includes filler rows, are ignored.
		if (row >= -1 && row <= dataRowCount - 1) {
			if (row == selectedRow)
				return;
			int oldSelectedRow = selectedRow;
			if (row == -1) {
				resetSelectedRowColors();
				selectedRow = -1;
			} else {
				// Both halves must exist as TableRows; otherwise nothing changes, not even
				// selectedRow.
				View fixedRow = fixedTable.findViewById(row);
				View scrollRow = scrollTable.findViewById(row);
				if (fixedRow != null && fixedRow instanceof TableRow
						&& scrollRow != null && scrollRow instanceof TableRow) {
					TableRow fRow = (TableRow) fixedRow;
					fRow.setBackgroundColor(selectedRowBgColor);
					for (int i = 0; i < fRow.getChildCount(); i++) {
						CellPosition cellPos = new CellPosition(row, i);
						applyCellStyle(((TextView) fRow.getChildAt(i)),
								cellPos, true);
					}
					TableRow sRow = (TableRow) scrollRow;
					sRow.setBackgroundColor(selectedRowBgColor);
					for (int i = 0; i < sRow.getChildCount(); i++) {
						CellPosition cellPos = new CellPosition(row, i
								+ fixedHeaderTexts.length);
						applyCellStyle(((TextView) sRow.getChildAt(i)),
								cellPos, true);
					}

					// reset old row
					resetSelectedRowColors();
					// selectedRow is assigned only after the reset, because resetSelectedRowColors
					// restyles the row that selectedRow still names; swapping the two steps would
					// clear the new highlight.
					selectedRow = row;
				} else {
					// Don't change selected row.
				}
			}
		}
	}

	public final int getSelectedRow() {
		return selectedRow;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Builds only on the first layout, or after setLoaded(false), and then asynchronously; by
		// this point the measured size is known, which adjustColumnWidths and the filler-row count
		// both read.
		if(!laidOut) {
			this.initUI2(true);
			computeVisibleRange(0);
			if(layoutListener != null) {
				TableMarker counter = layoutListener;
			}
			laidOut = true; 
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		 
	}
	
}
