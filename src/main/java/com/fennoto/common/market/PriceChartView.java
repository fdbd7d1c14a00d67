/*
 * Draws the quote header strip of the detail screen: the current price with an up/down arrow and
 * colour, the change figures, the stock label, an optional time line, and a title with a corner
 * triangle that acts as a toggle. Every value comes from the shared PriceDetail, and drawing uses
 * detail.textPaint, which is reset again at the end of onDraw. When showArrow is set, a tap
 * released in the right-hand title area flips detail.loaded. It then redraws this view and
 * detail.priceView, and onDraw picks the "ten_price" or "five_price" title from the new value.
 */
package com.fennoto.common.market;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.market.data.IndexQuote;
import com.fennoto.common.market.feed.MarketConfig;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

// “五档”报表
final class PriceChartView extends View implements
		android.view.View.OnTouchListener {

	/**
	 * Grey used for the bottom rule, the title text and the triangle.
	 */
	private int lineColor;
	private int accentColor;
	/**
	 * When false, the title and triangle are hidden and onTouch ignores every touch.
	 */
	private boolean showArrow;
	final PriceDetail detail;
	
	public PriceChartView(PriceDetail pricedetail, Context context) {
		super(context);
		showArrow = false;
		lineColor = 0xFF999999;
		accentColor = Color.parseColor("#33B5E5");
		detail = pricedetail;
		// The view handles its own touches, so onTouch below is the only touch path.
		super.setOnTouchListener(this);
	}

	public final void setShowArrow(boolean flag) {
		showArrow = flag;
	}

	protected final void onDraw(Canvas canvas) {
		Rect rect = new Rect();
		getDrawingRect(rect);
		int i = rect.width();
		int j = rect.height();
		// 绘制底边线
		detail.textPaint.setColor(lineColor);
		// The rule sits at j - 1 because the last visible pixel row is height - 1.
		canvas.drawLine(0.0F, j - 1, i, j - 1, detail.textPaint);
		// 绘制“十档箭头”标题
		String title;
		if (detail.loaded) {
			title = detail.resources.getString(MarketConfig.getResourceId(
					detail.resources, "ten_price", "string"));
		} else {
			title = detail.resources.getString(MarketConfig.getResourceId(
					detail.resources, "five_price", "string"));
		}
		detail.textPaint.setColor(accentColor);
		Rect rect1 = PriceDetail.measureTextBounds(title, detail.textSize);
		// f is the width reserved on the right for the title area. For example, a title 60 px wide
		// with halfDigitWidth 5 gives 60 + 20 = 80, and the volume text at f1 is placed left of
		// this area.
		float f = rect1.width() + detail.halfDigitWidth * 4;
		Path path = new Path();
		// Closed triangle in the bottom-right corner, running from 2 × halfDigitWidth left of the
		// edge up to half the title height.
		path.moveTo(i - detail.halfDigitWidth * 2, j - 2);
		path.lineTo(i, j - (rect1.height() >> 1));
		path.lineTo(i, j - 2);
		path.close();
		detail.textPaint.setStyle(Paint.Style.FILL);
		detail.textPaint.setColor(lineColor);
		if (showArrow) {
			canvas.drawText(title, i - rect1.width() - detail.halfDigitWidth * 2,
					j - (rect1.height() >> 2), detail.textPaint);
			canvas.drawPath(path, detail.textPaint);
		}
		detail.textPaint.setStyle(Paint.Style.STROKE);
		// 绘制个股类型
		String s2 = detail.getStockLabel();
		Rect rect2 = PriceDetail.measureTextBounds(s2, ((int) detail.textSize) * 2 / 3);
		// reset clears colour, size and style, so the size and colour are set again before the
		// label is drawn.
		detail.textPaint.reset();
		detail.textPaint.setTextSize(((int) detail.textSize) * 2 / 3);
		detail.textPaint.setColor(-1);
		canvas.drawText(s2, detail.halfDigitWidth, detail.halfDigitWidth+rect2.height(), detail.textPaint);
		// 绘制时间
		SimpleDateFormat simpledateformat = new SimpleDateFormat("",
				Locale.SIMPLIFIED_CHINESE);
		simpledateformat.setTimeZone(TimeZone.getTimeZone("GMT"));
		simpledateformat.applyPattern("yyyy-MM-dd HH:mm ");
		// format receives a Double, which SimpleDateFormat accepts as a millisecond count. The
		// pattern is applied in GMT after MarketConfig.serverTimeOffset is subtracted.
		String s = simpledateformat.format(Double
				.valueOf((double) System.currentTimeMillis()
						- MarketConfig.serverTimeOffset)) + "EST";
        if(MarketConfig.serverTimeOffset != 0
        		&&('N' == detail.stockPrice.name.charAt(0) || 'n' == detail.stockPrice.name.charAt(0))){
        	canvas.drawText(s, detail.halfDigitWidth,
					j - 2, detail.textPaint);
        }
        
		// 绘制当前价
		String arrow = "";
		// k stays white when the price equals basePrice, and the arrow is left empty.
		int k = Color.WHITE;
		// k is the price colour, and it is reused below for the volume and change text.
		if (detail.lastPrice > detail.basePrice) {
			k = MarketConfig.getColorByType(detail.resources,
					MarketConfig.sortMode, 0);
			arrow = "↑";
		} else if (detail.lastPrice < detail.basePrice) {
			k = MarketConfig.getColorByType(detail.resources,
					MarketConfig.sortMode, 1);
			arrow = "↓";
		}
		// The formatted price is cut to at most 7 characters so it fits at twice the text size.
		String s3 = StringUtil.truncateToNumber(NumberUtils.formatDecimal(
				detail.lastPrice, detail.decimalDigits), 7);
		Rect rect5 = PriceDetail.measureTextBounds(s3, 2.0F * detail.textSize);
		if('N' == detail.stockPrice.name.charAt(0) || 'n' == detail.stockPrice.name.charAt(0))
			canvas.drawText("USD",detail.halfDigitWidth, rect5.height(),
					detail.textPaint);//显示USD
			
		detail.textPaint.setTextSize(2.0F * detail.textSize);
		detail.textPaint.setColor(k);
		canvas.drawText(s3, rect1.width() >> 1, (rect2.height()>>1)+detail.halfDigitWidth + rect5.height(),
				detail.textPaint);
		detail.textPaint.setTextSize(4F * detail.textSize / 3F);
		canvas.drawText(arrow, (rect1.width() >> 1) + rect5.width()
				+ detail.halfDigitWidth * 2, (rect2.height()>>1)+rect5.height(),
				detail.textPaint);
		
		// The unbraced if wraps the whole braced block, so the market title is drawn only for
		// names starting with N or n whose payload is not an IndexQuote.
		if(!(detail.stockPrice.payload instanceof IndexQuote))
			if('N' == detail.stockPrice.name.charAt(0) || 'n' == detail.stockPrice.name.charAt(0)){
		double marketValue = detail.sellVolumes[4];
		// Values above 1,000,000 are divided by 100 before the title lookup. For example,
		// 2,500,000 becomes 25,000.
		if(marketValue > 1000000)
		marketValue/=100;
		int market = NumberUtils.getMarketTitleId(detail.resources, marketValue);
		String marketStr = detail.resources.getString(market);

		Rect rect3 = PriceDetail.measureTextBounds(s2, ((int) detail.textSize) * 2 / 3);
		detail.textPaint.reset();
		detail.textPaint.setTextSize(((int) detail.textSize) * 2 / 3);
		detail.textPaint.setColor(-1);
		
		canvas.drawText(marketStr,
				rect1.width() / 4 + rect5.width() + detail.halfDigitWidth * 2 - rect3.width(),
				detail.halfDigitWidth+rect2.height(), detail.textPaint);
		}

		// 绘制“成交额（量）”
		s3 = StringUtil.truncateToNumber(detail.volumeText, 8);
		Rect rect6 = PriceDetail.measureTextBounds(s3, detail.textSize);
		// f1 right-aligns the volume text against the reserved title area. With a width of 480, a
		// text width of 50, halfDigitWidth 5 and f 80, f1 = 480 − 55 − 80 = 345.
		float f1 = i - (rect6.width() + detail.halfDigitWidth) - f;
		float f2 = j - detail.halfDigitWidth * 2;
		detail.textPaint.setColor(k);
		detail.textPaint.setTextSize(detail.textSize);
		canvas.drawText(s3, f1, f2, detail.textPaint);
		// 绘制“涨跌”
		detail.textPaint.setColor(-1);
		s3 = detail.resources.getString(MarketConfig.getResourceId(
				detail.resources, "rise_down", "string"));
		Rect rect7 = PriceDetail.measureTextBounds(s3, detail.textSize);
		// The "rise_down" label ends 2 × halfDigitWidth left of the volume text, and f3 is reused
		// as the left edge of the upper row.
		float f3 = (f1 - detail.halfDigitWidth * 2) - rect7.width();
		canvas.drawText(s3, f3, f2, detail.textPaint);
		// 绘制“涨幅”
		float f4 = rect7.height() + (rect7.height() >> 1);
		detail.textPaint.setColor(-1);
		s3 = detail.resources.getString(MarketConfig.getResourceId(
				detail.resources, "rise_rate", "string"));
		Rect rect8 = PriceDetail.measureTextBounds(s3, detail.textSize);
		canvas.drawText(s3, f3, f4, detail.textPaint);
		// 绘制“涨跌幅”或“现量”
		float f8 = f3 + rect8.width() + detail.halfDigitWidth;
		String s5 = StringUtil.truncateToNumber(detail.priceText, 8);
		PriceDetail.measureTextBounds(s5, detail.textSize);
		detail.textPaint.setColor(k);
		canvas.drawText(s5, f8, f4, detail.textPaint);

		// Leaves detail.textPaint plain, at the base size and white, for whatever draws with it
		// next.
		detail.textPaint.reset();
		detail.textPaint.setTextSize(detail.textSize);
		detail.textPaint.setColor(-1);
	}

	protected final void onMeasure(int i, int j) {
		// The measure specs are ignored; the size is always the full screen width by three text
		// lines.
		setMeasuredDimension(detail.screenWidth, detail.lineHeight * 3);
	}

	// “五档报价”触摸事件
	public final boolean onTouch(View view, MotionEvent motionevent) {
		String s = detail.resources.getString(MarketConfig.getResourceId(
				detail.resources, "ten_price", "string"));
		Rect rect = PriceDetail.measureTextBounds(s, detail.textSize);
		if (!showArrow) {
			return true;
		}
		switch (motionevent.getAction()) {
		default:
			break;
		case MotionEvent.ACTION_UP:
			float f = motionevent.getX();
			float f1 = motionevent.getY();
			// The hit area is the title strip at the right edge (title width + 4 × halfDigitWidth)
			// within the view's three-line height.
			if(f > getWidth() - rect.width() - detail.halfDigitWidth * 4 && f1 < detail.lineHeight * 3){
				//处理十档买卖价显示与消失
				detail.pendingCount = 0;
				// Turning off works anywhere in the strip, but turning on needs y between 1.5 and
				// 3 title heights.
				if (detail.loaded) {
					detail.loaded = false;
					postInvalidate();
					detail.priceView.postInvalidate();
				} else if (f1 > rect.height() + (rect.height() >> 1)
						&& f1 < rect.height() * 3) {
					detail.loaded = true;
					postInvalidate();
					detail.priceView.postInvalidate();
				}
			}
			break;
		}
		return true;
	}
}
