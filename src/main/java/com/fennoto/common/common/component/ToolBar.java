/*
 * Custom view that paints a toolbar in one of three layouts chosen by an integer style: 0 is a
 * title bar with an icon, an action button, tip lines, a title and optional arrows; 1 is a row of
 * icon tabs; 2 is a row of text tabs with a highlighted selection. onDraw works out the positions
 * (iconWidth, actionWidth, width, arrow positions) that onTouch later reads to hit-test taps.
 * onDraw also registers the touch listener, so taps are routed only after a draw. Setters store
 * state and many of them request a redraw. Taps are reported to a MenuItemListener as resource
 * ids.
 */
package com.fennoto.common.common.component;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.LoginActivity;
import com.fennoto.common.market.LoginTipDialog;
import com.fennoto.common.market.feed.MarketConfig;

import java.util.ArrayList;

public class ToolBar extends View implements View.OnTouchListener {

	private boolean showArrows;
	private boolean showDelayTip;
	private String subtitle;
	Resources resources;

	Context context = null;
	/**
	 * Untyped list of MenuItemData filled by addItem; styles 1 and 2 draw one tab per entry and
	 * map taps back to it.
	 */
	private ArrayList items = new ArrayList();
	private MenuItemListener listener = null;
	/**
	 * Set while drawing style 0 and zero before that; onTouch treats x below it as a tap on the
	 * icon.
	 */
	private float iconWidth = 0;
	/**
	 * Stays zero unless an action is set and style 0 has been drawn; x above width minus this
	 * counts as an action tap.
	 */
	private float actionWidth = 0;
	/**
	 * Holds a text resource id, not an index; style 2 highlights the item whose getTextRes matches
	 * it.
	 */
	private int selectedItem;
	private String title;
	private int actionResId;
	private int width;
	private boolean delayTipEnabled = true;
	/**
	 * Width of the unscaled arrow bitmap, used as the hit width of both arrows.
	 */
	private float arrowWidth;
	private float prevArrowX;
	private float nextArrowX;
	private int backgroundColor;
	private int backgroundRes;
	/**
	 * Only "HKG" and "HKEX" enable the delay tip and the credit line in style 0.
	 */
	private String market = "HKG";
	private int titleResId;

	/**
	 * Grows the text size from 1 until the text's line height exceeds height or its advance
	 * exceeds width, then returns the last size that fit. A zero bound is ignored, and 0 is
	 * returned when both are zero. Example: with height 20, if size 18 gives a ceiled line height
	 * of 21, the loop stops and returns 17. A bound smaller than size 1 can fit returns 0. Cost
	 * grows with the result because each step allocates a Paint.
	 */
	private static int measureTextSize(float width, float height, String message) {

		if (width != 0 || height != 0) {// 通过指定宽/高来确定大小
			float finalHeight = 0;
			int larger = 0;
			do {
				larger++;
				Paint paint = new Paint();
				paint.setTextSize(larger);
				paint.measureText(message, 0, message.length());
				FontMetrics fm = paint.getFontMetrics();
				finalHeight = (float) Math.ceil(fm.descent - fm.ascent);
				float larntemp = paint.measureText(message, 0, message.length());
				if (height != 0 && height < finalHeight) {
					larger--;
					break;
				}
				if (width != 0 && width < larntemp) {
					larger--;
					break;
				}
			} while (true);
			return larger;
		}
		return 0;
	}

	/**
	 * Scales uniformly so the result has the given height; example: a 30x40 bitmap scaled to
	 * height 60 uses 1.5 and becomes 45x60. Returns null for height 0.
	 */
	private static Bitmap scaleBitmapToHeight(Bitmap bmpOrg, float height) {
		if (height == 0) {
			return null;
		}
		int width = bmpOrg.getWidth();
		int heightOrg = bmpOrg.getHeight();
		float scale = height / heightOrg;

		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap bmpNew = Bitmap.createBitmap(bmpOrg, 0, 0, width, heightOrg, matrix, true);
		bmpOrg.isRecycled();
		return bmpNew;
	}

