/*
 * Draws a candlestick chart of a stock's price entries above a volume histogram, with 5-, 10- and
 * 20-period moving-average lines, price and volume axis labels, start and end dates, buy and sell
 * arrows, and a detail box for a selected bar. Nearly all state lives in fields of the owning
 * KLineActivity. The touch and key handlers and the zoom and pan helpers change bar width, start
 * index and selection there and then call postInvalidate. onDraw reads those fields back to lay
 * out and paint the visible window on an offscreen bitmap, which is copied to the screen in one
 * call. When a refresh period is configured, a background thread started by the constructor sends
 * a new data request at that interval while auto-refresh stays on.
 */
package com.fennoto.common.market;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.market.data.PriceRange;
import com.fennoto.common.market.feed.MarketConfig;

import dalvik.system.VMRuntime;

/**
 * The view keeps almost no state of its own: scale, scroll position, selection, price arrays and
 * the shared infoPaint are all fields on activity, so any change there appears on the next onDraw.
 * run() executes on the refresh thread that the constructor may start.
 */
final class KLineChartView extends View implements Runnable {
	final KLineActivity activity;
	/**
	 * Line colours for the moving averages; index 0, 1 and 2 serve the 5-, 10- and 20-period
	 * averages in both onDraw and drawMaLegend.
	 */
	private final int[] smaColors = { Color.YELLOW, 0xFFFF01FF,
			Color.GREEN };
	/**
	 * Reused across frames; onDraw points it at a freshly created bitmap before any drawing.
	 */
	private Canvas bufferCanvas = null;
	private Context context = null;

	/**
	 * stockData must already hold a non-empty name, because its first character is read here.
	 * Construction also gives the activity a DelayedRefreshHandler for this view and starts data
	 * loading.
	 */
	public KLineChartView(KLineActivity activity, Context context) {
		super(context);
		this.activity = activity;
		this.context = context;

		activity.initScreenSize();

		this.setFocusable(true);

		// A and B codes are not focusable unless the Chinese market data is enabled
		if (!MarketConfig.isChinaIp
				&& ('A' == this.activity.stockData.name.charAt(0) || 'B' == this.activity.stockData.name
						.charAt(0))) {
			this.setFocusable(false);
		}
		this.setLongClickable(true);
		this.bufferCanvas = new Canvas();
		activity.refreshHandler = new DelayedRefreshHandler(this);
		// With numberMode 1, the data is requested once through the controller, which is first
		// given this activity. Otherwise polling runs on a separate thread, and only when
		// refreshSecondsM is positive, so a zero or negative period means no automatic refresh.
		if (MarketConfig.numberMode == 1) {
			activity.controller.activity = activity;
			activity.controller.requestStock(activity.stockData.name, 1, 1);
		} else {
			if (MarketConfig.refreshSecondsM > 0) {
				new Thread(this).start();
			}
		}

	}

	/**
	 * Widens each bar by one pixel, capped at 50, and recomputes how many bars fit; chartWidth 405
	 * and barWidth 10 give visibleCount (405 - 5) / 10 = 40. visibleCountWithMargin leaves room
	 * for rightMargin. maxStartIndex is totalCount minus that count, clamped into 0..totalCount-1,
	 * so scrolling cannot push the last bar into the margin. startIndex is not clamped here;
	 * onDraw clamps it to maxStartIndex before painting.
	 */
	private void zoomIn() {
		this.activity.barWidth = this.activity.barWidth + 1f;
		this.activity.barWidth = this.activity.barWidth > 50 ? 50f
				: this.activity.barWidth;
		this.activity.visibleCount = (int) ((this.activity.chartWidth - 5) / this.activity.barWidth);
		this.activity.visibleCountWithMargin = (int) ((this.activity.chartWidth - 5 - this.activity.rightMargin) / this.activity.barWidth);
		this.activity.maxStartIndex = this.activity.totalCount
				- this.activity.visibleCountWithMargin;
		this.activity.maxStartIndex = this.activity.maxStartIndex >= this.activity.totalCount ? this.activity.totalCount - 1
				: this.activity.maxStartIndex;
		this.activity.maxStartIndex = this.activity.maxStartIndex > 0 ? this.activity.maxStartIndex
				: 0;

		// The body gets four fifths of each slot and the rest is the gap; barWidth 10 gives
		// bodyGap 2 and bodyWidth 8.
		this.activity.bodyGap = this.activity.barWidth / 5;
		this.activity.bodyWidth = this.activity.barWidth
				- this.activity.bodyGap;
		postInvalidate();
	}

	/**
	 * Mirrors zoomIn, but narrows bars by one pixel with a floor of 3. Narrower bars raise
	 * visibleCountWithMargin, so maxStartIndex can fall below the current startIndex, which is
	 * pulled back to it here.
	 */
	private void zoomOut() {
		this.activity.barWidth = this.activity.barWidth - 1f;
		this.activity.barWidth = this.activity.barWidth < 3f ? 3f
				: this.activity.barWidth;
		this.activity.visibleCount = (int) ((this.activity.chartWidth - 5) / this.activity.barWidth);
		this.activity.visibleCountWithMargin = (int) ((this.activity.chartWidth - 5 - this.activity.rightMargin) / this.activity.barWidth);

		this.activity.maxStartIndex = this.activity.totalCount
				- this.activity.visibleCountWithMargin;
		this.activity.maxStartIndex = this.activity.maxStartIndex >= this.activity.totalCount ? this.activity.totalCount - 1
				: this.activity.maxStartIndex;
		this.activity.maxStartIndex = this.activity.maxStartIndex > 0 ? this.activity.maxStartIndex
				: 0;

		this.activity.startIndex = this.activity.startIndex > this.activity.maxStartIndex ? this.activity.maxStartIndex
				: this.activity.startIndex;

		this.activity.bodyGap = this.activity.barWidth / 5;
		this.activity.bodyWidth = this.activity.barWidth
				- this.activity.bodyGap;
		postInvalidate();
	}

	/**
	 * Maps a touch x coordinate to a visible bar slot by dividing its distance from chartLeft by
	 * barWidth; with chartLeft 40 and barWidth 8, x = 100 gives slot 7. The slot is then clamped
	 * into the range of xPositions. Nothing changes while the activity is locked.
	 */
	private void selectAt(int x) {
		if (this.activity.isLocked) {
			return;
		}

		if (x > this.activity.chartLeft) {
			int index = (int) ((x - this.activity.chartLeft) / this.activity.barWidth);
			// When a selection already exists, a tap past the last drawn bar selects the last bar
			// but switches the selection off, so the crosshair and info box disappear. A tap with
			// no selection always switches it on.
			if (this.activity.hasSelection) {
				if (index > this.activity.xPositions.length - 1) {
					this.activity.selectedIndex = this.activity.xPositions.length - 1;
					this.activity.hasSelection = false;
				} else {
					this.activity.selectedIndex = index;
				}
			} else {
				this.activity.hasSelection = true;
				this.activity.selectedIndex = index;
			}
			this.activity.selectedIndex = this.activity.selectedIndex > this.activity.xPositions.length - 1 ? this.activity.xPositions.length - 1
					: this.activity.selectedIndex;
			this.activity.selectedIndex = this.activity.selectedIndex < 0 ? 0
					: this.activity.selectedIndex;
		} else {
			// A touch on or left of the price axis clears the selection and resets it to slot 0.
			this.activity.selectedIndex = 0;
			this.activity.hasSelection = false;
		}
		postInvalidate();
	}