	/**
	 * The rectangle sits at the origin, with the text advance as width and the ceiled font line
	 * height (descent minus ascent) as height, not the tight glyph bounds.
	 */
	private static Rect getTextRect(String str, float size) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(size);
		paint.measureText(str, 0, str.length());
		FontMetrics fm = paint.getFontMetrics();
		float height = (float) Math.ceil(fm.descent - fm.ascent);
		float textWidth = paint.measureText(str, 0, str.length());
		Rect rect = new Rect();
		rect.set(0, 0, (int) textWidth, (int) height);
		return rect;
	}

	/**
	 * Reads the style from XML. The attribute and styleable ids are looked up by name through
	 * MarketConfig, and style defaults to 0. No listener is set here.
	 */
	public ToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		resources = context.getResources();
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { MarketConfig.getResourceId(resources, "type", "attr") });
		style = a.getInt(MarketConfig.getResourceId(resources, "toolbarstyle_type", "styleable"), 0);
		a.recycle();

		// Only fillPaint gets its settings here; both text paints are sized and coloured at the
		// start of every onDraw.
		fillPaint = new Paint();
		whiteTextPaint = new Paint();
		grayTextPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.YELLOW);
		fillPaint.setAntiAlias(true);
	}

	private int style;
	private Paint fillPaint;
	private Paint whiteTextPaint;
	private Paint grayTextPaint;

	/**
	 * Creates the toolbar from code with an explicit style and listener.
	 */
	public ToolBar(Context context, int style, MenuItemListener listener) {
		super(context);
		this.listener = listener;
		this.context = context;

		resources = context.getResources();
		this.style = style;

		fillPaint = new Paint();
		whiteTextPaint = new Paint();
		grayTextPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.YELLOW);
		fillPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The background is reapplied on every draw. A non-zero colour wins over a resource, and
		// if neither is set the titlebarbgimg drawable is used.
		if(backgroundColor != 0){
			super.setBackgroundColor(backgroundColor);
		}else if(backgroundRes != 0){
			super.setBackgroundResource(backgroundRes);
		}
		else{
			super.setBackgroundResource(MarketConfig.getResourceId(resources, "titlebarbgimg", "drawable"));
		}

		setOnTouchListener(this);

		Rect renderRect = new Rect();
		getDrawingRect(renderRect);
		width = renderRect.right - renderRect.left;
		// Half the view's drawing height; almost every offset and size below is derived from it.
		// Example: a 96 px tall view gives 48.
		float height = (renderRect.bottom - renderRect.top) >> 1;

		int size = 0;
		if (style == 0) {
			size = measureTextSize(0, height, "测试");
		} else if (style == 1) {
			size = measureTextSize(0, height / 5 * 4, "测试");
		}
		// Style 0 fits sample text to height and style 1 to four fifths of it. Any result below 9
		// is raised to 9.
		if (size < 9) {
			size = 9;
		}
		whiteTextPaint.setTextAlign(Align.CENTER);
		whiteTextPaint.setTextSize(size);
		whiteTextPaint.setColor(Color.WHITE);
		whiteTextPaint.setAntiAlias(true);

		grayTextPaint.setTextAlign(Align.CENTER);
		grayTextPaint.setTextSize(size);
		grayTextPaint.setColor(0xff999999);
		grayTextPaint.setAntiAlias(true);

		float blackStep = height / 24f;
		Math.ceil(blackStep);
		int b = 46;
		for (int i = 0; i < 24; i++) {
			fillPaint.setARGB(255, b, b, b);
			Math.ceil(i * blackStep);
			b -= 1;
		}
		if (style == 0) {
			fillPaint.setColor(0xff434343);
			canvas.drawLine(renderRect.left, renderRect.bottom - 1, renderRect.right, renderRect.bottom, fillPaint);

			// Example with height 48: sideOffset is 16 and the icon is scaled to 64 px tall. Drawn
			// at (16,16), it leaves 16 px margins in a 96 px view, and iconWidth becomes its width
			// plus 32.
			float sideOffset = height / 3f;

			Bitmap toolBarImage = BitmapFactory.decodeResource(getResources(), MarketConfig.getResourceId(resources, "icon", "drawable"));
			toolBarImage = scaleBitmapToHeight(toolBarImage, 2 * (height - sideOffset));

			canvas.drawBitmap(toolBarImage, sideOffset, sideOffset, null);

			iconWidth = toolBarImage.getWidth() + 2 * sideOffset;

			Paint borderPaint = new Paint();
			borderPaint.setColor(Color.BLACK);
			borderPaint.setStrokeWidth(resources.getDimension(MarketConfig.getResourceId(resources, "sp1", "dimen")));
			Style borderStyle = Style.STROKE;
			borderPaint.setStyle(borderStyle);
			if (actionResId != 0) {

				fillPaint.setARGB(37, 255, 255, 255);

				// Four thirds of height plus a ninth of the view width. Example: height 48 and
				// width 900 give 64+100=164. The box then spans right-164 to right-16, inset 16 at
				// top and bottom.
				actionWidth = height / 3 + height / 3 + height / 3 + height / 3 + (renderRect.right - renderRect.left) / 9f;
				canvas.drawRoundRect(new RectF(renderRect.right - actionWidth, renderRect.top + height / 3, renderRect.right - height / 3, renderRect.bottom
						- height / 3), 5, 5, fillPaint);
				canvas.drawRoundRect(new RectF(renderRect.right - actionWidth, renderRect.top + height / 3, renderRect.right - height / 3, renderRect.bottom
						- height / 3), 5, 5, borderPaint);

				fillPaint.setColor(0xff999999);
				fillPaint.setTextSize(size);
				Paint p = new Paint();
				p.setTextSize(size);
				Rect rect = new Rect();
				p.getTextBounds(resources.getString(actionResId), 0, resources.getString(actionResId).length(), rect);
				int y = (int) height + (rect.height() >> 1);
				float x = rect.width() / 2;
				// (actionWidth + height/3)/2 is the box's midpoint measured from the right edge;
				// in the example it is 90, halfway between 164 and 16.
				canvas.drawText(resources.getString(actionResId), renderRect.right - (actionWidth + height / 3) / 2 - x, y, fillPaint);
			}

			// Shown only when lockLevel is 0 and either data is loaded or showDelayTip is set. It
			// is also skipped when the exchange code is GTJ and the current activity's class name
			// contains "trade".
			if (MarketConfig.lockLevel == 0 && (MarketConfig.isLoaded || showDelayTip)) {
				String activityName = BaseActivity.getCurrentActivity().getClass().getName();
				if ((!"GTJ".equals(MarketConfig.exchangeCode) || activityName.indexOf("trade") == -1)
						&& (market.equals("HKG") || market.equals("HKEX")) && delayTipEnabled) {
					fillPaint.setColor(0xff999999);
					fillPaint.setTextSize(size);
					Paint p = new Paint();
					p.setTextSize(size);
					Rect rect = new Rect();
					p.getTextBounds(resources.getString(MarketConfig.getResourceId(resources, "delay_tips", "string")), 0,
							resources.getString(MarketConfig.getResourceId(resources, "delay_tips", "string")).length(), rect);
					fillPaint.setColor(Color.RED);

					// Fitted to the width left between the icon and the action box and to half of
					// height. It is drawn in red, centred, with its baseline at half the tip's
					// bounds height at the base size, near the top edge.
					float textSize = measureTextSize(renderRect.right - actionWidth - iconWidth, height / 2, resources.getString(MarketConfig.getResourceId(resources,
							"delay_tips", "string")));
					fillPaint.setTextSize(textSize);
					int x = getTextRect(resources.getString(MarketConfig.getResourceId(resources, "delay_tips", "string")), textSize).width() >> 1;
					canvas.drawText(resources.getString(MarketConfig.getResourceId(resources, "delay_tips", "string")), (renderRect.right >> 1) - x,
							rect.height() / 2, fillPaint);
					fillPaint.setColor(Color.WHITE);
				}
			}

			// The fixed credit line appears for HKG or HKEX when the title contains ".HK" or one
			// of the listed labels. The buy and sale labels are compared with spaces removed on
			// both sides.
			if (title != null
					&& (title.contains(".HK")
							|| title.contains(resources.getString(MarketConfig.getResourceId(resources, "choice_label", "string")))
							|| title.contains(resources.getString(MarketConfig.getResourceId(resources, "rank_title", "string")))
							|| title.contains(resources.getString(MarketConfig.getResourceId(resources, "index_label", "string")))
							|| title.contains(resources.getString(MarketConfig.getResourceId(resources, "trade_money_stock", "string")))
							|| title.replaceAll(" ", "").contains(
									resources.getString(MarketConfig.getResourceId(resources, "trade_buy", "string")).replaceAll(" ", ""))
							|| title.replaceAll(" ", "").contains(
									resources.getString(MarketConfig.getResourceId(resources, "trade_sale", "string")).replaceAll(" ", "")) || title
							.contains(resources.getString(MarketConfig.getResourceId(resources, "trade_bottom_change", "string"))))
					&& (market.equals("HKG") || market.equals("HKEX"))) {

				Paint p = new Paint();
				p.setTextSize(size);
				Rect rect = new Rect();
				fillPaint.setColor(Color.RED);
				p.getTextBounds("Powered by Sample Quote Systems", 0, "Powered by Sample Quote Systems".length(), rect);
				float textSize = measureTextSize(renderRect.right - actionWidth - iconWidth, height / 2, "Powered by Sample Quote Systems");
				int x = getTextRect("Powered by Sample Quote Systems", textSize).width() >> 1;
				// The baseline sits a quarter of the text height above the vertical midline, so
				// this line shares the space above the title.
				int y = (int) height - (rect.height() >> 2);
				fillPaint.setTextSize(textSize);
				canvas.drawText("Powered by Sample Quote Systems", (renderRect.right >> 1) - x, y, fillPaint);
			}

			// The subtitle is drawn in yellow, centred, just above the bottom edge, and fillPaint
			// is then reset to white.
			if (subtitle != null && subtitle.length() > 0) {
				Paint p = new Paint();
				p.setTextSize(size);
				Rect rect = new Rect();
				fillPaint.setColor(Color.YELLOW);
				p.getTextBounds(subtitle, 0, subtitle.length(), rect);
				float textSize = measureTextSize(renderRect.right - actionWidth - iconWidth, height / 2, subtitle);
				fillPaint.setTextSize(textSize);
				fillPaint.getTextBounds(subtitle, 0, subtitle.length(), rect);
				int x = getTextRect(subtitle, textSize).width() >> 1;

				canvas.drawText(subtitle, (renderRect.right >> 1) - x, renderRect.height() - (rect.height() >> 1), fillPaint);
				fillPaint.setColor(Color.WHITE);
			}
			// A title resource id takes precedence; setTitle and setTitleResId each clear the
			// other.
			if (titleResId != 0 || title != null) {
				String temp;
				if (titleResId != 0) {
					temp = resources.getString(titleResId);
				} else {
					temp = title;
				}

				fillPaint.setColor(0xff999999);
				fillPaint.setTextSize(size);
				Paint p = new Paint();
				p.setTextSize(size);
				Rect rect = new Rect();
				p.getTextBounds(temp, 0, temp.length(), rect);
				// The baseline is three quarters of the base-size text height below the midline.
				// The text is fitted to the free width minus height/3 and drawn shifted left by
				// two thirds of height.
				int y = (int) height + ((rect.height() >> 1) * 3 / 2);

				float textSize = measureTextSize(renderRect.right - actionWidth - iconWidth - height / 3, height, temp);
				fillPaint.setTextSize(textSize);
				int x = getTextRect(temp, textSize).width() >> 1;
				canvas.drawText(temp, (renderRect.right >> 1) - x - height / 3f * 2f, y, fillPaint);
			}

			if (showArrows) {
				Paint alphaPaint = new Paint();
				alphaPaint.setAlpha(100);
				Bitmap arrowImage = BitmapFactory.decodeResource(getResources(), MarketConfig.getResourceId(resources, "up", "drawable"));
				arrowWidth = arrowImage.getWidth();
				// Both arrows are scaled to four thirds of height and drawn at y = height/4.
				// prevArrowX sits a quarter into the free space, and nextArrowX sits half the free
				// space plus half an arrow width further right. Example: free space 600 and arrow
				// width 40 put the next arrow 320 px after the previous one.
				arrowImage = scaleBitmapToHeight(arrowImage, 4f * height / 3f);
				float freeSpace = renderRect.right - actionWidth - iconWidth - height / 3;
				prevArrowX = sideOffset + iconWidth + freeSpace / 4f - arrowImage.getWidth() / 2 * 2;
				canvas.drawBitmap(arrowImage, prevArrowX, height / 4f, alphaPaint);
				Bitmap downImage = BitmapFactory.decodeResource(getResources(), MarketConfig.getResourceId(resources, "down", "drawable"));
				downImage = scaleBitmapToHeight(downImage, 4f * height / 3f);
				nextArrowX = prevArrowX + ((int) freeSpace >> 1) + (arrowImage.getWidth() >> 1);
				canvas.drawBitmap(downImage, nextArrowX, height / 4f, alphaPaint);

				arrowImage.isRecycled();
				downImage.isRecycled();
			}
			toolBarImage.isRecycled();

		} else if (style == 1) {
			// Integer division splits the width evenly; an empty list divides by 1 so no tab is
			// drawn and there is no division by zero.
			int tabWidth = renderRect.right / (items.size() != 0 ? items.size() : 1);
			Bitmap bmp;
			for (int i = 0; i < items.size(); i++) {
				MenuItemData data = (MenuItemData) items.get(i);
				// In this style getImageRes supplies the icon, getTag a second bitmap and
				// getTextRes the label.
				Bitmap icon = BitmapFactory.decodeResource(getResources(), data.getImageRes());
				bmp = BitmapFactory.decodeResource(getResources(), data.getTag());
				icon = scaleBitmapToHeight(icon, height - 2);
				bmp = scaleBitmapToHeight(bmp, height - 2);
				// The icon is centred in its tab with its top at height/5 below the top edge. The
				// label is centred under it, 4 px above the bottom, in gray.
				int x = tabWidth * i + (tabWidth / 2 - icon.getWidth() / 2);
				data.getTextRes();
				canvas.drawBitmap(icon, x, renderRect.top + height / 5f, null);
				canvas.drawText(resources.getString(data.getTextRes()), tabWidth * i + tabWidth / 2, renderRect.bottom - 4, grayTextPaint);

				bmp.isRecycled();
				icon.isRecycled();
			}
			fillPaint.setColor(0xff434343);
			if (style == 0) {
				canvas.drawLine(renderRect.left, renderRect.bottom - 1, renderRect.right, renderRect.bottom, fillPaint);
			} else if (style == 1) {
				// For this style the separator is drawn along the top edge.
				canvas.drawLine(renderRect.left, renderRect.top, renderRect.right, renderRect.top + 1, fillPaint);
			}

			System.gc();

		} else if (style == 2) {
			int tabWidth = renderRect.right / (items.size() != 0 ? items.size() : 1);

			// A new white paint replaces fillPaint, and later draws keep using it.
			fillPaint = new Paint();

			fillPaint.setStyle(Style.FILL);
			fillPaint.setColor(Color.parseColor("#FFFFFFFF"));
			fillPaint.setAntiAlias(true);

			size = measureTextSize(0f, height, "测试");
			fillPaint.setTextSize(size);
			// The width of one character serves as padding on each side of the selection
			// underline.
			Rect charRect = getTextRect("测", size);
			for (int i = 0; i < items.size(); i++) {
				MenuItemData data = (MenuItemData) items.get(i);
				Rect textRect = getTextRect(resources.getString(data.getTextRes()), size);

				// The item whose getTextRes equals selectedItem is highlighted. With selectedItem
				// 0, the first tab is highlighted instead.
				if (data.getTextRes() != selectedItem) {
					if (selectedItem == 0 && i == 0) {
						fillPaint.setColor(Color.parseColor("#33B5E5"));
						Paint pLine = new Paint();

						pLine.setStyle(Style.FILL);
						pLine.setColor(Color.parseColor("#33B5E5"));

						pLine.setStrokeWidth(2f);

						// The underline spans the label plus one character each side, clamped to
						// the tab. On a #DCDCDC background, a 4 px line across the whole tab is
						// drawn instead.
						float left = (tabWidth * i + tabWidth / 2 - textRect.width() / 2 - charRect.width());
						float right = (tabWidth * i + tabWidth / 2 + textRect.width() / 2) + charRect.width();
						float min = tabWidth * i;
						float max = tabWidth * i + tabWidth;
						if (left < min) {
							left = min;
						}
						if (right > max) {
							right = max;
						}
						if (backgroundColor == Color.parseColor("#DCDCDC")) {
							pLine.setStrokeWidth(4f);
							canvas.drawLine(tabWidth * i, renderRect.bottom - 2, tabWidth * i + tabWidth, renderRect.bottom - 2, pLine);
						} else {

							canvas.drawLine(left, renderRect.bottom - 1, right, renderRect.bottom - 1, pLine);

						}
					} else {
						// Unselected labels are dark translucent on the #DCDCDC background and
						// gray otherwise.
						if (backgroundColor == Color.parseColor("#DCDCDC")) {
							fillPaint.setColor(Color.parseColor("#70404040"));
						} else {
							fillPaint.setColor(0xff999999);
						}
					}
				} else {
					fillPaint.setColor(Color.parseColor("#33B5E5"));
					Paint pLine = new Paint();

					pLine.setStyle(Style.FILL);
					pLine.setColor(Color.parseColor("#33B5E5"));

					pLine.setStrokeWidth(2f);

					float left = (tabWidth * i + tabWidth / 2 - textRect.width() / 2 - charRect.width());
					float right = (tabWidth * i + tabWidth / 2 + textRect.width() / 2) + charRect.width();
					float min = tabWidth * i;
					float max = tabWidth * i + tabWidth;
					if (left < min) {
						left = min;
					}
					if (right > max) {
						right = max;
					}
					if (backgroundColor == Color.parseColor("#DCDCDC")) {
						pLine.setStrokeWidth(4f);
						canvas.drawLine(tabWidth * i, renderRect.bottom - 2, tabWidth * i + tabWidth, renderRect.bottom - 2, pLine);
					} else {

						canvas.drawLine(left, renderRect.bottom - 1, right, renderRect.bottom - 1, pLine);

					}
				}

				// The label baseline sits one third of the height above the bottom.
				canvas.drawText(resources.getString(data.getTextRes()), tabWidth * i + tabWidth / 2 - textRect.width() / 2, renderRect.bottom
						- renderRect.bottom / 3, fillPaint);

				// The last tab gets no divider. Dividers run from one fifth to four fifths of the
				// height on #DCDCDC, otherwise from one third to two thirds; example: bottom 90
				// gives 18 to 72 or 30 to 60.
				if (i + 1 != items.size()) {

					fillPaint.setStrokeWidth(1f);
					fillPaint.setColor(0xff999999);
					if (backgroundColor == Color.parseColor("#DCDCDC")) {
						canvas.drawLine((i + 1) * tabWidth, renderRect.bottom - (renderRect.bottom - renderRect.bottom / 5), (i + 1) * tabWidth, renderRect.bottom
								- renderRect.bottom / 5, fillPaint);
					} else {
						canvas.drawLine((i + 1) * tabWidth, renderRect.bottom - (renderRect.bottom - renderRect.bottom / 3), (i + 1) * tabWidth, renderRect.bottom
								- renderRect.bottom / 3, fillPaint);
					}
				}

			}
			fillPaint.setShader(null);
			fillPaint.setColor(0xff999999);
			fillPaint.setStrokeWidth(1f);
			// A gray line closes the bottom edge under all tabs.
			canvas.drawLine(0, renderRect.bottom - 1, renderRect.right, renderRect.bottom - 1, fillPaint);

		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_UP acts; every event is consumed by the return true below.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			break;
		}
		case MotionEvent.ACTION_UP: {

			if (style == 0) {
				// On the login screen a tap on the icon shows LoginTipDialog. Elsewhere it opens a
				// menu of four entries, or five when lockScreenEnabled is set, handled by a
				// ToolBarMenuListener for this toolbar.
				if (event.getX() < iconWidth && BaseActivity.getCurrentActivity() instanceof LoginActivity) {
					new LoginTipDialog(context).show();
				} else if (event.getX() < iconWidth && !(BaseActivity.getCurrentActivity() instanceof LoginActivity)) {
					ArrayList items = new ArrayList();
					items.add(new MenuItemData(MarketConfig.getResourceId(resources, "menu_home", "string"), MarketConfig.getResourceId(resources, "menu_zhuye", "drawable"), -1));
					items.add(new MenuItemData(MarketConfig.getResourceId(resources, "menu_optional", "string"), MarketConfig.getResourceId(resources, "menu_zixuan",
							"drawable"), -1));
					items.add(new MenuItemData(MarketConfig.getResourceId(resources, "menu_rank", "string"), MarketConfig.getResourceId(resources, "menu_zhishu",
							"drawable"), -1));
					items.add(new MenuItemData(MarketConfig.getResourceId(resources, "menu_systemsetting", "string"), MarketConfig.getResourceId(resources,
							"menu_shezhi", "drawable"), -1));
					if (MarketConfig.lockScreenEnabled) {
						items.add(new MenuItemData(MarketConfig.getResourceId(resources, "menu_trade", "string"), MarketConfig.getResourceId(resources,
								"menu_jiaoyi", "drawable"), -1));
					}
					ToolBarMenuDialog dialog = new ToolBarMenuDialog(context, items, new ToolBarMenuListener(this));
					dialog.show().show();
				} else if (event.getX() > width - actionWidth) {
					if (listener != null) {
						listener.onItemSelected(actionResId);
					}
				} else if (showArrows && prevArrowX < event.getX() && prevArrowX + arrowWidth > event.getX()) {
					if (listener != null) {
						listener.onItemSelected(MarketConfig.getResourceId(resources, "menu_prev", "string"));
					}
				} else if (showArrows && nextArrowX < event.getX() && nextArrowX + arrowWidth > event.getX()) {
					if (listener != null) {
						listener.onItemSelected(MarketConfig.getResourceId(resources, "menu_next", "string"));
					}
				}
				// Style 0 leaves here without calling invalidate.
				break;
			} else if (style == 1) {
				Rect renderRect = new Rect();
				getDrawingRect(renderRect);
				float tabWidth = renderRect.right / (items.size() != 0 ? items.size() : 1);
				// Subtracting the fractional part floors the quotient for non-negative x. Example:
				// 720 px and 4 items give tabWidth 180, so x=400 gives 2.22 and index 2.
				int index = (int) (event.getX() / tabWidth - event.getX() / tabWidth % 1f);
				if (items.size() <= index)
					break;
				MenuItemData menuItem = (MenuItemData) items.get(index);
				if (listener != null) {
					// An item with sub-items opens them in a dialog that reports straight to the
					// listener; other items report their text resource id.
					if (menuItem.getSubItems().size() > 0) {
						ToolBarMenuDialog dialog = new ToolBarMenuDialog(context, menuItem.getSubItems(), listener);
						dialog.show().show();
					} else {
						listener.onItemSelected(menuItem.getTextRes());
					}
				}
				String activityName = BaseActivity.getCurrentActivity().getClass().getName();
				// only trade screens are redrawn after a tab tap
				if (activityName.indexOf("trade") == -1) {
					break;
				}
			} else if (style == 2) {
				Rect renderRect = new Rect();
				getDrawingRect(renderRect);
				float tabWidth = renderRect.right / (items.size() != 0 ? items.size() : 1);
				int index = (int) (event.getX() / tabWidth - event.getX() / tabWidth % 1f);
				if (items.size() <= index) {
					break;
				}
				MenuItemData data = (MenuItemData) items.get(index);
				// The selection is stored before the listener is called, so a listener that reads
				// or changes it sees the new value.
				selectedItem = data.getTextRes();
				if (listener != null) {
					listener.onItemSelected(data.getTextRes());
				}
			} else {
				break;
			}
			invalidate();

			break;
		}
		default:
			break;
		}
		return true;
	}

	public final void setListener(MenuItemListener listener) {
		this.listener = listener;
	}

	public final void setTitleResId(int titleResId) {
		// Clearing title makes the resource id the only source of the title.
		this.title = null;
		this.titleResId = titleResId;
		postInvalidate();
	}

	public final void setShowDelayTip(boolean showDelayTip) {
		// No redraw is requested; the flag takes effect on the next draw.
		this.showDelayTip = showDelayTip;
	}

	public final void setTitle(String title) {
		this.titleResId = 0;
		this.title = title;
		postInvalidate();
	}

	public final void setShowArrows(boolean showArrows) {
		// No redraw is requested, and arrow taps hit-test against positions from the last draw.
		this.showArrows = showArrows;
	}

	public final void setActionResId(int actionResId) {
		this.actionResId = actionResId;
		postInvalidate();
	}

	public final void setSubtitle(String str) {
		this.subtitle = str;
		postInvalidate();
	}

	public final void addItem(MenuItemData menuItem) {
		// No redraw is requested; the new tab appears and becomes tappable after the next draw.
		items.add(menuItem);
	}

	public final ArrayList getItems() {
		// Returns the live list, so changes made through it alter what is drawn and what taps
		// resolve to.
		return items;
	}

	public final void setSelectedItem(int selectedItem) {
		// Expects a text resource id such as an item's getTextRes; 0 highlights the first tab.
		this.selectedItem = selectedItem;
		postInvalidate();
	}

	public final void setDelayTipEnabled(boolean delayTipEnabled) {
		this.delayTipEnabled = delayTipEnabled;
	}

	public final void setMarket(String market) {
		this.market = market;
		postInvalidate();
	}

	@Override
	public void setBackgroundColor(int color) {
		// The colour is only stored, with no redraw; onDraw applies it. 0 falls back to the
		// background resource.
		this.backgroundColor = color;
	}

	@Override
	public void setBackgroundResource(int resId) {
		// The resource is only stored and is used by onDraw when no colour is set.
		this.backgroundRes = resId;
	}

}