	/**
	 * Paints a translucent box of values for the bar at startIndex + selectedIndex. Row labels
	 * come from the kline_notes string array. Entry 0 only sets the width of the label column, and
	 * the date is written in row 0; entries 1 onward label rows 1 and down. Values sit in a second
	 * column starting at left1: rows 1-4 hold open, high, low and close, rows 5 and 6 volume and
	 * amount, rows 7 and 8 the change and percent change against the previous close, and row 9 the
	 * high-low range as a percentage of that close.
	 */
	private void drawInfoBox(Canvas canvas) {
		CharSequence[] note = activity.resources.getTextArray(MarketConfig.getResourceId(
				activity.resources, "kline_notes", "array"));

		int widthMax = (int) activity.infoPaint.measureText(note[0].toString());

		int textWidth = widthMax + (this.activity.textPadding << 3) + 4;
		int boxWidth = textWidth;
		// One row per label plus 4 pixels; ten labels with lineHeight 20 give a box 204 pixels
		// high.
		int boxHeight = note.length * this.activity.lineHeight + 4;
		int left;
		// The box goes on the side away from the selection. A bar in the left half of the visible
		// slots puts the box against the right edge, and any other bar puts it at x = 1, so it
		// does not cover the crosshair.
		if (this.activity.selectedIndex < this.activity.visibleCount >> 1) {
			left = this.activity.viewWidth - boxWidth - 1;
		} else {
			left = 1;
		}
		int boxTop = this.activity.chartTop;

		int top = boxTop + this.activity.lineHeight;

		int upColor = MarketConfig.getColorByType(activity.resources, MarketConfig.sortMode,
				0);
		int downColor = MarketConfig.getColorByType(activity.resources,
				MarketConfig.sortMode, 1);

		int left2 = left + 2;
		int left1 = left2 + widthMax;
		left1 += this.activity.textPadding;

		this.activity.infoPaint.setStyle(Paint.Style.FILL);
		this.activity.infoPaint.setColor(Color.BLACK);
		// Black at alpha 180 leaves the chart faintly visible under the box. Alpha goes back to
		// 255 before the outline because infoPaint is shared by every other drawing step.
		this.activity.infoPaint.setAlpha(180);
		canvas.drawRect(left + 1, boxTop + 1, left + boxWidth, boxTop + boxHeight,
				this.activity.infoPaint);

		this.activity.infoPaint.setAlpha(255);
		this.activity.infoPaint.setStyle(Paint.Style.STROKE);
		this.activity.infoPaint.setColor(0xFFC20003);
		canvas.drawRect(left, boxTop, left + boxWidth, boxTop + boxHeight,
				this.activity.infoPaint);

		int localStartIndex = this.activity.startIndex;
		// Converts the visible slot into an index into stockData.entries.
		int selectedIndexUp = this.activity.selectedIndex + localStartIndex;

		this.activity.infoPaint.setColor(Color.WHITE);
		PriceRange[] selectedArray = new PriceRange[2];
		PriceRange today = selectedArray[1] = (PriceRange) this.activity.stockData.entries.elementAt(selectedIndexUp);
		// When an earlier entry exists, each price is coloured downColor if the previous close is
		// above it and upColor otherwise. The very first entry has no reference close, so its
		// prices stay white and the three change rows are written as empty strings.
		if (selectedIndexUp > 0) {
			PriceRange yesterday = selectedArray[0] = (PriceRange) this.activity.stockData.entries.elementAt(selectedIndexUp - 1);
			double close2 = yesterday.close;
			this.activity.infoPaint.setColor((close2 > today.open) ? downColor
					: upColor);
			canvas.drawText(
					StringUtil.truncateToNumber(
							NumberUtils.formatDecimal(
									today.open,
									this.activity.decimalDigits), 7),
					left1,
					1 + top + this.activity.lineHeight,
					this.activity.infoPaint);

			this.activity.infoPaint.setColor((close2 > today.high) ? downColor
					: upColor);

			canvas.drawText(
					StringUtil.truncateToNumber(
							NumberUtils.formatDecimal(
									today.high,
									this.activity.decimalDigits), 7),
					left1,
					1 + top
							+ (this.activity.lineHeight << 1),
					this.activity.infoPaint);

			this.activity.infoPaint.setColor((close2 > today.low) ? downColor
					: upColor);

			canvas.drawText(
					StringUtil.truncateToNumber(
							NumberUtils.formatDecimal(
									today.low,
									this.activity.decimalDigits), 7),
					left1,
					1 + top
							+ (this.activity.lineHeight * 3),
					this.activity.infoPaint);

			this.activity.infoPaint.setColor((close2 > today.close) ? downColor
					: upColor);
			canvas.drawText(
					StringUtil.truncateToNumber(
							NumberUtils.formatDecimal(
									today.close,
									this.activity.decimalDigits), 7),
					left1,
					1 + top
							+ (this.activity.lineHeight << 2),
					this.activity.infoPaint);

			canvas.drawText(StringUtil.truncateToNumber(
					NumberUtils.formatSignedDifference(today.close, close2,
							this.activity.decimalDigits), 8), left1, 1 + top
					+ this.activity.lineHeight * 7, this.activity.infoPaint);

			// Fractional change against the previous close; a close of 21 after 20 gives 0.05,
			// shown as "+5.00%". A previous close of 0 makes this double division infinite or NaN.
			double value = (today.close - close2) / close2;
			canvas.drawText(
					StringUtil.truncateToNumber(
							value >= 0 ? "+"
									+ NumberUtils.formatDecimal(value * 100, 2)
									+ "%" : NumberUtils.formatDecimal(
									value * 100, 2) + "%", 8),
					left1,
					1 + top
							+ (this.activity.lineHeight * 8),
					this.activity.infoPaint);

			this.activity.infoPaint.setColor(Color.WHITE);
			// Day range as (high - low) / previous close * 100; for example, (22 - 20) / 20 * 100
			// = 10, formatted with decimalDigits and a "%" sign.
			canvas.drawText(
					StringUtil.truncateToNumber(NumberUtils.formatDecimal(
							(today.high - today.low) / close2 * 100,
							this.activity.decimalDigits) + "%", 8), left1, 1
							+ top
							+ (this.activity.lineHeight * 9),
					this.activity.infoPaint);
		} else {
			canvas.drawText(
					StringUtil.truncateToNumber(
							NumberUtils.formatDecimal(
									today.open,
									this.activity.decimalDigits), 7),
					left1,
					1 + top + this.activity.lineHeight,
					this.activity.infoPaint);

			canvas.drawText(
					StringUtil.truncateToNumber(
							NumberUtils.formatDecimal(
									today.high,
									this.activity.decimalDigits), 7),
					left1,
					1 + top
							+ (this.activity.lineHeight << 1),
					this.activity.infoPaint);
			canvas.drawText(
					StringUtil.truncateToNumber(
							NumberUtils.formatDecimal(
									today.low,
									this.activity.decimalDigits), 7),
					left1,
					1 + top
							+ (this.activity.lineHeight * 3),
					this.activity.infoPaint);

			canvas.drawText(
					StringUtil.truncateToNumber(
							NumberUtils.formatDecimal(
									today.close,
									this.activity.decimalDigits), 7),
					left1,
					1 + top
							+ (this.activity.lineHeight << 2),
					this.activity.infoPaint);

			canvas.drawText("",
					left1,
					1 + top
							+ this.activity.lineHeight * 7,
					this.activity.infoPaint);
			canvas.drawText("",
					left1,
					1 + top
							+ this.activity.lineHeight * 8,
					this.activity.infoPaint);
			canvas.drawText("",
					left1,
					1 + top
							+ this.activity.lineHeight * 9,
					this.activity.infoPaint);

		}

		for (int i = 1; i < note.length; i++) {
			canvas.drawText(note[i].toString(), left2, 1 + top
					+ this.activity.lineHeight * i,
					this.activity.infoPaint);
		}

		// Row 0 shows the entry's index field passed through StringUtil.formatDate, at the label
		// column.
		canvas.drawText(
				StringUtil.formatDate(String.valueOf(today.index), true),
				left2, 1 + top, this.activity.infoPaint);

		// Volume and amount rows are written for every entry, with or without a previous close,
		// using the white colour left by the branch above.
		double change = today.volume;
		canvas.drawText(StringUtil.truncateToNumber(
				NumberUtils
						.formatAbbreviated(change, true), 7),
				left1,
				1 + top
						+ this.activity.lineHeight * 5,
				this.activity.infoPaint);
		this.activity.infoPaint.setColor(Color.WHITE);
		double changeRate = today.amount;
		canvas.drawText(
				StringUtil.truncateToNumber(NumberUtils.formatAbbreviated(
						changeRate, true), 7), left1, 1
						+ top
						+ this.activity.lineHeight * 6,
				this.activity.infoPaint);

	}

	/**
	 * Circles the point at (x, y) and writes the value next to it. A high label is pushed down to
	 * at least chartTop + lineHeight so it is not cut off at the top. A low label goes half a line
	 * plus 3 pixels below the point, or at the bottom of the price area when the point lies within
	 * one line of it. Labels sit to the right of points in the left half of the view and end 4
	 * pixels left of points in the right half, so they stay on screen.
	 */
	private void drawPriceMarker(Canvas canvas, float x, float y, float height,
			boolean isHigh, double value) {
		String label = NumberUtils.formatDecimal(value,
				this.activity.decimalDigits);

		this.activity.infoPaint.setColor(activity.resources.getColor(MarketConfig.getResourceId(
				activity.resources, "white", "color")));
		this.activity.infoPaint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(x, y, 3f, this.activity.infoPaint);

		if (isHigh) {
			if (y < this.activity.chartTop + this.activity.lineHeight) {
				y = this.activity.chartTop + this.activity.lineHeight - 3;
			}
		} else {
			if (y < this.activity.chartTop + height - this.activity.lineHeight) {
				y = y + (this.activity.lineHeight >> 1) + 3;
			} else {
				y = this.activity.chartTop + height;
			}
		}

		if (x < this.activity.viewWidth >> 1) {
			canvas.drawText(label, x + 4, y, this.activity.infoPaint);
		} else {
			canvas.drawText(label,
					x - this.activity.infoPaint.measureText(label) - 4, y,
					this.activity.infoPaint);
		}

	}

	/**
	 * Writes "5SMA:", "10SMA:" and "20SMA:" with their values in one row below top. Each pair
	 * starts after the accumulated width of the earlier pairs, plus the width of "10" as a gap.
	 * The values belong to the selected bar, or to the last visible bar when nothing is selected.
	 */
	private void drawMaLegend(Canvas canvas, int top) {
		float maxWidth = 0;
		int y = top + this.activity.lineHeight;
		float spacing = this.activity.infoPaint.measureText("10");

		int selectedIndexUp = this.activity.startIndex + this.activity.selectedIndex;

		if (!this.activity.hasSelection) {
			selectedIndexUp = this.activity.startIndex + this.activity.xPositions.length - 1;
		}

		// The average arrays are offset by the period minus one: the 5-period value for entry k is
		// ma5[k - 4], so it exists only from entry 4 on. Entry 12, for example, reads ma5[8] and
		// ma10[3] and has no 20-period value. A null array skips its pair.
		if (selectedIndexUp >= 4 && this.activity.ma5 != null) {
			this.activity.infoPaint.setColor(Color.LTGRAY);
			canvas.drawText("5SMA:", 4, y, this.activity.infoPaint);
			maxWidth += this.activity.infoPaint.measureText("5SMA:");
			String value = StringUtil.truncateToNumber(
					NumberUtils.formatDecimal(this.activity.ma5[selectedIndexUp - 4],
							this.activity.decimalDigits), 7);
			this.activity.infoPaint.setColor(smaColors[0]);
			canvas.drawText(value, 4 + maxWidth, y, this.activity.infoPaint);
			maxWidth += this.activity.infoPaint.measureText(value) + spacing;
		}
		if (selectedIndexUp >= 9 && this.activity.ma10 != null) {
			this.activity.infoPaint.setColor(Color.LTGRAY);
			canvas.drawText("10SMA:", 4 + maxWidth, y, this.activity.infoPaint);

			maxWidth += this.activity.infoPaint.measureText("10SMA:");
			String value = StringUtil.truncateToNumber(
					NumberUtils.formatDecimal(this.activity.ma10[selectedIndexUp - 9],
							this.activity.decimalDigits), 7);
			this.activity.infoPaint.setColor(smaColors[1]);
			canvas.drawText(value, 4 + maxWidth, y, this.activity.infoPaint);
			maxWidth += this.activity.infoPaint.measureText(value) + spacing;
		}
		if (selectedIndexUp >= 19 && this.activity.ma20 != null) {
			this.activity.infoPaint.setColor(Color.LTGRAY);
			canvas.drawText("20SMA:", 4 + maxWidth, y, this.activity.infoPaint);

			maxWidth += this.activity.infoPaint.measureText("20SMA:");
			String value = StringUtil.truncateToNumber(
					NumberUtils.formatDecimal(this.activity.ma20[selectedIndexUp - 19],
							this.activity.decimalDigits), 7);
			this.activity.infoPaint.setColor(smaColors[2]);
			canvas.drawText(value, 4 + maxWidth, y, this.activity.infoPaint);
		}
	}

	/**
	 * Builds a filled arrow pointing up. Its head is 20 pixels wide, with the tip at y - length
	 * and the base at y - length/2, on a shaft 8 pixels wide that runs from that base down to y +
	 * length/2. It uses upTriangleColor when sortMode is 0 and downTriangleColor otherwise, and it
	 * leaves paint in FILL style.
	 */
	private void drawUpTriangle(Canvas canvas, Paint paint, float x, float y,
			float length) {
		Point point1 = new Point();
		Point point2 = new Point();
		Point point3 = new Point();
		Point point4 = new Point();
		Point point5 = new Point();
		Point point6 = new Point();
		Point point7 = new Point();

		point1.x = (int) (x - 10);
		point1.y = (int) (y - 0.5f * length);
		point2.x = (int) (10 + x);
		point2.y = (int) (y - 0.5f * length);
		point3.x = (int) (x);
		point3.y = (int) (y - length);
		point4.x = (int) (x - 4);
		point4.y = (int) (y - 0.5f * length);
		point5.x = (int) (4f + x);
		point5.y = (int) (y - 0.5f * length);
		point6.x = (int) (x - 4);
		point6.y = (int) (0.5f * length + y);
		point7.x = (int) (4f + x);
		point7.y = (int) (0.5f * length + y);

		Path path = new Path();
		path.moveTo(point1.x, point1.y);
		path.lineTo(point3.x, point3.y);
		path.lineTo(point2.x, point2.y);
		path.lineTo(point5.x, point5.y);
		path.lineTo(point7.x, point7.y);
		path.lineTo(point6.x, point6.y);
		path.lineTo(point4.x, point4.y);
		path.close();

		if (MarketConfig.sortMode == 0) {
			paint.setColor(activity.upTriangleColor);
		} else {
			paint.setColor(activity.downTriangleColor);
		}
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
	}

	/**
	 * Mirror of drawUpTriangle: the shaft spans y - length/2 to y + length/2, and the head, based
	 * at y + length/2, points down to y + length. For the same sortMode it takes the opposite
	 * colour to the up arrow.
	 */
	private void drawDownTriangle(Canvas canvas, Paint paint, float x, float y,
			float length) {
		Point point1 = new Point();
		Point point2 = new Point();
		Point point3 = new Point();
		Point point4 = new Point();
		Point point5 = new Point();
		Point point6 = new Point();
		Point point7 = new Point();

		point1.x = (int) (x - 10);
		point1.y = (int) (0.5f * length + y);
		point2.x = (int) (10 + x);
		point2.y = (int) (0.5f * length + y);
		point3.x = (int) (x);
		point3.y = (int) (y + length);
		point4.x = (int) (x - 4);
		point4.y = (int) (0.5f * length + y);
		point5.x = (int) (4f + x);
		point5.y = (int) (0.5f * length + y);
		point6.x = (int) (x - 4);
		point6.y = (int) (y - 0.5f * length);
		point7.x = (int) (4f + x);
		point7.y = (int) (y - 0.5f * length);

		Path path = new Path();
		path.moveTo(point1.x, point1.y);
		path.lineTo(point4.x, point4.y);
		path.lineTo(point6.x, point6.y);
		path.lineTo(point7.x, point7.y);
		path.lineTo(point5.x, point5.y);
		path.lineTo(point2.x, point2.y);
		path.lineTo(point3.x, point3.y);
		path.close();

		if (MarketConfig.sortMode == 0) {
			paint.setColor(activity.downTriangleColor);
		} else {
			paint.setColor(activity.upTriangleColor);
		}
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
	}

	/**
	 * Recomputes the layout from the container height and scans the visible window for price and
	 * volume ranges. It then rounds those ranges to readable axis bounds and draws grid, averages,
	 * candles, volumes, markers, labels, dates, legend and selection into an offscreen bitmap. Any
	 * exception ends the frame with a printed stack trace, and nothing is copied to the screen for
	 * that frame. xPositions, chartTop, priceHeight, bottomLimit, endIndex and the axis bounds are
	 * written here and read by the input handlers and helpers until the next frame.
	 */
	@Override
	protected final void onDraw(Canvas canvas) {
		try {
			this.activity.viewHeight = this.activity.container.getHeight();
			// A full-size ARGB bitmap is created for every frame; it is recycled at the end, after
			// being drawn to the screen.
			Bitmap bitmap = Bitmap.createBitmap(this.activity.viewWidth,
					this.activity.viewHeight, Bitmap.Config.ARGB_8888);
			this.bufferCanvas.setBitmap(bitmap);

			int left = 1;
			int top = this.activity.lineHeight >> 1;
			int width = this.activity.viewWidth;

			// From the top, the layout is a half-line margin, two lines for the legend, then the
			// chart; with lineHeight 20, top is 10 and chartTop is 50.
			this.activity.chartTop = top + (this.activity.lineHeight << 1);

			Canvas qCanvas = this.bufferCanvas;
			int canvasWidth = this.activity.viewWidth;
			int canvasHeight = this.activity.viewHeight;
			int hPadding = this.activity.chartLeft;

			this.activity.infoPaint.setColor(0xFFA30000);
			this.activity.infoPaint.setStyle(Paint.Style.STROKE);
			qCanvas.drawRect(left, top, width - left, canvasHeight - top,
					this.activity.infoPaint);

			this.activity.infoPaint.setColor(0xFF7F0000);

			qCanvas.drawLine(left,
					top + (this.activity.lineHeight << 1), width
							- left,
					top + (this.activity.lineHeight << 1),
					this.activity.infoPaint);

			qCanvas.drawLine(left, canvasHeight - this.activity.lineHeight
					- top, width - left, canvasHeight
					- this.activity.lineHeight - top,
					this.activity.infoPaint);

			qCanvas.drawLine(hPadding + left,
					top + (this.activity.lineHeight << 1), hPadding + left,
					canvasHeight
							- this.activity.lineHeight - top,
					this.activity.infoPaint);

			// Full-width separator between the price and volume areas, at two thirds of the chart
			// height below chartTop.
			qCanvas.drawLine(left, top
					+ (this.activity.lineHeight << 1)
					+ (canvasHeight - (this.activity.lineHeight << 2)) / 3 * 2,
					canvasWidth,
					top
							+ (this.activity.lineHeight << 1)
							+ (canvasHeight - (this.activity.lineHeight << 2))
							/ 3 * 2, this.activity.infoPaint);

			// Grid lines at sixths of the chart height. i = 4 is skipped because 4/6 is the
			// two-thirds separator already drawn, so the price area gets lines at 1/6, 2/6 and 3/6
			// and the volume area one at 5/6.
			float part = (canvasHeight - (this.activity.lineHeight << 2)) / 6f;
			for (int i = 1; i < 6; i++) {
				if (i == 4) {
					continue;
				}
				this.activity.infoPaint.setColor(0xFF7F0000);

				float y = i * part + (top + (this.activity.lineHeight << 1));
				qCanvas.drawLine(hPadding + left, y, width - left, y,
						this.activity.infoPaint);
			}

			// priceHeight spans both the price and volume areas, that is, all but four lines of
			// the height. bottomLimit is its lower edge, and onTouchEvent ignores touches below
			// it.
			this.activity.priceHeight = this.activity.viewHeight - (this.activity.lineHeight << 2);
			this.activity.bottomLimit = this.activity.chartTop + this.activity.priceHeight;

			Canvas canvas2 = this.bufferCanvas;
			int chartLeft = this.activity.chartLeft;
			int chartTop = this.activity.chartTop;
			float chartWidth = this.activity.chartWidth;
			float chartHeight = this.activity.priceHeight;

			// totalCount is never allowed to exceed the number of loaded entries.
			this.activity.totalCount = this.activity.totalCount > this.activity.stockData.entries
					.size() ? this.activity.stockData.entries.size()
					: this.activity.totalCount;

			// The visible window runs from startIndex up to but not including endIndex, with at
			// most visibleCount bars. activity.endIndex takes the new value only when it lies past
			// startIndex; otherwise the previous frame's value stays.
			int endIndex = this.activity.startIndex + this.activity.visibleCount;
			if (endIndex > this.activity.totalCount) {
				endIndex = this.activity.totalCount;
			}

			this.activity.startIndex = this.activity.startIndex < 0 ? 0
					: this.activity.startIndex;
			this.activity.startIndex = this.activity.startIndex > this.activity.maxStartIndex ? this.activity.maxStartIndex
					: this.activity.startIndex;

			this.activity.endIndex = endIndex > this.activity.startIndex ? endIndex
					: this.activity.endIndex;

			int i = this.activity.startIndex;
			int counter = this.activity.endIndex;

			// The sentinels are replaced by the first visible entry. maxPrice and minPrice cover
			// candle prices only and drive the high and low markers, while axisMax and axisMin
			// also take in the averages so the lines fit the scale.
			this.activity.maxPrice = -1;
			this.activity.minPrice = Double.MAX_VALUE;

			this.activity.volumeMax = -1;
			this.activity.volumeMin = Double.MAX_VALUE;

			for (; i < counter && i < this.activity.stockData.entries.size(); i++) {
				PriceRange data = (PriceRange) this.activity.stockData.entries
						.get(i);

				// For names starting with A or B outside the China setting, a newly constructed
				// PriceRange is drawn in place of each real entry, so the stored prices are not
				// shown.
				if (!MarketConfig.isChinaIp
						&& ('A' == this.activity.stockData.name.charAt(0) || 'B' == this.activity.stockData.name
								.charAt(0))) {
					data = new PriceRange();
				}

				// lows[i] receives the close, closes[i] the high and highs[i] the low. Every later
				// read in onDraw uses this mapping, so opens[j] <= lows[j] tests open <= close.
				this.activity.opens[i] = data.open;
				this.activity.lows[i] = data.close;
				this.activity.closes[i] = data.high;
				this.activity.highs[i] = data.low;
				this.activity.changes[i] = data.volume;

				// maxPrice becomes the largest high, open or close seen so far, and minPrice the
				// smallest low, open or close.
				this.activity.maxPrice = this.activity.maxPrice < this.activity.closes[i] ? this.activity.closes[i]
						: this.activity.maxPrice;
				this.activity.maxPrice = this.activity.maxPrice < this.activity.opens[i] ? this.activity.opens[i]
						: this.activity.maxPrice;
				this.activity.maxPrice = this.activity.maxPrice < this.activity.lows[i] ? this.activity.lows[i]
						: this.activity.maxPrice;

				this.activity.minPrice = this.activity.minPrice > this.activity.highs[i] ? this.activity.highs[i]
						: this.activity.minPrice;
				this.activity.minPrice = this.activity.minPrice > this.activity.opens[i] ? this.activity.opens[i]
						: this.activity.minPrice;
				this.activity.minPrice = this.activity.minPrice > this.activity.lows[i] ? this.activity.lows[i]
						: this.activity.minPrice;

				this.activity.volumeMax = this.activity.volumeMax < this.activity.changes[i] ? this.activity.changes[i]
						: this.activity.volumeMax;
				this.activity.volumeMin = this.activity.volumeMin > this.activity.changes[i] ? this.activity.changes[i]
						: this.activity.volumeMin;

				// At the first visible bar, the axis range is reset to that bar's prices,
				// discarding whatever range the previous frame left.
				if (i == this.activity.startIndex) {
					this.activity.axisMax = this.activity.maxPrice;
					this.activity.axisMin = this.activity.minPrice;
				}
				this.activity.axisMax = this.activity.axisMax < this.activity.maxPrice ? this.activity.maxPrice
						: this.activity.axisMax;
				this.activity.axisMin = this.activity.axisMin > this.activity.minPrice ? this.activity.minPrice
						: this.activity.axisMin;

				// An average is folded in only where it exists for entry i (see the ma5[i - 4]
				// offset); it widens both the price axis and the volume scale.
				if (i >= 4) {
					this.activity.axisMax = this.activity.axisMax < this.activity.ma5[i - 4] ? this.activity.ma5[i - 4]
							: this.activity.axisMax;
					this.activity.axisMin = this.activity.axisMin > this.activity.ma5[i - 4] ? this.activity.ma5[i - 4]
							: this.activity.axisMin;

					this.activity.volumeMax = this.activity.volumeMax < this.activity.ma5Volume[i - 4] ? this.activity.ma5Volume[i - 4]
							: this.activity.volumeMax;
					this.activity.volumeMin = this.activity.volumeMin > this.activity.ma5Volume[i - 4] ? this.activity.ma5Volume[i - 4]
							: this.activity.volumeMin;
				}
				if (i >= 9) {
					this.activity.axisMax = this.activity.axisMax < this.activity.ma10[i - 9] ? this.activity.ma10[i - 9]
							: this.activity.axisMax;
					this.activity.axisMin = this.activity.axisMin > this.activity.ma10[i - 9] ? this.activity.ma10[i - 9]
							: this.activity.axisMin;

					this.activity.volumeMax = this.activity.volumeMax < this.activity.ma10Volume[i - 9] ? this.activity.ma10Volume[i - 9]
							: this.activity.volumeMax;
					this.activity.volumeMin = this.activity.volumeMin > this.activity.ma10Volume[i - 9] ? this.activity.ma10Volume[i - 9]
							: this.activity.volumeMin;

				}
				if (i >= 19) {
					this.activity.axisMax = this.activity.axisMax < this.activity.ma20[i - 19] ? this.activity.ma20[i - 19]
							: this.activity.axisMax;
					this.activity.axisMin = this.activity.axisMin > this.activity.ma20[i - 19] ? this.activity.ma20[i - 19]
							: this.activity.axisMin;

					this.activity.volumeMax = this.activity.volumeMax < this.activity.ma20Volume[i - 19] ? this.activity.ma20Volume[i - 19]
							: this.activity.volumeMax;
					this.activity.volumeMin = this.activity.volumeMin > this.activity.ma20Volume[i - 19] ? this.activity.ma20Volume[i - 19]
							: this.activity.volumeMin;
				}
			}

			// calculate the axis max / min and volume max
			double avg = (this.activity.axisMax + this.activity.axisMin) / 2;
			double avgOffset = (this.activity.axisMax - this.activity.axisMin) / 4;

			// Snaps the axis to round numbers, with precision chosen by a quarter of the range:
			// whole units above 1, tenths above 0.1, hundredths above 0.01, and no change
			// otherwise. The centre is rounded up, the step is half the lower half rounded up, and
			// the axis becomes centre plus or minus two steps. Example: range 6.4..10.5 gives
			// avgOffset 1.025, centre 9 and step ceil(1.3) = 2, so the axis is 5..13. If the new
			// top minus two of the four steps' half-units still clears the old max, the top is
			// pulled in; here 5 + 1.5 * 4 = 11 > 10.5, so the axis ends as 5..11.
			if (avgOffset > 1) {
				double oldMax = this.activity.axisMax;
				double center = Math.ceil(avg);
				double step = Math.ceil((center - this.activity.axisMin) / 2);
				this.activity.axisMax = 2 * step + center;
				this.activity.axisMin = center - 2 * step;
				// A zero or negative bottom is replaced by the floor of minPrice, and the step
				// becomes a quarter of the span up to maxPrice, rounded up.
				if (this.activity.axisMin <= 0) {
					this.activity.axisMin = Math.floor(this.activity.minPrice);
					step = Math.ceil(
							(this.activity.maxPrice - this.activity.axisMin) / 4);
					this.activity.axisMax = this.activity.axisMin + 4 * step;
				}
				if (this.activity.axisMin + (step - 0.5) * 4 > oldMax) {
					this.activity.axisMax = (step - 0.5) * 4 + this.activity.axisMin;
				}
			} else if (avgOffset > 0.1) {
				double oldMax = this.activity.axisMax;
				double center = Math.ceil(avg * 10) / 10;
				double step = Math.ceil(
						(center - this.activity.axisMin) / 2 * 10) / 10;
				this.activity.axisMax = 2 * step + center;
				this.activity.axisMin = center - 2 * step;
				if (this.activity.axisMin <= 0) {
					this.activity.axisMin = Math
							.floor(this.activity.minPrice * 10) / 10;
					step = Math.ceil(
							(this.activity.maxPrice - this.activity.axisMin) / 4 * 10) / 10;
					this.activity.axisMax = this.activity.axisMin + 4 * step;
				}
				if (this.activity.axisMin + (step - 0.05) * 4 > oldMax) {
					this.activity.axisMax = (step - 0.05) * 4 + this.activity.axisMin;
				}
			} else if (avgOffset > 0.01) {
				double oldMax = this.activity.axisMax;
				double center = Math.ceil(avg * 100) / 100;
				double step = Math.ceil(
						(center - this.activity.axisMin) / 2 * 100) / 100;
				this.activity.axisMax = 2 * step + center;
				this.activity.axisMin = center - 2 * step;
				if (this.activity.axisMin <= 0) {
					this.activity.axisMin = Math
							.floor(this.activity.minPrice * 100) / 100;
					step = Math.ceil(
							(this.activity.maxPrice - this.activity.axisMin) / 4 * 100) / 100;
					this.activity.axisMax = this.activity.axisMin + 4 * step;
				}
				if (this.activity.axisMin + (step - 0.005) * 4 > oldMax) {
					this.activity.axisMax = (step - 0.005) * 4 + this.activity.axisMin;
				}
			}
			// Rounds volumeMax up to whole billions, millions, ten-thousands or hundreds,
			// depending on its size; 2,345,678 becomes 3,000,000 and 8,450 becomes 8,500. With no
			// visible entries, volumeMax is still -1, which rounds to zero and is then replaced by
			// 100, just as a real zero is.
			if (this.activity.volumeMax >= 1000000000) {
				this.activity.volumeMax = Math.ceil(this.activity.volumeMax / 1000000000) * 1000000000;
			} else {
				if (this.activity.volumeMax >= 1000000) {
					this.activity.volumeMax = Math.ceil(this.activity.volumeMax / 1000000) * 1000000;
				} else {
					if (this.activity.volumeMax >= 10000) {
						this.activity.volumeMax = Math.ceil(this.activity.volumeMax / 10000) * 10000;
					} else {
						this.activity.volumeMax = Math.ceil(this.activity.volumeMax / 100) * 100;
					}
				}
			}
			this.activity.volumeMax = this.activity.volumeMax == 0 ? 100
					: this.activity.volumeMax;

			// calculate the x position in view
			this.activity.xPositions = new float[this.activity.endIndex
					- this.activity.startIndex];

			// A flat window would give a zero scale, so the axis bottom drops to 0 and heights
			// become proportional to the price. If that price is itself 0, the factor becomes
			// Double.MAX_VALUE, so every height truncates to 0 instead of dividing by zero.
			if (this.activity.axisMax == this.activity.axisMin) {
				this.activity.axisMin = 0;
			}
			double factor = (this.activity.axisMax - this.activity.axisMin);
			factor = factor == 0 ? Double.MAX_VALUE : factor;
			double volumeFactor = this.activity.volumeMax;
			// The price area takes the upper two thirds of the chart and the volume area the lower
			// third. top3 is the price baseline, and heights are subtracted from it because canvas
			// y grows downward.
			float klineHeight = chartHeight / 3 * 2;
			float volumeViewHeight = chartHeight / 3;

			float deltaX = this.activity.barWidth / 2;
			float top3 = chartTop + klineHeight;
			float volumeBottom = chartTop + chartHeight;

			// Clipping to the chart rectangle keeps candles, average lines and arrows off the axis
			// labels; restore() undoes it before the labels are drawn.
			canvas2.save();
			canvas2.clipRect(this.activity.chartLeft, this.activity.chartTop,
					this.activity.chartLeft + chartWidth, this.activity.chartTop + chartHeight);

			// The signal array is indexed by entry index j, so it must cover every visible entry.
			// "S" puts a down arrow above the bar and "B" an up arrow below it.
			String[] signals = this.activity.getSignals();

			Rect rect = new Rect();
			// Arrow size and label offsets come from the bounds of the first character of the
			// sale_label string: labelHeight takes the bounds' width and labelCenter their height.
			this.activity.infoPaint.getTextBounds(this.activity.resources.getString(MarketConfig.getResourceId(
					this.activity.resources, "sale_label", "string")), 0, 1, rect);
			int labelHeight = rect.width();
			int labelCenter = rect.height();

			// These counters make sure only the first visible bar that reaches maxPrice or
			// minPrice gets a marker, even when several bars tie.
			int riseCounter = 0;
			int fallCounter = 0;

			for (int j = this.activity.startIndex; j < this.activity.endIndex; j++) {

				// Each price maps linearly to (price - axisMin) * klineHeight / factor pixels
				// above top3; with axis 5..11, klineHeight 300 and price 8, that is 150. Volume
				// maps to volume * volumeViewHeight / volumeMax pixels above the volume baseline.
				int openY = (int) ((this.activity.opens[j] - this.activity.axisMin) * klineHeight
						/ factor);
				int y1 = (int) ((this.activity.lows[j] - this.activity.axisMin) * klineHeight
						/ factor);
				int closeY = (int) ((this.activity.closes[j] - this.activity.axisMin)
						* klineHeight / factor);
				int highY = (int) ((this.activity.highs[j] - this.activity.axisMin) * klineHeight
						/ factor);
				int volumeHeight = (int) (this.activity.changes[j] * volumeViewHeight / volumeFactor);

				int len = j - this.activity.startIndex;

				// draw SMA
				if (j < this.activity.endIndex - 1) {
					if (j >= 4 && this.activity.ma5 != null
							&& this.activity.ma5Volume != null) {
						int ma5Height = (int) ((this.activity.ma5[j - 4] - this.activity.axisMin)
								* klineHeight / factor);
						int ma5Height2 = (int) ((this.activity.ma5[j - 3] - this.activity.axisMin)
								* klineHeight / factor);

						if (ma5Height >= 0 && ma5Height >= 0) {
							this.activity.infoPaint.setColor(smaColors[0]);
							canvas2.drawLine(
									chartLeft
											+ len
											* this.activity.barWidth + deltaX,
									top3 - ma5Height,
									chartLeft
											+ (len + 1) * this.activity.barWidth
											+ deltaX, top3 - ma5Height2,
									this.activity.infoPaint);
						}

						int ma5VolumeHeight = (int) (this.activity.ma5Volume[j - 4] * volumeViewHeight
								/ volumeFactor);
						int ma5VolumeHeight2 = (int) (this.activity.ma5Volume[j - 3] * volumeViewHeight
								/ volumeFactor);

						if (ma5VolumeHeight >= 0 && ma5VolumeHeight >= 0) {
							this.activity.infoPaint.setColor(smaColors[0]);
							canvas2.drawLine(
									chartLeft
											+ len
											* this.activity.barWidth + deltaX,
									volumeBottom - ma5VolumeHeight,
									chartLeft
											+ (len + 1) * this.activity.barWidth
											+ deltaX,
									volumeBottom - ma5VolumeHeight2,
									this.activity.infoPaint);

						}
					}
					if (j >= 9 && this.activity.ma10 != null
							&& this.activity.ma10Volume != null) {
						int ma10Height = (int) ((this.activity.ma10[j - 9] - this.activity.axisMin)
								* klineHeight / factor);
						int ma10Height2 = (int) ((this.activity.ma10[j - 8] - this.activity.axisMin)
								* klineHeight / factor);
						if (ma10Height >= 0 && ma10Height >= 0) {
							this.activity.infoPaint.setColor(smaColors[1]);
							canvas2.drawLine(
									chartLeft
											+ len
											* this.activity.barWidth + deltaX,
									top3 - ma10Height,
									chartLeft
											+ (len + 1) * this.activity.barWidth
											+ deltaX, top3 - ma10Height2,
									this.activity.infoPaint);
						}

						int ma10VolumeHeight = (int) (this.activity.ma10Volume[j - 9] * volumeViewHeight
								/ volumeFactor);
						int ma10VolumeHeight2 = (int) (this.activity.ma10Volume[j - 8] * volumeViewHeight
								/ volumeFactor);
						if (ma10VolumeHeight >= 0 && ma10VolumeHeight >= 0) {
							this.activity.infoPaint.setColor(smaColors[1]);
							canvas2.drawLine(
									chartLeft
											+ len
											* this.activity.barWidth + deltaX,
									volumeBottom - ma10VolumeHeight,
									chartLeft
											+ (len + 1) * this.activity.barWidth
											+ deltaX,
									volumeBottom - ma10VolumeHeight2,
									this.activity.infoPaint);
						}
					}
					if (j >= 19 && this.activity.ma20 != null
							&& this.activity.ma20Volume != null) {
						int ma20Height = (int) ((this.activity.ma20[j - 19] - this.activity.axisMin)
								* klineHeight / factor);
						int ma20Height2 = (int) ((this.activity.ma20[j - 18] - this.activity.axisMin)
								* klineHeight / factor);
						if (ma20Height >= 0 && ma20Height >= 0) {
							this.activity.infoPaint.setColor(smaColors[2]);
							canvas2.drawLine(
									chartLeft
											+ len
											* this.activity.barWidth + deltaX,
									top3 - ma20Height,
									chartLeft
											+ (len + 1) * this.activity.barWidth
											+ deltaX, top3 - ma20Height2,
									this.activity.infoPaint);
						}

						int ma20VolumeHeight = (int) (this.activity.ma20Volume[j - 19] * volumeViewHeight
								/ volumeFactor);
						int ma20VolumeHeight2 = (int) (this.activity.ma20Volume[j - 18] * volumeViewHeight
								/ volumeFactor);
						if (ma20VolumeHeight >= 0 && ma20VolumeHeight >= 0) {
							this.activity.infoPaint.setColor(smaColors[2]);
							canvas2.drawLine(
									chartLeft
											+ len
											* this.activity.barWidth + deltaX,
									volumeBottom - ma20VolumeHeight,
									chartLeft
											+ (len + 1) * this.activity.barWidth
											+ deltaX,
									volumeBottom - ma20VolumeHeight2,
									this.activity.infoPaint);
						}
					}
				}

				// y2 is the upper end of the body and y3 the lower, both as heights above top3; a
				// rising bar puts the close on top.
				int y2, y3;
				int color;
				if (this.activity.opens[j] <= this.activity.lows[j]) {
					color = this.activity.upColor;
					y2 = y1;
					y3 = openY;
				} else {
					color = this.activity.downColor;
					y2 = openY;
					y3 = y1;
				}

				// Horizontal centre of the body; the wicks, markers, arrows and selection line all
				// use it.
				this.activity.xPositions[len] = chartLeft + len
						* this.activity.barWidth + this.activity.bodyWidth / 2f + left;
				// The high marker appears only when a bar's high equals maxPrice; if the window's
				// largest value was an open or a close, no high marker is drawn. The low marker
				// follows the same rule.
				if (this.activity.closes[j] == this.activity.maxPrice
						&& riseCounter == 0) {
					drawPriceMarker(canvas2, this.activity.xPositions[len], top3
							- closeY, klineHeight, true, this.activity.maxPrice);
					riseCounter = 1;
				}
				if (this.activity.highs[j] == this.activity.minPrice
						&& fallCounter == 0) {
					drawPriceMarker(canvas2, this.activity.xPositions[len], top3
							- highY, klineHeight, false, this.activity.minPrice);
					fallCounter = 1;
				}

				this.activity.infoPaint.setColor(color);
				// Rising bars are drawn hollow (stroked) when sortMode is 0 and filled otherwise,
				// and falling bars are always filled. A body whose open equals its close becomes a
				// horizontal line so it stays visible.
				if (this.activity.opens[j] <= this.activity.lows[j]) {
					this.activity.infoPaint.setStyle(Paint.Style.FILL);
					if (y2 == y3) {
						canvas2.drawLine(
								chartLeft
										+ len * this.activity.barWidth + left,
								top3
										- y2,
								chartLeft
										+ len
										* this.activity.barWidth
										+ left + this.activity.bodyWidth, top3
										- y3, this.activity.infoPaint);
					} else {
						if (MarketConfig.sortMode == 0) {
							this.activity.infoPaint.setStyle(Paint.Style.STROKE);
						}

						canvas2.drawRect(chartLeft + len * this.activity.barWidth
								+ left, top3
								- y2,
								chartLeft
										+ len
										* this.activity.barWidth
										+ left + this.activity.bodyWidth, top3
										- y3, this.activity.infoPaint);

					}

				} else {
					this.activity.infoPaint.setStyle(Paint.Style.FILL);
					if (y2 == y3) {
						canvas2.drawLine(
								chartLeft
										+ len * this.activity.barWidth + left,
								top3
										- y2,
								chartLeft
										+ len
										* this.activity.barWidth
										+ left + this.activity.bodyWidth, top3
										- y3, this.activity.infoPaint);
					} else {
						canvas2.drawRect(chartLeft + len * this.activity.barWidth
								+ left, top3
								- y2,
								chartLeft
										+ len
										* this.activity.barWidth
										+ left + this.activity.bodyWidth, top3
										- y3, this.activity.infoPaint);
					}
				}
				String flag = signals[j];

				// Upper wick from the body top to the high. A sell flag puts a down arrow about
				// two labelHeights above the high; diff moves it down when the space of three
				// labelHeights above the high reaches past chartTop.
				if (closeY >= y2) {
					canvas2.drawLine(this.activity.xPositions[len], top3 - y2,
							this.activity.xPositions[len], top3 - closeY,
							this.activity.infoPaint);

					if ("S".equals(flag)) {
						float diff = 0f;
						if (top3 - closeY - labelHeight * 3 < this.activity.chartTop) {
							diff = this.activity.chartTop
									- (top3 - closeY - labelHeight * 3);
						}
						drawDownTriangle(canvas2, this.activity.infoPaint,
								this.activity.xPositions[len], diff + chartTop + klineHeight - closeY
										- labelHeight * 2, labelHeight);
					}
				}
				// Lower wick from the body bottom to the low; a buy flag puts an up arrow two
				// labelHeights below the low.
				if (highY <= y3) {
					canvas2.drawLine(this.activity.xPositions[len], top3 - highY,
							this.activity.xPositions[len], top3 - y3,
							this.activity.infoPaint);
					if ("B".equals(flag)) {
						this.activity.infoPaint.setStyle(Paint.Style.FILL);
						drawUpTriangle(canvas2, this.activity.infoPaint,
								this.activity.xPositions[len], top3 - y3 + labelHeight * 2,
								labelHeight);
					}
				}
				this.activity.infoPaint.setColor(color);
				// Volume bars follow the bar's rise or fall colour and the same hollow or filled
				// rule; a zero height becomes a line on the volume baseline.
				int y4 = volumeHeight;
				if (this.activity.opens[j] <= this.activity.lows[j]) {
					this.activity.infoPaint.setStyle(Paint.Style.FILL);
					if (y4 == 0) {
						canvas2.drawLine(
								chartLeft
										+ len * this.activity.barWidth + left,
								volumeBottom,
								chartLeft
										+ len
										* this.activity.barWidth
										+ left + this.activity.bodyWidth,
								volumeBottom, this.activity.infoPaint);
					} else {
						if (MarketConfig.sortMode == 0) {
							this.activity.infoPaint.setStyle(Paint.Style.STROKE);
						}

						canvas2.drawRect(chartLeft + len * this.activity.barWidth
								+ left, volumeBottom - y4, chartLeft
								+ len
								* this.activity.barWidth + left + this.activity.bodyWidth,
								volumeBottom, this.activity.infoPaint);

					}

				} else {
					this.activity.infoPaint.setStyle(Paint.Style.FILL);
					if (y4 == 0) {
						canvas2.drawLine(
								chartLeft
										+ len * this.activity.barWidth + left,
								volumeBottom,
								chartLeft
										+ len
										* this.activity.barWidth
										+ left + this.activity.bodyWidth,
								volumeBottom, this.activity.infoPaint);
					} else {
						canvas2.drawRect(chartLeft + len * this.activity.barWidth
								+ left, volumeBottom - y4, chartLeft
								+ len
								* this.activity.barWidth + left + this.activity.bodyWidth,
								volumeBottom, this.activity.infoPaint);
					}
				}
			}

			canvas2.restore();

			// Five price labels at quarters of the price area, right-aligned against chartLeft,
			// from axisMax down to axisMin; an axis of 5..11 gives 11, 9.5, 8, 6.5 and 5 before
			// formatting.
			float h1 = klineHeight / 4;

			double value = (this.activity.axisMax - this.activity.axisMin) / 4;

			this.activity.infoPaint.setColor(0xFFC6C6C6);
			String v1 = StringUtil.truncateToNumber(NumberUtils.formatDecimal(
					this.activity.axisMax, this.activity.decimalDigits), 7);
			canvas2.drawText(v1, this.activity.chartLeft
					- this.activity.infoPaint.measureText(v1), chartTop
					+ labelCenter - 2, this.activity.infoPaint);

			String v2 = StringUtil.truncateToNumber(NumberUtils.formatDecimal(
					this.activity.axisMax - value, this.activity.decimalDigits), 7);
			canvas2.drawText(v2, this.activity.chartLeft
					- this.activity.infoPaint.measureText(v2), chartTop
					+ h1 + (labelCenter >> 1) - 2f,
					this.activity.infoPaint);

			String v3 = StringUtil.truncateToNumber(
					NumberUtils.formatDecimal(this.activity.axisMax - 2 * value,
							this.activity.decimalDigits), 7);
			canvas2.drawText(v3, this.activity.chartLeft
					- this.activity.infoPaint.measureText(v3), chartTop
					+ 2f * h1 + (labelCenter >> 1) - 2f,
					this.activity.infoPaint);

			String v4 = StringUtil.truncateToNumber(
					NumberUtils.formatDecimal(this.activity.axisMax - 3 * value,
							this.activity.decimalDigits), 7);
			canvas2.drawText(v4, this.activity.chartLeft
					- this.activity.infoPaint.measureText(v4), h1 * 3f
					+ chartTop + (labelCenter >> 1) - 2f,
					this.activity.infoPaint);

			String v5 = StringUtil.truncateToNumber(
					NumberUtils.formatDecimal(this.activity.axisMax - value * 4,
							this.activity.decimalDigits), 7);
			canvas2.drawText(v5, this.activity.chartLeft
					- this.activity.infoPaint.measureText(v5), chartTop + klineHeight - 2f,
					this.activity.infoPaint);

			// Two volume labels, volumeMax and half of it, spaced evenly in the volume area.
			h1 = (volumeViewHeight - labelCenter) / 2;
			value = this.activity.volumeMax / 2;

			for (i = 0; i < 2; i++) {
				double axisValue1 = this.activity.volumeMax - i * value;
				String vLabel = StringUtil.truncateToNumber(NumberUtils
						.formatAbbreviated(axisValue1, true),
						7);
				canvas2.drawText(vLabel, this.activity.chartLeft
						- this.activity.infoPaint.measureText(vLabel),
						chartTop + chartHeight - (2 - i) * h1 - 2f,
						this.activity.infoPaint);
			}

			// draw date label
			if (this.activity.startIndex < this.activity.stockData.entries.size()) {
				PriceRange point1 = (PriceRange) this.activity.stockData.entries.get(this.activity.startIndex);
				// Index of the last visible entry, capped to the last loaded entry.
				int pointIndex = this.activity.endIndex > this.activity.stockData.entries
						.size() ? this.activity.stockData.entries.size() - 1
						: this.activity.endIndex - 1;
				PriceRange point2 = (PriceRange) this.activity.stockData.entries
						.get(pointIndex);

				String dateLabel = StringUtil.formatDate(
						String.valueOf(point1.index), false);
				KLineActivity.getStringRect(dateLabel,
						this.activity.infoPaint.getTextSize()).width();

				this.activity.infoPaint.setColor(0xFFC6C6C6);
				canvas2.drawText(dateLabel, chartLeft, chartTop
						+ labelCenter + chartHeight - 2f, this.activity.infoPaint);

				// The end date is shown only when it differs from the start date. It goes just
				// right of the last bar, or is pulled in to end at the chart's right edge, and it
				// is never placed left of the start label's width plus textPadding.
				if (point2.index != point1.index) {
					String endLabel = StringUtil.formatDate(String.valueOf(point2.index),
							false);
					float dX;
					if (chartLeft + this.activity.barWidth
							* (this.activity.endIndex - this.activity.startIndex) < chartLeft
							+ chartWidth
							- this.activity.infoPaint.measureText(endLabel) - 1f) {
						dX = chartLeft + this.activity.barWidth
								* (this.activity.endIndex - this.activity.startIndex);
					} else {
						dX = chartLeft + chartWidth
								- this.activity.infoPaint.measureText(endLabel) - 1f;
					}
					dX = dX > chartLeft + this.activity.infoPaint
							.measureText(dateLabel) + this.activity.textPadding ? dX
							: chartLeft + this.activity.infoPaint
									.measureText(dateLabel) + this.activity.textPadding;
					canvas2.drawText(endLabel, dX, chartTop
							+ labelCenter + chartHeight - 2f,
							this.activity.infoPaint);
				}
			}

			// The legend is drawn after restore(), so it is not clipped to the chart rectangle.
			drawMaLegend(this.bufferCanvas, top + 2);

			// The selection line runs at the chosen bar's centre across both areas. The info box
			// follows, except in the A/B case where prices are hidden.
			if (this.activity.hasSelection) {

				Canvas qCanvas2 = this.bufferCanvas;
				float qLeft = this.activity.xPositions[this.activity.selectedIndex];
				int qTop = this.activity.chartTop;
				float lineLength = this.activity.priceHeight;
				this.activity.infoPaint.setColor(0xFF858585);
				qCanvas2.drawLine(qLeft, qTop, qLeft, lineLength + qTop,
						this.activity.infoPaint);

				if (MarketConfig.isChinaIp
						|| ('A' != this.activity.stockData.name.charAt(0) && 'B' != this.activity.stockData.name
						.charAt(0))) {
					drawInfoBox(this.bufferCanvas);
				}
			}
			canvas.drawBitmap(bitmap, 0, 0, this.activity.infoPaint);

			// The per-frame bitmap is recycled as soon as it has been drawn, so only one frame's
			// bitmap is in use at a time.
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				VMRuntime.getRuntime().gcSoftReferences();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Left and right D-pad keys move the selection by one bar, but nothing changes while the
	 * activity is locked or a controller request is pending. Left stops at slot 0, and right wraps
	 * from the last slot back to 0 through the modulo. A first press with no selection selects the
	 * last slot (left) or the first slot (right). isRunning stays true during handling, and run()
	 * checks it before dropping a finished request.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (this.activity.isLocked) {
			return false;
		}
		MarketConfig.isRunning = true;
		boolean rc = super.onKeyDown(keyCode, event);
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (this.activity.controller.pendingRequest == null) {
				if (this.activity.hasSelection) {
					this.activity.selectedIndex = this.activity.selectedIndex - 1 < 0 ? 0
							: this.activity.selectedIndex - 1;
				} else {
					this.activity.hasSelection = true;
					this.activity.selectedIndex = this.activity.xPositions.length - 1;
				}
				postInvalidate();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (this.activity.controller.pendingRequest == null) {
				if (this.activity.hasSelection) {
					this.activity.selectedIndex = (this.activity.selectedIndex + 1)
							% this.activity.xPositions.length;
				} else {
					this.activity.hasSelection = true;
					this.activity.selectedIndex = 0;
				}
				postInvalidate();
			}
			break;
		default:
			break;
		}
		MarketConfig.isRunning = false;
		return rc;
	}

	/**
	 * Records the first two pointers in touchXs and touchYs, zeroing the second for a single
	 * finger, and ignores touches below bottomLimit. A vertical swipe longer than an eighth of the
	 * view height zooms: upward zooms in and downward zooms out. Two fingers spreading or closing
	 * by more than barWidth also zoom. A horizontal drag pans when nothing is selected and moves
	 * the selection when something is. A release with no movement selects the bar under the
	 * finger. Every event that passes the early returns is consumed.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (this.activity.isLocked) {
			return false;
		}

		MarketConfig.isRunning = true;
		int count = event.getPointerCount();

		int action = event.getAction();
		this.activity.touchXs[0] = (int) event.getX(0);
		this.activity.touchYs[0] = (int) event.getY(0);

		if (count > 1) {
			this.activity.touchXs[1] = (int) event.getX(1);
			this.activity.touchYs[1] = (int) event.getY(1);
		} else {
			this.activity.touchXs[1] = 0;
			this.activity.touchYs[1] = 0;
		}

		if (this.activity.touchYs[0] > this.activity.bottomLimit) {
			MarketConfig.isRunning = false;
			return false;
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			this.activity.downX = this.activity.touchXs[0];
			this.activity.downY = this.activity.touchYs[0];
			this.activity.dragging = false;
			this.activity.pinching = false;
			this.activity.moved = false;
			break;
		case MotionEvent.ACTION_UP:
			// Only a release with neither movement nor dragging selects a bar; any drag or pinch
			// clears the selection instead.
			if (!this.activity.moved) {
				if (this.activity.dragging) {
					this.activity.hasSelection = false;
				} else {
					if (this.activity.touchYs[0] > this.activity.chartTop) {
						selectAt(this.activity.touchXs[0]);
					}
				}
			} else {
				this.activity.hasSelection = false;
			}
			// Release resets downX to -1 and the pinch reference to 0,0; the next press sets them
			// again.
			this.activity.downX = -1;
			this.activity.pinchX = 0;
			this.activity.pinchY = 0;
			break;
		// This action code starts a pinch. The second pointer's position becomes the pinch
		// reference, and the gesture counts as moved, so lifting the fingers will not select a
		// bar.
		case 261:
			this.activity.pinchX = this.activity.touchXs[1];
			this.activity.pinchY = this.activity.touchYs[1];
			this.activity.pinching = true;
			this.activity.moved = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (this.activity.pinching) {
				// distance is the finger spacing at the stored references and distance2 the
				// current spacing. The references are reset after every move event, so a single
				// event must change the spacing by more than barWidth to zoom.
				double distance = Math.sqrt(Math.pow(this.activity.pinchX - this.activity.downX, 2)
						+ Math.pow(this.activity.pinchY - this.activity.downY, 2));
				double distance2 = Math.sqrt(Math.pow(this.activity.touchXs[1] - this.activity.touchXs[0],
						2)
						+ Math.pow(this.activity.touchYs[1] - this.activity.touchYs[0], 2));

				if (distance2 - distance > this.activity.barWidth) {
					zoomIn();
				} else if (distance - distance2 > this.activity.barWidth) {
					zoomOut();
				}
				// Every pinch move, and every zoom step below, clears the selection and marks the
				// gesture as a drag.
				this.activity.selectedIndex = 0;
				this.activity.hasSelection = false;
				this.activity.dragging = true;
				this.activity.moved = true;
				this.activity.downX = this.activity.touchXs[0];
				this.activity.downY = this.activity.touchYs[0];
				this.activity.pinchX = this.activity.touchXs[1];
				this.activity.pinchY = this.activity.touchYs[1];
			} else {
				// The vertical checks come first. With viewHeight 800 the threshold is 100 pixels,
				// and because downY resets after each zoom step, a longer swipe zooms once more
				// for every further 100 pixels.
				if (this.activity.downY - this.activity.touchYs[0] > this.activity.viewHeight >> 3) {
					zoomIn();
					this.activity.selectedIndex = 0;
					this.activity.hasSelection = false;
					this.activity.dragging = true;
					this.activity.moved = true;
					this.activity.downX = this.activity.touchXs[0];
					this.activity.downY = this.activity.touchYs[0];
				} else if (this.activity.touchYs[0] - this.activity.downY > this.activity.viewHeight >> 3) {
					zoomOut();
					this.activity.selectedIndex = 0;
					this.activity.hasSelection = false;
					this.activity.dragging = true;
					this.activity.moved = true;
					this.activity.downX = this.activity.touchXs[0];
					this.activity.downY = this.activity.touchYs[0];
				} else {
					// With a selection, dragging moves the crosshair; without one, it pans the
					// window.
					if (this.activity.hasSelection) {
						if (this.activity.touchYs[0] > this.activity.chartTop) {
							this.activity.dragging = false;
							selectAt(this.activity.touchXs[0]);
						}
					} else {
						if (this.activity.touchYs[0] > this.activity.chartTop) {
							this.activity.dragging = moveHorizontalAbsolutely(this.activity.touchXs[0],
									this.activity.dragging);
						}
					}
				}
			}
			break;
		default:
			break;
		}
		MarketConfig.isRunning = false;
		super.onTouchEvent(event);
		return true;
	}

	/**
	 * Converts the distance since downX into whole bars, truncated toward zero: barWidth 8, downX
	 * 200 and currentX 175 give an offset of 3, so startIndex grows by 3 and later bars come into
	 * view. downX then resets to currentX, so the leftover pixel is dropped. startIndex stays
	 * within 0..maxStartIndex. Returns true when it scrolled, and otherwise returns the passed-in
	 * dragging value unchanged.
	 */
	private boolean moveHorizontalAbsolutely(final int currentX,
			final boolean dragging) {
		if (this.activity.isLocked || currentX <= this.activity.chartLeft) {
			return dragging;
		}
		int offset = (int) ((this.activity.downX - currentX) / this.activity.barWidth);
		if (Math.abs(offset) > 0) {
			this.activity.startIndex += offset;
			this.activity.startIndex = this.activity.startIndex > 0 ? this.activity.startIndex
					: 0;
			this.activity.startIndex = this.activity.startIndex < this.activity.maxStartIndex ? this.activity.startIndex
					: this.activity.maxStartIndex;
			this.activity.downX = currentX;
			this.activity.hasSelection = false;
			postInvalidate();
			return true;
		}
		return dragging;
	}

	/**
	 * Polls every refreshSecondsM seconds while activity.autoRefresh holds; the flag is checked
	 * after each wake-up, so turning it off stops the loop within one period. A request is sent
	 * only when neither a controller request nor a fetch task is outstanding. stockData is first
	 * stamped with the current request key, type 1 and state 0, then handed to sendReport, and a
	 * DelayedFetchTask thread is started with this view. After the loop, a pending request in
	 * state 1 is dropped unless an input handler is running. Any exception, including an
	 * interrupted sleep, ends the thread with a log entry.
	 */
	@Override
	public final void run() {
		try {
			int refreshMillis = MarketConfig.refreshSecondsM * 1000;
			boolean localAutoRefresh = this.activity.autoRefresh;
			while (localAutoRefresh) {
				Thread.sleep(refreshMillis);
				if (!this.activity.autoRefresh) {
					break;
				}
				if (this.activity.controller.pendingRequest == null && this.activity.fetchTask == null) {
					this.activity.stockData.requestKey = this.activity.requestKey;
					this.activity.stockData.requestType = 1;
					this.activity.stockData.state = 0;
					this.activity.controller.sendReport(this.activity.stockData);
					new Thread(new DelayedFetchTask(this)).start();
				}
				localAutoRefresh = this.activity.autoRefresh;
			}
			if (!MarketConfig.isRunning && this.activity.controller.pendingRequest != null && this.activity.controller.pendingRequest.state == 1) {
				this.activity.controller.pendingRequest = null;
			}
		} catch (Exception e) {
			Log.e("KLine", "e:" + e);
		}
	}
}
