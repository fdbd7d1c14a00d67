/*
 * Draws an intraday trend screen for one quote: a price polyline, a second yellow series, volume
 * bars, a left price scale, right percentage labels, session dividers and time labels, a
 * right-hand panel, and a crosshair info box. All layout metrics, data arrays, flags and the
 * shared labelPaint live in the DetailTrend object held in trend. The view reads and writes that
 * object from the UI thread and from a polling thread. onDraw sets the area heights, parses data
 * through trend, paints everything into a fresh bitmap through one reused Canvas, and copies that
 * bitmap to the view. Key and touch input move trend.selectedIndex and call postInvalidate. When
 * MarketConfig.numberMode is not 1 and refreshSecondsM is positive, run() polls for data on a
 * background thread until trend.sensorResumed turns false.
 */
package com.fennoto.common.market;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.market.data.QuoteSnapshot;
import com.fennoto.common.market.feed.MarketConfig;

import dalvik.system.VMRuntime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 分时图画布视图
 * <p>
 * 负责分时走势、成交量柱、报价面板及十字光标的绘制，并处理方向键、触摸与定时刷新。
 */
final class DetailTrendView extends View implements Runnable {

    /**
     * Shared screen state: sizes, offsets, price/volume/time arrays, the paint, and the flags that
     * gate input and polling. The UI thread writes it from the drawing and input methods, and the
     * polling thread started by the constructor reads its flags.
     */
    final DetailTrend trend;

    /**
     * Reused on every frame. onDraw points it at a newly created bitmap each time, so nothing
     * drawn in one frame carries into the next.
     */
    private Canvas canvas = null;

    /**
     * 构造函数：初始化布局参数与绘图画布，订阅行情或启动刷新线程
     */
    public DetailTrendView(DetailTrend pageParam, Context context) {
        super(context);
        this.trend = pageParam;
        // Clears the price limits and seeds the volume range (max 0, min Double.MAX_VALUE), so the
        // first pass over volumes in drawContent can only widen it from there.
        this.resetRange();
        setFocusable(true);
        setLongClickable(true);
        boolean loaded = trend.firstLoad;
        // scrollX is used as the baseline y of the first text row, and the chart top is scrollX -
        // textHeight. Doubling textHeight therefore puts the chart top exactly one text height
        // below the view top.
        trend.scrollX = trend.textHeight << 1;
        // Without first load the left scale is 0 wide and the right panel takes 14 digit widths
        // for stockPrice.offset 15008, 18 when the trade or depth panel shows, and 20 otherwise. On first
        // load the left scale is 8 digit widths and there is no right panel.
        if (!loaded) {
            trend.scrollY = 0;
            if (trend.stockPrice.offset == 15008) {
                trend.lastSelected = trend.digitWidth * 14;
            } else if (trend.showTrade || trend.showDepth) {
                trend.lastSelected = trend.digitWidth * 18;
            } else {
                trend.lastSelected = trend.digitWidth * 20;
            }
        } else {
            trend.scrollY = trend.digitWidth * 8;
            trend.lastSelected = 0;
        }
        // Plot width is what remains between the left scale and the right panel. For example,
        // screen 480, scrollY 0 and lastSelected 20 * 12 = 240 leave 240 px.
        trend.pointCount = ((trend.screenWidth - (trend.scrollY) - trend.lastSelected));
        // Starts as the session length in minutes. drawContent later replaces it with the number
        // of prices actually received.
        trend.pageOffset = trend.totalMinutes;
        // Horizontal pixels per minute. With 240 px and 240 minutes each point gets 1.0 px, and
        // with 241 minutes slightly less. The crosshair, the bars and both polylines all multiply
        // by this value.
        trend.touchX = (float) trend.pointCount / (float) trend.totalMinutes;
        trend.resetPageStart();
        // -1 means no crosshair. onDraw then resets crosshairSide to 0, and drawCrosshairInfo
        // returns at once.
        trend.selectedIndex = -1;
        // run() loops while this is true, so it must be set before the polling thread below is
        // started.
        trend.sensorResumed = true;
        this.canvas = new Canvas();
        //更新界面
        trend.refreshHandler = new GestureHandler(this);
        // With numberMode 1, data arrives through a requestStock subscription and no polling
        // thread is created. Otherwise a thread polls only when refreshSecondsM is above zero;
        // with 0 or less, nothing refreshes from here.
        if (MarketConfig.numberMode == 1) {
            // The manager's activity is set before the request is issued.
            trend.quoteManager.activity = trend;
            trend.quoteManager.requestStock(trend.stockPrice.name, 1, 1);
        } else if (MarketConfig.refreshSecondsM > 0) {
            Thread refreshThread = new Thread(this);
            refreshThread.start();
        }
    }

    /**
     * Clears the three price references on trend and restarts the volume extremes. Within this
     * class it is called only by the constructor, so drawContent's volume loop keeps extremes
     * across frames.
     */
    final void resetRange() {
        trend.clearUpperLimit();
        trend.clearLowerLimit();
        trend.clearBasePrice();
        trend.maxVolume = 0.0;
        trend.minVolume = Double.MAX_VALUE;
    }

    /**
     * Maps a touch x coordinate, passed in as touchTranPosY, to a point index and picks a side for
     * the info box. It ignores input while MarketConfig.isRunning or trend.busy is set. Touches at
     * or left of the scale edge scrollY, or any touch when firstLoad is false, clear the
     * selection.
     */
    private void updateCrosshair(int touchTranPosY) {
        if (MarketConfig.isRunning || trend.busy) {
            return;
        }
        if ((!(trend.firstLoad)) || (touchTranPosY <= trend.scrollY)) {
            trend.selectedIndex = -1;
        } else {
            // The int cast truncates. Example: scrollY 96, touchX 1.5 and x 246 give (246 - 96) /
            // 1.5 = 100.
            trend.selectedIndex = (int) ((touchTranPosY - trend.scrollY) / trend.touchX);
            trend.selectedIndex = trend.selectedIndex < 0 ? 0 : trend.selectedIndex;
            // Clamped to 0..pageOffset. pageOffset equals prices.length after drawContent, so this
            // upper bound is one past the last price index; drawCrosshairInfo subtracts 1 and
            // clamps again.
            trend.selectedIndex = trend.selectedIndex > trend.pageOffset ? trend.pageOffset : trend.selectedIndex;
            // A point in the right half puts the box on the left (side 1), and a point in the left
            // half puts it on the right (side 2). With index 100 and touchX 1.5, 150 px beyond
            // half of a 240 px plot gives side 1.
            if ((trend.selectedIndex * trend.touchX) > (trend.pointCount / 2)) {
                trend.crosshairSide = 1;
            } else {
                trend.crosshairSide = 2;
            }
        }
        // postInvalidate schedules onDraw, which reads selectedIndex and crosshairSide.
        this.postInvalidate();
    }

    /**
     * Builds the chart data through trend, then paints the grid, session dividers, scale labels,
     * the three series, the header row and the time row. It relies on onDraw having already set
     * lastTickIndex (price area height) and lastPointIndex (volume area height).
     */
    private void drawContent(Canvas paramCanvas) {
        // For codes starting with 'A' or 'B' while showIndexes is off, the data is reset before
        // buildTrendData. The price limits are cleared a second time further down, just before the
        // scale labels use them.
        if (!MarketConfig.showIndexes && ('A' == trend.stockPrice.name.charAt(0) || 'B' == trend.stockPrice.name.charAt(0))) {
            trend.resetData();
        }

        trend.buildTrendData();
        // prices[0] is copied into limitUp only when there are at least two prices.
        // drawCrosshairInfo falls back to it when preClose is 0.
        if (trend.prices.length > 1)
            trend.limitUp = trend.prices[0];
        // This loop only widens maxVolume and minVolume and never narrows them. Values from
        // earlier frames persist until resetRange runs.
        for (int i = 0; i < trend.volumes.length; ++i) {
            if (trend.maxVolume < trend.volumes[i]) {
                trend.maxVolume = trend.volumes[i];
            }
            if (trend.minVolume > trend.volumes[i]) {
                trend.minVolume = trend.volumes[i];
            }
        }
        // From here on, pageOffset is the number of prices. It caps the points drawn per page and
        // the crosshair index.
        trend.pageOffset = trend.prices.length;
        // topBuyStartX is the chart top y. The bottom border line below sits at top + price height
        // + volume height.
        int topBuyStartX = trend.scrollX - trend.textHeight;
        trend.labelPaint.setColor(-6094848);
        paramCanvas.drawLine(1f, trend.lastTickIndex + topBuyStartX + trend.lastPointIndex, trend.scrollY + trend.pointCount,
                trend.lastTickIndex + topBuyStartX + trend.lastPointIndex, trend.labelPaint);
        trend.labelPaint.setColor(-8454144);
        trend.labelPaint.setColor(-6094848);
        // Right border of the whole screen, from the chart top to the bottom of the volume area.
        paramCanvas.drawLine((trend.screenWidth - 1), topBuyStartX, trend.screenWidth - 1,
                trend.lastTickIndex + topBuyStartX + trend.lastPointIndex, trend.labelPaint);

        trend.labelPaint.setColor(-6094848);
        //刻度线间距
        int topTickY = (trend.lastTickIndex + trend.lastPointIndex) / 6;
        int topSellStartX = trend.scrollX - (trend.textHeight);
        trend.labelPaint.setColor(-6094848);
        // Top edge of the plot, from the scale edge scrollY to the plot's right edge.
        paramCanvas.drawLine(trend.scrollY, topSellStartX, trend.scrollY + trend.pointCount, topSellStartX, trend.labelPaint);
        for (int i = 1; i < 6; i++) {
            // Band 2 falls at half the price area, where the base price label is drawn, so it gets
            // colour -4063229. Band 4 is the boundary between price and volume.
            if (2 == i) {
                trend.labelPaint.setColor(-4063229);//昨收线
            } else {
                trend.labelPaint.setColor(-8454144);
            }
            paramCanvas.drawLine(trend.scrollY, topTickY * i + topSellStartX, trend.scrollY + trend.pointCount, topTickY * i + topSellStartX, trend.labelPaint);
        }
        trend.labelPaint.setColor(-8454144);
        // Default position of the session divider: the middle of the plot, used when fewer than
        // two session times exist.
        float horizontal8Width = trend.pointCount / 2;
        //第一交易时段的宽度，用于画时段分隔竖线
        if (trend.timeGraphics.indices != null && trend.timeGraphics.indices.length >= 2) {
            // Session times are stored as HHMMSS integers and set on today's calendar. For
            // example, 93000 gives 9:00:30... no: 93000 / 10000 = 9 hours, 3000 / 100 = 30
            // minutes, 0 seconds, so 9:30:00.
            Calendar startCal = Calendar.getInstance();
            int hour = trend.timeGraphics.indices[0];
            startCal.set(Calendar.HOUR_OF_DAY, hour / 10000);
            hour %= 10000;
            startCal.set(Calendar.MINUTE, hour / 100);
            startCal.set(Calendar.SECOND, hour % 100);

            long dif1 = startCal.getTimeInMillis();

            hour = trend.timeGraphics.indices[1];
            startCal.set(Calendar.HOUR_OF_DAY, hour / 10000);
            hour %= 10000;
            startCal.set(Calendar.MINUTE, hour / 100);
            startCal.set(Calendar.SECOND, hour % 100);

            // Minutes between the two times, plus one to count both end minutes. The int cast
            // applies to the millisecond difference before the division. Example: 93000 to 113000
            // gives 120 + 1 = 121 points.
            int dif = (int) (startCal.getTimeInMillis() - dif1) / 60000 + 1;

            // The divider sits that many points in. At 1.0 px per point, 121 points put it 121 px
            // right of scrollY.
            horizontal8Width = dif * trend.touchX;
        }
        trend.labelPaint.setColor(-8454144);

        //代码以N开头时不画中线
        if (trend.timeGraphics.title != null && 'N' != trend.timeGraphics.title.charAt(0)) {
            paramCanvas.drawLine((trend.scrollY + horizontal8Width), topSellStartX,
                    (trend.scrollY + horizontal8Width), (trend.lastTickIndex + topSellStartX + trend.lastPointIndex), trend.labelPaint);
        }

        // With more than five session times, indices[2] to indices[3] is measured the same way and a
        // second divider is placed that far past the first.
        if (trend.timeGraphics.indices != null && trend.timeGraphics.indices.length > 5) {
            Calendar startCal2 = Calendar.getInstance();
            int hour2 = trend.timeGraphics.indices[2];
            startCal2.set(Calendar.HOUR_OF_DAY, hour2 / 10000);
            hour2 %= 10000;
            startCal2.set(Calendar.MINUTE, hour2 / 100);
            startCal2.set(Calendar.SECOND, hour2 % 100);

            long dif1_2 = startCal2.getTimeInMillis();

            hour2 = trend.timeGraphics.indices[3];
            startCal2.set(Calendar.HOUR_OF_DAY, hour2 / 10000);
            hour2 %= 10000;
            startCal2.set(Calendar.MINUTE, hour2 / 100);
            startCal2.set(Calendar.SECOND, hour2 % 100);

            // Same HHMMSS conversion for indices[2]..indices[3]. This width is added to the first
            // divider's offset, so the second divider is placed relative to the first one and not
            // to the plot's left edge.
            float secondSessionWidth = ((int) (startCal2.getTimeInMillis() - dif1_2) / 60000 + 1) * trend.touchX;
            paramCanvas.drawLine((trend.scrollY + horizontal8Width + secondSessionWidth), topSellStartX,
                    (trend.scrollY + horizontal8Width + secondSessionWidth), (trend.lastTickIndex + topSellStartX + trend.lastPointIndex), trend.labelPaint);
        }
        trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "red", "color")));

        // After buildTrendData has run, the same codes get their limits cleared again, so the
        // labels below are computed from the cleared upperLimit, lowerLimit and basePrice.
        if (!MarketConfig.showIndexes && ('A' == trend.stockPrice.name.charAt(0) || 'B' == trend.stockPrice.name.charAt(0))) {
            trend.clearUpperLimit();
            trend.clearLowerLimit();
            trend.clearBasePrice();
        }
        System.out.println("~~~~~~~~~~4444444444444444~~~~~~~~~~~~~~~`");
        //每一格的价格差
        double digitScaleLength = (trend.upperLimit - trend.lowerLimit) / 4.0D;
        // The labels step down from upperLimit (11, then 10.5) to the middle row, then 9.5 and
        // lowerLimit 9. The middle row prints basePrice rather than the stepped value.
        double startGuideX = trend.upperLimit;
        int chartTop = trend.scrollX - trend.textHeight;
        //十字光标信息框底边
        int labelX = (trend.textHeight << 2) + chartTop + 4;
        // The top label's baseline is 2 px above scrollX. The info box spans chartTop to labelX,
        // which is four text heights plus 4 px, the same height drawCrosshairInfo uses.
        int priceDigitWidth = trend.scrollX - 2;
        //十字光标信息框遮挡时不画刻度
        if (trend.crosshairSide != 1 || priceDigitWidth > labelX || priceDigitWidth < chartTop) {
            // A left label is skipped only when the box is on the left (side 1) and the label's
            // baseline falls inside the box's vertical span. The right percentage checks side 2
            // the same way.
            trend.labelPaint.setColor(MarketConfig.getColorByType(trend.resources, MarketConfig.sortMode, 0));
            String increaseY = NumberUtils.formatDecimal(startGuideX, trend.decimals);
            increaseY = StringUtil.truncateToNumber(increaseY, 7);
            // Right-aligns the text to the scale edge scrollY. When the text is wider than the
            // scale, its x is clamped to 0.
            float increaseTextY = trend.scrollY - trend.labelPaint.measureText(increaseY);
            paramCanvas.drawText(increaseY, (increaseTextY < 0) ? 0 : increaseTextY, trend.scrollX - 2, trend.labelPaint);
        }
        int snapPanelShiftX = trend.scrollY;
        // x of the plot's right edge. Percentages are right-aligned to it.
        int rightEdgeX = trend.pointCount + snapPanelShiftX;
        // A nonzero basePrice is required before dividing by it. Example: guide 11 over base 10
        // gives (11 - 10) / 10 * 100 = 10.00%.
        if ((trend.basePrice != 0) && (trend.crosshairSide != 2 || priceDigitWidth > labelX || priceDigitWidth < chartTop)) {
            double edgeIncrease = (startGuideX - trend.basePrice) / trend.basePrice * 100;
            String increaseRateY = NumberUtils.formatDecimal(edgeIncrease, 2);
            increaseRateY += "%";
            increaseRateY = StringUtil.truncateToNumber(increaseRateY, 8);
            paramCanvas.drawText(increaseRateY, (rightEdgeX - trend.labelPaint.measureText(increaseRateY)), trend.scrollX - 2, trend.labelPaint);
        }
        startGuideX = startGuideX - digitScaleLength;
        // Second row baseline: a quarter of the way down the price area, lifted by half a text
        // height plus 2 px. With scrollX 50, price height 300 and text height 20, that is 50 + 75
        // - 10 - 2 = 113.
        int pageRowHeight = (int) (trend.scrollX + (trend.lastTickIndex * 0.25) - (trend.textHeight >> 1) - 2.0);
        if (trend.crosshairSide != 1 || pageRowHeight > labelX || pageRowHeight < chartTop) {
            trend.labelPaint.setColor(MarketConfig.getColorByType(trend.resources, MarketConfig.sortMode, 0));
            String increaseY = NumberUtils.formatDecimal(startGuideX, trend.decimals);
            increaseY = StringUtil.truncateToNumber(increaseY, 7);
            float increaseTextY = trend.scrollY - trend.labelPaint.measureText(increaseY);
            paramCanvas.drawText(increaseY, (increaseTextY < 0) ? 0 : increaseTextY, pageRowHeight, trend.labelPaint);
        }
        if ((trend.basePrice != 0) && (trend.crosshairSide != 2 || pageRowHeight > labelX || pageRowHeight < chartTop)) {
            double edgeIncrease = (startGuideX - trend.basePrice) / trend.basePrice * 100;
            String increaseRateY = NumberUtils.formatDecimal(edgeIncrease, 2);
            increaseRateY += "%";
            increaseRateY = StringUtil.truncateToNumber(increaseRateY, 8);
            paramCanvas.drawText(increaseRateY, (rightEdgeX - trend.labelPaint.measureText(increaseRateY)), pageRowHeight, trend.labelPaint);
        }
        // Holds the middle step (10 in the 9..11 example) so the fourth row can step from it. The
        // middle row itself prints basePrice.
        double buyPrice2 = startGuideX - digitScaleLength;
        // Middle row baseline: half the price area down from scrollX, minus 2 px, in line with the
        // band-2 grid line.
        pageRowHeight = (int) (trend.scrollX + (trend.lastTickIndex * 0.5)) - 2;
        if (trend.crosshairSide != 1 || pageRowHeight > labelX || pageRowHeight < chartTop) {
            trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "white", "color")));
            String closingY = NumberUtils.formatDecimal(trend.basePrice, trend.decimals);
            closingY = StringUtil.truncateToNumber(closingY, 7);
            float closingTextY = trend.scrollY - trend.labelPaint.measureText(closingY);
            paramCanvas.drawText(closingY, (closingTextY < 0) ? 0 : closingTextY, pageRowHeight, trend.labelPaint);
        }
        if ((trend.basePrice != 0) && (trend.crosshairSide != 2 || pageRowHeight > labelX || pageRowHeight < chartTop)) {
            // The middle row's percentage is fixed at 0.00% because that row prints basePrice
            // itself.
            String closingRateY = "0.00%";
            paramCanvas.drawText(closingRateY, (rightEdgeX - trend.labelPaint.measureText(closingRateY)), pageRowHeight, trend.labelPaint);
        }
        String sellText;
        startGuideX = buyPrice2 - digitScaleLength;
        pageRowHeight = (int) (trend.scrollX + trend.lastTickIndex * 0.75 - (trend.textHeight >> 1) - 2.0);
        // The fourth row's baseline is kept in lowerRateY. The bottom row's percentage tests this
        // value, not its own baseline, against the info box span.
        int lowerRateY = pageRowHeight;
        if (trend.crosshairSide != 1 || pageRowHeight > labelX || pageRowHeight < chartTop) {
            // Rows below the middle use colour type 1 and rows above it type 0, both from
            // MarketConfig.sortMode.
            trend.labelPaint.setColor(MarketConfig.getColorByType(trend.resources, MarketConfig.sortMode, 1));
            sellText = NumberUtils.formatDecimal(startGuideX, trend.decimals);
            sellText = StringUtil.truncateToNumber(sellText, 7);
            float selledTextY = trend.scrollY - trend.labelPaint.measureText(sellText);
            paramCanvas.drawText(sellText, (selledTextY < 0) ? 0 : selledTextY, pageRowHeight, trend.labelPaint);
        }
        if ((trend.basePrice != 0) && (trend.crosshairSide != 2 || pageRowHeight > labelX || pageRowHeight < chartTop)) {
            double edgeIncrease = (startGuideX - trend.basePrice) / trend.basePrice * 100;
            String increaseRateY = NumberUtils.formatDecimal(edgeIncrease, 2);
            increaseRateY += "%";
            increaseRateY = StringUtil.truncateToNumber(increaseRateY, 8);
            paramCanvas.drawText(increaseRateY, (rightEdgeX - trend.labelPaint.measureText(increaseRateY)), pageRowHeight, trend.labelPaint);
        }
        // Bottom row baseline: one text height plus 2 px above the bottom of the price area.
        pageRowHeight = trend.scrollX + trend.lastTickIndex - trend.textHeight - 2;
        startGuideX = startGuideX - digitScaleLength;
        trend.labelPaint.setColor(MarketConfig.getColorByType(trend.resources, MarketConfig.sortMode, 1));
        // The bottom-left label has no info-box test, so it is drawn whatever the crosshair state,
        // and it prints lowerLimit directly.
        sellText = StringUtil.truncateToNumber(NumberUtils.formatDecimal(trend.lowerLimit, trend.decimals), 7);
        float buySellX = trend.scrollY - trend.labelPaint.measureText(sellText);
        paramCanvas.drawText(sellText, buySellX < 0 ? 0 : buySellX, pageRowHeight, trend.labelPaint);
        //最低刻度涨跌幅
        if ((trend.basePrice != 0) && (trend.crosshairSide != 2 || lowerRateY > labelX || lowerRateY < chartTop)) {
            // After four steps startGuideX is back at lowerLimit: 11 - 4 * 0.5 = 9, which gives
            // -10.00% against base 10.
            double sellIncreaseRate = (startGuideX - trend.basePrice) / trend.basePrice * 100;
            sellText = NumberUtils.formatDecimal(sellIncreaseRate, 2);
            sellText += "%";
            sellText = StringUtil.truncateToNumber(sellText, 8);
            paramCanvas.drawText(sellText, (rightEdgeX - trend.labelPaint.measureText(sellText)), pageRowHeight, trend.labelPaint);
        }
        // The volume scale shows maxVolume at the top of the volume area and half of it at the
        // middle. For example, 2,000,000 and 1,000,000, abbreviated and cut to 7 characters.
        double volumeStart = trend.maxVolume / 2.0;//中间成交量
        double totalVolume = trend.maxVolume;

        sellText = StringUtil.truncateToNumber(NumberUtils.formatAbbreviated(totalVolume, true), 7);
        trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "yellow", "color")));
        buySellX = trend.scrollY - trend.labelPaint.measureText(sellText);
        buySellX = buySellX < 0 ? 0 : buySellX;
        // Baseline 2 px above the bottom of the price area, which is also the top of the volume
        // area.
        paramCanvas.drawText(sellText, buySellX, trend.scrollX + trend.lastTickIndex - 2, trend.labelPaint);
        sellText = StringUtil.truncateToNumber(NumberUtils.formatAbbreviated(totalVolume - volumeStart, true), 7);
        buySellX = trend.scrollY - trend.labelPaint.measureText(sellText);
        buySellX = buySellX < 0 ? 0 : buySellX;
        // The middle volume label sits half the volume height below the price area, lifted by half
        // a text height.
        pageRowHeight = (int) (trend.scrollX + trend.lastTickIndex + trend.lastPointIndex * 0.5 - (trend.textHeight >> 1));
        paramCanvas.drawText(sellText, buySellX, pageRowHeight, trend.labelPaint);
        // Series and bars are drawn after the grid so that they paint over the grid lines. Each of
        // these methods resets the paint colour to black when it finishes.
        this.drawPriceLine(paramCanvas);
        this.drawAverageLine(paramCanvas);
        this.drawVolumeBars(paramCanvas);
        // The header row baseline is 4 px above the chart top.
        pageRowHeight = trend.scrollX - trend.textHeight - 4;
        // Header colour: type 0 when lastPrice2 is above preClose, type 1 below it, and type 2
        // when they are equal.
        if (trend.lastPrice2 > trend.preClose) {
            trend.labelPaint.setColor(MarketConfig.getColorByType(trend.resources, MarketConfig.sortMode, 0));
        } else if (trend.lastPrice2 < trend.preClose) {
            trend.labelPaint.setColor(MarketConfig.getColorByType(trend.resources, MarketConfig.sortMode, 1));
        } else {
            trend.labelPaint.setColor(MarketConfig.getColorByType(trend.resources, MarketConfig.sortMode, 2));
        }
        String lastSubString = NumberUtils.formatDecimal(trend.lastPrice2, trend.decimals);
        String buyInCantoneseSI = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "nominal_price_short", "string"));
        buyInCantoneseSI = buyInCantoneseSI + StringUtil.truncateToNumber(lastSubString, 7);
        paramCanvas.drawText(buyInCantoneseSI, 0, pageRowHeight, trend.labelPaint);

        // For 'N' codes a half-size white "(USD)" follows the price text. Size and colour are
        // saved and restored because labelPaint is shared by every drawing step.
        if (trend.stockPrice != null && 'N' == trend.stockPrice.name.charAt(0)) {
            float textSize = trend.labelPaint.getTextSize();
            int textColor = trend.labelPaint.getColor();
            Rect targetRect = DetailTrend.measureText(buyInCantoneseSI, textSize);
            trend.labelPaint.setTextSize(textSize / 2.0F);
            trend.labelPaint.setColor(Color.WHITE);
            String text = "(USD)";
            paramCanvas.drawText(text, targetRect.width() + 2, pageRowHeight, trend.labelPaint);
            trend.labelPaint.setTextSize(textSize);
            trend.labelPaint.setColor(textColor);
        }

        String yellowTenPercentInCantoneseSI;
        // When changeText is exactly "-", only the rise_short label is drawn. Otherwise the value
        // is appended, and the whole text is centred on the screen width.
        if ("-".equals(trend.changeText)) {
            yellowTenPercentInCantoneseSI = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "rise_short", "string"));
        } else {
            yellowTenPercentInCantoneseSI = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "rise_short", "string")) + trend.changeText;
        }

        paramCanvas.drawText(yellowTenPercentInCantoneseSI, (trend.screenWidth / 2 - trend.labelPaint.measureText(yellowTenPercentInCantoneseSI) / 2.0F), pageRowHeight, trend.labelPaint);

        trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "yellow", "color")));
        // openPrice is printed after the total_share_short label, abbreviated and right-aligned to
        // the screen edge.
        String totalShare = NumberUtils.formatAbbreviated(trend.openPrice, true);
        String totalShareInCantoneseSI = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "total_share_short", "string"));//总量
        totalShareInCantoneseSI += totalShare;
        paramCanvas.drawText(totalShareInCantoneseSI, trend.screenWidth - trend.labelPaint.measureText(totalShareInCantoneseSI),
                pageRowHeight, trend.labelPaint);
        trend.labelPaint.setColor(-1);
        // Time labels go one text height below the bottom of the volume area: chart top + price
        // height + volume height + the start label's height.
        pageRowHeight = trend.scrollX - trend.textHeight;
        if (trend.timeGraphics.indices != null) {
            String startTime = NumberUtils.formatTimeCode(trend.timeGraphics.indices[0]);
            String endTime = NumberUtils.formatTimeCode(trend.timeGraphics.indices[trend.timeGraphics.indices.length - 1]);
            Rect startRect = DetailTrend.measureText(startTime, trend.labelPaint.getTextSize());
            Rect endRect = DetailTrend.measureText(endTime, trend.labelPaint.getTextSize());
            paramCanvas.drawText(startTime, trend.scrollY, trend.lastTickIndex + pageRowHeight + trend.lastPointIndex + startRect.height(),
                    trend.labelPaint);
            // Centre between the end of the start label and the start of the end label. For
            // example, scrollY 96, widths 40 and 40, plot 240: 96 + 40 + (240 - 80) / 2 = 216.
            float middleTimeX = trend.scrollY + startRect.width() + (trend.pointCount - endRect.width() - startRect.width()) / 2;

            // The middle time label is omitted when tradeStatus is 70 with more than five session
            // times. Otherwise non-'N' codes show indices[1]/indices[2] when more than three times
            // exist. 'N' codes show the clock shifted by serverTimeOffset, formatted in GMT with
            // an "EST" suffix.
            if (trend.tradeStatus != 70 || trend.timeGraphics.indices.length <= 5) {
                if ('N' != trend.timeGraphics.title.charAt(0)) {
                    if (trend.timeGraphics.indices.length > 3) {
                        String breakStart = NumberUtils.formatTimeCode(trend.timeGraphics.indices[1]);
                        String breakEnd = NumberUtils.formatTimeCode(trend.timeGraphics.indices[2]);
                        String breakText = breakStart + "/" + breakEnd;
                        paramCanvas.drawText(breakText, middleTimeX - DetailTrend.measureText(breakText, trend.labelPaint.getTextSize()).width() / 2,
                                trend.lastTickIndex + pageRowHeight + trend.lastPointIndex + startRect.height(), trend.labelPaint);
                    }
                } else if (MarketConfig.serverTimeOffset != 0.0) {//中间显示当前时间
                    // The formatter uses GMT, so the offset-adjusted clock is printed without a
                    // further local zone shift. The "EST" suffix is a fixed string.
                    SimpleDateFormat simpleFmt = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
                    simpleFmt.setTimeZone(TimeZone.getTimeZone("GMT"));
                    simpleFmt.applyPattern("yyyy-MM-dd HH:mm ");
                    double currentTime = System.currentTimeMillis() - MarketConfig.serverTimeOffset;
                    // DateFormat.format accepts a Number and reads it as epoch milliseconds.
                    String str = simpleFmt.format(Double.valueOf(currentTime));
                    str += "EST";
                    paramCanvas.drawText(str, middleTimeX - DetailTrend.measureText(str, trend.labelPaint.getTextSize()).width() / 2,
                            trend.lastTickIndex + pageRowHeight + trend.lastPointIndex + startRect.height(), trend.labelPaint);
                }
            }
            // The end time is right-aligned to the plot's right edge.
            float start = trend.scrollY + trend.pointCount - endRect.width();
            int pos = trend.lastTickIndex + pageRowHeight + trend.lastPointIndex;
            paramCanvas.drawText(endTime, start, startRect.height() + pos, trend.labelPaint);
        }

        // For 'N' codes with a QuoteSnapshot payload, sellVolumes[4] selects a title resource, so
        // sellVolumes needs at least five entries. Values above 1,000,000 are divided by 100
        // first; for example, 93,000,000 becomes 930,000.
        if (trend.stockPrice.payload instanceof QuoteSnapshot && 'N' == trend.stockPrice.name.charAt(0)) {
            double currTradeVolume = trend.sellVolumes[4];
            if (currTradeVolume > 1000000) {
                currTradeVolume /= 100.0;
            }
            int marketTitleId = NumberUtils.getMarketTitleId(trend.resources, currTradeVolume);
            String marketTitle = trend.resources.getString(marketTitleId);
            Rect marketTitleRect = DetailTrend.measureText(marketTitle, trend.labelPaint.getTextSize());
            // The title is centred inside the left scale, 2 px above the bottom of the volume
            // area.
            paramCanvas.drawText(marketTitle, trend.scrollY / 2 - marketTitleRect.width() / 2, pageRowHeight + trend.lastTickIndex + trend.lastPointIndex - 2, trend.labelPaint);
        }

    }

    /**
     * Right-hand panel for offset 15008: a red frame, then label/value rows one text height apart
     * starting at scrollX. Labels start half a digit into the panel and values are right-aligned
     * half a digit from the screen edge. Rows 0 to 8 hold price data, a divider follows at row 9,
     * and rows 10 to 12 show upCount, flatCount and downCount.
     */
    private void drawQuotePanel(Canvas quoteCanvas) {
        int priceColor;
        int pageBottom = trend.textHeight;
        int rowStartY = trend.digitWidth >> 1;
        int labelStartY = trend.scrollX - trend.textHeight;
        int fixedPriceXcoor = trend.scrollY + trend.pointCount + rowStartY;
        int whiteColor = trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "white", "color"));
        trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "yellow", "color"));
        // One colour is chosen for every price-type value in the panel, from lastPrice2 compared
        // with preClose.
        if (trend.lastPrice2 > trend.preClose)
            priceColor = MarketConfig.getColorByType(trend.resources, MarketConfig.sortMode, 0);
        else if (trend.lastPrice2 < trend.preClose)
            priceColor = MarketConfig.getColorByType(trend.resources, MarketConfig.sortMode, 1);
        else
            priceColor = MarketConfig.getColorByType(trend.resources, MarketConfig.sortMode, 2);
        trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "red", "color")));
        // STROKE is left set after this method. The volume bars switch to FILL on their own before
        // drawing.
        trend.labelPaint.setStyle(Paint.Style.STROKE);
        quoteCanvas.drawRect(trend.scrollY + trend.pointCount, labelStartY, trend.scrollY + trend.pointCount + trend.lastSelected, trend.lastTickIndex + labelStartY + trend.lastPointIndex, trend.labelPaint);
        trend.labelPaint.setColor(whiteColor);
        String nominalPrice = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "nominal_price", "string"));
        quoteCanvas.drawText(nominalPrice, fixedPriceXcoor, trend.scrollX, trend.labelPaint);
        String nominalPriceValue = NumberUtils.formatDecimal(trend.lastPrice2, trend.decimals);
        nominalPriceValue = StringUtil.truncateToNumber(nominalPriceValue, 7);
        trend.labelPaint.setColor(priceColor);
        quoteCanvas.drawText(nominalPriceValue, trend.screenWidth - trend.labelPaint.measureText(nominalPriceValue) - rowStartY, trend.scrollX, trend.labelPaint);
        trend.labelPaint.setColor(whiteColor);
        String averagePrice = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "average_price", "string"));
        quoteCanvas.drawText(averagePrice, fixedPriceXcoor, trend.scrollX + pageBottom, trend.labelPaint);
        String averagePriceValue;
        // The average row shows the last avgPrices entry. An empty array shows "-" in white.
        if (trend.avgPrices.length > 0) {
            trend.labelPaint.setColor(priceColor);
            averagePriceValue = NumberUtils.formatDecimal(trend.avgPrices[trend.avgPrices.length - 1], trend.decimals);
            averagePriceValue = StringUtil.truncateToNumber(averagePriceValue, 7);
        } else {
            trend.labelPaint.setColor(whiteColor);
            averagePriceValue = "-";
        }
        quoteCanvas.drawText(averagePriceValue, trend.screenWidth - trend.labelPaint.measureText(averagePriceValue) - rowStartY, trend.scrollX + pageBottom, trend.labelPaint);
        trend.labelPaint.setColor(whiteColor);
        String rise = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "rise_down", "string"));
        quoteCanvas.drawText(rise, fixedPriceXcoor, trend.scrollX + pageBottom * 2, trend.labelPaint);
        trend.labelPaint.setColor(priceColor);
        rise = StringUtil.truncateToNumber(trend.priceText, 8);
        quoteCanvas.drawText(rise, trend.screenWidth - trend.labelPaint.measureText(rise) - rowStartY, trend.scrollX + pageBottom * 2, trend.labelPaint);
        trend.labelPaint.setColor(whiteColor);
        rise = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "rise_rate", "string"));
        quoteCanvas.drawText(rise, fixedPriceXcoor, trend.scrollX + pageBottom * 3, trend.labelPaint);
        trend.labelPaint.setColor(priceColor);
        rise = StringUtil.truncateToNumber(trend.changeText, 8);
        quoteCanvas.drawText(rise, trend.screenWidth - trend.labelPaint.measureText(rise) - rowStartY, trend.scrollX + pageBottom * 3, trend.labelPaint);
        trend.labelPaint.setColor(whiteColor);
        String highString = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "high_price", "string"));
        quoteCanvas.drawText(highString, fixedPriceXcoor, trend.scrollX + pageBottom * 4, trend.labelPaint);
        trend.labelPaint.setColor(priceColor);
        String highValue = NumberUtils.formatDecimal(trend.highPrice, trend.decimals);
        highValue = StringUtil.truncateToNumber(highValue, 7);
        quoteCanvas.drawText(highValue, trend.screenWidth - trend.labelPaint.measureText(highValue) - rowStartY, trend.scrollX + pageBottom * 4, trend.labelPaint);
        trend.labelPaint.setColor(whiteColor);
        String lowString = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "low_price", "string"));
        quoteCanvas.drawText(lowString, fixedPriceXcoor, trend.scrollX + pageBottom * 5, trend.labelPaint);
        trend.labelPaint.setColor(priceColor);
        String lowValue = NumberUtils.formatDecimal(trend.lowPrice, trend.decimals);
        lowValue = StringUtil.truncateToNumber(lowValue, 7);
        quoteCanvas.drawText(lowValue, trend.screenWidth - trend.labelPaint.measureText(lowValue) - rowStartY, trend.scrollX + pageBottom * 5, trend.labelPaint);
        trend.labelPaint.setColor(whiteColor);
        // For codes starting with 'E', the stock_money array replaces the total_share label.
        // Entries are drawn at 3/4 text size and stacked upward so the last one sits on row 6.
        // With two entries and line height h, the first is drawn at row 6 - h.
        if (trend.stockPrice.name.charAt(0) == 'E') {
            CharSequence[] moneyLabels = trend.resources.getTextArray(MarketConfig.getResourceId(trend.resources, "stock_money", "array"));
            trend.labelPaint.setTextSize(trend.textSize * 3.0F / 4.0F);
            Paint.FontMetrics fm = trend.labelPaint.getFontMetrics();
            // Line height is the font's descent minus its top (top is negative), rounded up, less
            // 3 px, so the entries sit a little tighter than the font's full height.
            int height = (int) Math.ceil(fm.descent - fm.top) - 3;
            for (int i = 0; i < moneyLabels.length; i++) {
                quoteCanvas.drawText(moneyLabels[i].toString(), (fixedPriceXcoor),
                        trend.scrollX + pageBottom * 6 - ((moneyLabels.length - i - 1) * height) + 3, trend.labelPaint);
            }
            // Restores the normal size so that the value in the same row uses full-size text.
            trend.labelPaint.setTextSize(trend.textSize);
        } else {
            String totalShareLabel = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "total_share", "string"));
            quoteCanvas.drawText(totalShareLabel, fixedPriceXcoor, trend.scrollX + pageBottom * 6, trend.labelPaint);
        }
        trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "yellow", "color")));
        // openPrice is shown on the total_share row and closePrice on the total_money row, both
        // abbreviated.
        String totalShare = NumberUtils.formatAbbreviated(trend.openPrice, true);
        totalShare = StringUtil.truncateToNumber(totalShare, 7);
        quoteCanvas.drawText(totalShare, trend.screenWidth - trend.labelPaint.measureText(totalShare) - rowStartY, trend.scrollX + pageBottom * 6, trend.labelPaint);

        trend.labelPaint.setColor(whiteColor);
        String currentMoneyString = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "total_money", "string"));
        quoteCanvas.drawText(currentMoneyString, fixedPriceXcoor, trend.scrollX + pageBottom * 7, trend.labelPaint);
        trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "yellow", "color")));
        String currentMoney = NumberUtils.formatAbbreviated(trend.closePrice, true);
        currentMoney = StringUtil.truncateToNumber(currentMoney, 7);
        quoteCanvas.drawText(currentMoney, trend.screenWidth - trend.labelPaint.measureText(currentMoney) - rowStartY, trend.scrollX + pageBottom * 7, trend.labelPaint);

        trend.labelPaint.setColor(whiteColor);
        String volumeRiString = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "volume_ratio", "string"));
        quoteCanvas.drawText(volumeRiString, fixedPriceXcoor, trend.scrollX + pageBottom * 8, trend.labelPaint);
        trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "red", "color")));
        String volumeRateValue;
        // Row 8 shows preClose with two decimals, or "-" when it is exactly 0.
        if (trend.preClose == 0.0d) {
            volumeRateValue = "-";
        } else {
            volumeRateValue = NumberUtils.formatDecimal(trend.preClose, 2);
            volumeRateValue = StringUtil.truncateToNumber(volumeRateValue, 7);
        }
        quoteCanvas.drawText(volumeRateValue, trend.screenWidth - trend.labelPaint.measureText(volumeRateValue) - rowStartY, trend.scrollX + pageBottom * 8, trend.labelPaint);
        trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "red", "color")));
        // Red divider at row 9, across the panel width lastSelected.
        quoteCanvas.drawLine(trend.scrollY + trend.pointCount, trend.scrollX + pageBottom * 9, trend.scrollY + trend.pointCount + trend.lastSelected, trend.scrollX + pageBottom * 9, trend.labelPaint);
        trend.labelPaint.setColor(whiteColor);
        String inner = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "rise_text", "string"));
        quoteCanvas.drawText(inner, fixedPriceXcoor, trend.scrollX + pageBottom * 10, trend.labelPaint);
        trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "yellow", "color")));
        // The counts are formatted with zero decimals.
        inner = NumberUtils.formatDecimal((double) trend.upCount, 0);
        quoteCanvas.drawText(inner, trend.screenWidth - trend.labelPaint.measureText(inner) - rowStartY, trend.scrollX + pageBottom * 10, trend.labelPaint);

        trend.labelPaint.setColor(whiteColor);
        String unchg = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "unchg_text", "string"));
        quoteCanvas.drawText(unchg, fixedPriceXcoor, trend.scrollX + pageBottom * 11, trend.labelPaint);
        trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "yellow", "color")));
        unchg = NumberUtils.formatDecimal((double) trend.flatCount, 0);
        quoteCanvas.drawText(unchg, trend.screenWidth - trend.labelPaint.measureText(unchg) - rowStartY, trend.scrollX + pageBottom * 11, trend.labelPaint);

        trend.labelPaint.setColor(whiteColor);
        String down = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "down_text", "string"));
        quoteCanvas.drawText(down, fixedPriceXcoor, trend.scrollX + pageBottom * 12, trend.labelPaint);
        trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "yellow", "color")));
        down = NumberUtils.formatDecimal((double) trend.downCount, 0);
        quoteCanvas.drawText(down, trend.screenWidth - trend.labelPaint.measureText(down) - rowStartY, trend.scrollX + pageBottom * 12, trend.labelPaint);
    }


    /**
     * Draws one bar per visible point, starting at pageStart. The count is clipped to the prices
     * left after pageStart; for example, 240 prices, pageStart 200 and pageOffset 240 give 40
     * bars. A pageStart beyond prices.length would make the count negative.
     */
    private void drawVolumeBars(Canvas volumeCanvas) {
        int dataLen = 0;
        if (trend.pageStart + trend.pageOffset > trend.prices.length) {
            dataLen = trend.prices.length - trend.pageStart;
        } else {
            dataLen = trend.pageOffset;
        }
        TrendPoint[] coordinates = new TrendPoint[dataLen];
        int[] bottom = new int[dataLen];
        for (int i = 0; i < dataLen; i++) {
            int index = trend.pageStart + i;
            int oldIndex = trend.pageStart;
            double volume = trend.volumes[index];
            TrendPoint point = new TrendPoint(this);
            int top = trend.scrollX - trend.textHeight;
            // x starts at scrollY and advances touchX per point. index - oldIndex is just i.
            float x = ((index - oldIndex) * trend.touchX) + trend.scrollY;
            // Maps the volume into the volume area: maxVolume lands at the area's top, 0 at its
            // bottom. For example, max 2000, volume 500 and area 150 give 112.5 px below the top.
            // maxVolume must be positive for a finite y.
            float y = (float) ((trend.maxVolume - volume) / trend.maxVolume * trend.lastPointIndex) + top + trend.lastTickIndex;
            point.x = x;
            point.y = y;
            coordinates[i] = point;
            // All bars share one bottom: the lower edge of the volume area.
            bottom[i] = (trend.scrollX - trend.textHeight) + trend.lastTickIndex + trend.lastPointIndex;
        }
        for (int i = 0; i < coordinates.length; i++) {
            // A bar whose top equals the bottom has zero height and is skipped.
            if (coordinates[i].y != bottom[i]) {
                // A tradeDirections value of 2 gives green and anything else red. tradeDirections
                // must have an entry at pageStart + i.
                if (trend.tradeDirections[trend.pageStart + i] == 2)
                    trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "green", "color")));
                else
                    trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "red", "color")));
                trend.labelPaint.setStyle(Paint.Style.FILL);
                // Each bar is touchX wide, so neighbouring bars touch without a gap.
                volumeCanvas.drawRect(coordinates[i].x, coordinates[i].y, trend.touchX + coordinates[i].x, bottom[i], trend.labelPaint);
            }
        }
        trend.labelPaint.setColor(Color.BLACK);
    }

    /**
     * Draws the prices array as a white polyline over the visible page. It is not clipped, so
     * prices outside upperLimit..lowerLimit extend beyond the price area.
     */
    private void drawAverageLine(Canvas averageCanvas) {
        int dataLen = 0;
        if (trend.pageStart + trend.pageOffset > trend.prices.length) {
            dataLen = trend.prices.length - trend.pageStart;
        } else {
            dataLen = trend.pageOffset;
        }
        trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "white", "color")));
        //价格曲线
        TrendPoint[] coordinates = new TrendPoint[dataLen];
        for (int i = 0; i < dataLen; i++) {
            int index = trend.pageStart + i;
            int oldIndex = trend.pageStart;
            //数据源
            double price = trend.prices[index];
            TrendPoint point = new TrendPoint(this);
            //X,Y坐标
            int top = trend.scrollX - trend.textHeight;
            float x = ((index - oldIndex) * trend.touchX) + trend.scrollY;
            // Linear map from upperLimit (the top) to lowerLimit (the bottom of the price area).
            // For example, upper 11, lower 9, height 300, top 20 and price 10 give 150 + 20 = 170.
            // Equal limits divide by zero.
            float y = (float) ((trend.upperLimit - price) / (trend.upperLimit - trend.lowerLimit) * trend.lastTickIndex) + top;
            point.x = x;
            point.y = y;
            coordinates[i] = point;
        }
        // Segments join consecutive points, so a page with fewer than two points draws no line.
        for (int i = 1; i < coordinates.length; i++) {
            averageCanvas.drawLine(coordinates[i - 1].x, coordinates[i - 1].y, coordinates[i].x, coordinates[i].y, trend.labelPaint);
        }
        trend.labelPaint.setColor(Color.BLACK);
    }

    /**
     * Draws the avgPrices array as a yellow polyline, clipped to the price area, over the same
     * page range as prices. It uses the same vertical map as the white series.
     */
    private void drawPriceLine(Canvas canvas) {
        int top = trend.scrollX - trend.textHeight;
        // save and clipRect limit drawing to the plot rectangle. restore at the end removes the
        // clip so that later drawing is not cut off.
        canvas.save();
        canvas.clipRect(trend.scrollY, top, trend.scrollY + trend.pointCount, trend.lastTickIndex + top);
        // Local pageOffset here is the page's end index. dataLen is clipped to prices.length, so
        // avgPrices must be at least that long over the page.
        int pageOffset = trend.pageStart + trend.pageOffset;
        int dataLen = 0;
        if (pageOffset > trend.prices.length) {
            dataLen = trend.prices.length - trend.pageStart;
        } else {
            dataLen = trend.pageOffset;
        }
        TrendPoint[] points = new TrendPoint[dataLen];
        for (int i = 0; i < dataLen; i++) {
            int pagseOffset = trend.pageStart + i;
            int pageStart = trend.pageStart;
            double item = trend.avgPrices[pagseOffset];
            TrendPoint point = new TrendPoint(this);
            int top2 = trend.scrollX - trend.textHeight;
            //根据top和高度缩放比，均线浮动位置
            point.x = ((pagseOffset - pageStart) * trend.touchX) + trend.scrollY;
            point.y = (float) ((trend.upperLimit - item) / (trend.upperLimit - trend.lowerLimit) * trend.lastTickIndex) + top2;
            points[i] = point;
        }
        //均线黄色
        trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "yellow", "color")));
        for (int i = 1; i < points.length; i++) {
            canvas.drawLine(points[i - 1].x, points[i - 1].y, points[i].x, points[i].y, trend.labelPaint);
        }
        trend.labelPaint.setColor(Color.BLACK);
        // Without this restore, the header, time labels and crosshair drawn afterwards would be
        // clipped to the plot.
        canvas.restore();
    }

    /**
     * Draws the semi-transparent info box for the selected point: time, price, change percent and
     * volume. Both branches draw the same four rows, on opposite sides; the side is recomputed
     * here from selectedIndex with the same half-plot test as updateCrosshair.
     */
    private void drawCrosshairInfo(Canvas canvas) {
        if (trend.selectedIndex < 0) return;
        trend.labelPaint.setTextSize(trend.textSize);
        String time = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "time_text", "string"));
        String timeStr;
        double limit;
        // Box width is the time label plus nine digit widths. The height is four text rows plus 4
        // px, matching the span drawContent keeps clear of scale labels.
        int width = (int) trend.labelPaint.measureText(time) + trend.digitWidth * 9;
        int height = (trend.textHeight << 2) + 4;
        int top = trend.scrollX - trend.textHeight;
        // Clamps against the shortest of the three arrays, so a time, price and volume all exist
        // at the chosen index.
        int dataSize = Math.min(trend.volumes.length, Math.min(trend.times.length, trend.prices.length));
        // The data index is selectedIndex - 1 from pageStart, clamped to 0..dataSize - 1. For
        // example, pageStart 0 and selectedIndex 1 give index 0; selectedIndex 241 with 240 points
        // clamps to 239.
        int timeIndex = trend.pageStart + trend.selectedIndex - 1;
        timeIndex = timeIndex < dataSize ? timeIndex : dataSize - 1;
        timeIndex = timeIndex < 0 ? 0 : timeIndex;
        limit = trend.preClose;
        // When preClose is 0, limitUp is the reference for colour and percentage.
        limit = limit == 0 ? trend.limitUp : limit;
        // Selected points in the right half put the box at the left edge (x 1); those in the left
        // half put it against the right screen edge.
        if ((trend.selectedIndex * trend.touchX) > (trend.pointCount / 2)) {
            System.out.println("~~~~~~~~~~~~~~~~1111111111111111~~~~~~~~~~~~~~~~~");
            width += 1;
            trend.labelPaint.setStyle(Paint.Style.FILL);
            trend.labelPaint.setColor(Color.BLACK);
            // The alpha is set after setColor, because setColor replaces all four ARGB channels
            // including alpha; 180 lets the chart show through.
            trend.labelPaint.setAlpha(180);
            canvas.drawRect(1, top, width, top + height, trend.labelPaint);//半透明

            // Full opacity is restored before the border and the text, since the paint is shared.
            trend.labelPaint.setAlpha(255);
            trend.labelPaint.setStyle(Paint.Style.STROKE);
            trend.labelPaint.setColor(-4063229);
            canvas.drawRect(1, top, width, top + height, trend.labelPaint);//边框线条


            //画具体的信息内容text
            trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "white", "color")));
            canvas.drawText(time, 1, trend.scrollX, trend.labelPaint);
            timeStr = NumberUtils.formatHourMinute(trend.times[timeIndex]);
            canvas.drawText(timeStr, (width - trend.labelPaint.measureText(timeStr)), trend.scrollX, trend.labelPaint);

            timeStr = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "nominal_price", "string"));
            canvas.drawText(timeStr, 1, trend.scrollX + trend.textHeight, trend.labelPaint);
            // Price colour compares with limit: type 0 above, type 2 equal, type 1 below.
            if (trend.prices[timeIndex] > limit) {
                trend.labelPaint.setColor(MarketConfig.getColorByType(trend.resources, MarketConfig.sortMode, 0));
            } else if (trend.prices[timeIndex] == limit) {
                trend.labelPaint.setColor(MarketConfig.getColorByType(trend.resources, MarketConfig.sortMode, 2));
            } else {
                trend.labelPaint.setColor(MarketConfig.getColorByType(trend.resources, MarketConfig.sortMode, 1));
            }
            timeStr = NumberUtils.formatDecimal(trend.prices[timeIndex], trend.decimals);
            timeStr = StringUtil.truncateToNumber(timeStr, 7);
            canvas.drawText(timeStr, (width - trend.labelPaint.measureText(timeStr)), trend.scrollX + trend.textHeight, trend.labelPaint);

            trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "white", "color")));
            timeStr = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "rise_rate", "string"));
            canvas.drawText(timeStr, 1, trend.scrollX + trend.textHeight * 2, trend.labelPaint);
            if (trend.prices[timeIndex] > limit) {
                trend.labelPaint.setColor(MarketConfig.getColorByType(trend.resources, MarketConfig.sortMode, 0));
            } else if (trend.prices[timeIndex] == limit) {
                trend.labelPaint.setColor(MarketConfig.getColorByType(trend.resources, MarketConfig.sortMode, 2));
            } else {
                trend.labelPaint.setColor(MarketConfig.getColorByType(trend.resources, MarketConfig.sortMode, 1));
            }
            // The change percent is computed by formatPercent from the price at the index and the
            // same limit used for colour.
            timeStr = NumberUtils.formatPercent(trend.prices[timeIndex], limit);
            timeStr = StringUtil.truncateToNumber(timeStr, 8);
            canvas.drawText(timeStr, (width - trend.labelPaint.measureText(timeStr)), trend.scrollX + trend.textHeight * 2, trend.labelPaint);

            trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "white", "color")));
            timeStr = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "current_volume", "string"));
            canvas.drawText(timeStr, 1, trend.scrollX + trend.textHeight * 3, trend.labelPaint);
            trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "yellow", "color")));
            timeStr = NumberUtils.formatAbbreviated(trend.volumes[timeIndex], true);
            timeStr = StringUtil.truncateToNumber(timeStr, 7);
            canvas.drawText(timeStr, (width - trend.labelPaint.measureText(timeStr)), trend.scrollX + trend.textHeight * 3, trend.labelPaint);
        } else {
            System.out.println("~~~~~~~~~~~~~~~~222222222222222~~~~~~~~~~~~~~~~~");
            // Right-side box: from screenWidth - width to the last pixel column. Text inside is
            // right-aligned to rightPos.
            int leftPos = trend.screenWidth - width;
            int rightPos = trend.screenWidth - 1;
            trend.labelPaint.setStyle(Paint.Style.FILL);
            trend.labelPaint.setColor(Color.BLACK);
            trend.labelPaint.setAlpha(180);
            canvas.drawRect(leftPos, top, rightPos, top + height, trend.labelPaint);//半透明
            trend.labelPaint.setAlpha(255);
            trend.labelPaint.setStyle(Paint.Style.STROKE);
            trend.labelPaint.setColor(-4063229);
            canvas.drawRect(leftPos, top, rightPos, top + height, trend.labelPaint);//边框线条
            //画具体的信息内容
            trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "white", "color")));
            canvas.drawText(time, leftPos, trend.scrollX, trend.labelPaint);
            timeStr = NumberUtils.formatHourMinute(trend.times[timeIndex]);

            float timeX = trend.labelPaint.measureText(timeStr);
            canvas.drawText(NumberUtils.formatHourMinute(trend.times[timeIndex]), (rightPos - timeX), trend.scrollX, trend.labelPaint);

            timeStr = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "nominal_price", "string"));
            canvas.drawText(timeStr, leftPos, trend.scrollX + trend.textHeight, trend.labelPaint);

            if (trend.prices[timeIndex] > limit) {
                trend.labelPaint.setColor(MarketConfig.getColorByType(trend.resources, MarketConfig.sortMode, 0));
            } else if (trend.prices[timeIndex] == limit) {
                trend.labelPaint.setColor(MarketConfig.getColorByType(trend.resources, MarketConfig.sortMode, 2));
            } else {
                trend.labelPaint.setColor(MarketConfig.getColorByType(trend.resources, MarketConfig.sortMode, 1));
            }
            timeStr = NumberUtils.formatDecimal(trend.prices[timeIndex], trend.decimals);
            timeStr = StringUtil.truncateToNumber(timeStr, 7);
            canvas.drawText(timeStr, (rightPos - trend.labelPaint.measureText(timeStr)), trend.scrollX + trend.textHeight, trend.labelPaint);

            trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "white", "color")));
            timeStr = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "rise_rate", "string"));
            canvas.drawText(timeStr, leftPos, trend.scrollX + trend.textHeight * 2, trend.labelPaint);

            if (trend.prices[timeIndex] > limit) {
                trend.labelPaint.setColor(MarketConfig.getColorByType(trend.resources, MarketConfig.sortMode, 0));
            } else if (trend.prices[timeIndex] == limit) {
                trend.labelPaint.setColor(MarketConfig.getColorByType(trend.resources, MarketConfig.sortMode, 2));
            } else {
                trend.labelPaint.setColor(MarketConfig.getColorByType(trend.resources, MarketConfig.sortMode, 1));
            }
            timeStr = NumberUtils.formatPercent(trend.prices[timeIndex], limit);
            timeStr = StringUtil.truncateToNumber(timeStr, 8);
            canvas.drawText(timeStr, (rightPos - trend.labelPaint.measureText(timeStr)), trend.scrollX + trend.textHeight * 2, trend.labelPaint);

            trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "white", "color")));
            timeStr = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "current_volume", "string"));
            canvas.drawText(timeStr, leftPos, trend.scrollX + trend.textHeight * 3, trend.labelPaint);
            trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "yellow", "color")));
            timeStr = NumberUtils.formatAbbreviated(trend.volumes[timeIndex], true);
            timeStr = StringUtil.truncateToNumber(timeStr, 7);
            canvas.drawText(timeStr, (rightPos - trend.labelPaint.measureText(timeStr)), trend.scrollX + trend.textHeight * 3, trend.labelPaint);
        }
    }

    /**
     * 视图绘制入口：先把所有内容画到缓冲Bitmap，再输出到外部画布。
     * 根据市场类型加载数据，绘制分时图、五档行情或指标面板，有选中位置时绘制十字光标。
     *
     * @param outerCanvas 外部Canvas画布
     */
    @Override
    protected final void onDraw(Canvas outerCanvas) {
        // Heights are recomputed each frame from the container: the price area gets 2/3 and the
        // volume area 1/3 of the space below scrollX, each rounded down. For example, height 500
        // and scrollX 50 give 450 / 3 = 150, so 300 and 150.
        trend.screenHeight = trend.trendContainer.getHeight();
        trend.lastTickIndex = ((trend.screenHeight - trend.scrollX) / 3) * 2;
        trend.lastPointIndex = ((trend.screenHeight - trend.scrollX) / 3);
        trend.labelPaint.setTextSize(trend.textSize);
        // A new ARGB_8888 bitmap the size of the screen is created each frame and recycled after
        // it is copied to the view.
        Bitmap bitmap = Bitmap.createBitmap(trend.screenWidth,
                trend.screenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = this.canvas;
        canvas.setBitmap(bitmap);
        if (trend.selectedIndex == -1)// 离开十字光标状态
        {
            trend.crosshairSide = 0;
        }
        // Three layouts. firstLoad shows the wide chart with a left scale. Otherwise, offset 15007
        // adds the depth or summary panel and 15008 adds the quote panel. Any other offset without
        // firstLoad copies a blank bitmap.
        if (trend.firstLoad) {
            if ((trend.stockPrice.offset == 15007) || (trend.stockPrice.offset == 15064)) {
                System.out.println("~~~~~~~~~~~~is_special~~~~~~~~~~~~~~");
                // Offsets 15007 and 15064 parse a quote snapshot, and 15008 parses an index quote,
                // before drawing.
                trend.parseQuoteSnapshot();
            } else if (trend.stockPrice.offset == 15008) {
                trend.parseIndexQuote();
            }
            this.drawContent(canvas);
            //绘制左侧刻度区边框与刻度线
            trend.labelPaint.setStyle(Paint.Style.STROKE);
            // The left scale gets its own frame plus ticks at band 4 (the price/volume boundary)
            // and band 2 (the middle of the price area), using the same band size as drawContent.
            int top = trend.scrollX - trend.textHeight;
            int tickTime = ((trend.lastTickIndex + trend.lastPointIndex) / 6);
            trend.labelPaint.setColor(-6094848);
            canvas.drawLine(1, top, 1, trend.lastTickIndex + top + trend.lastPointIndex, trend.labelPaint);
            canvas.drawLine(1, top, trend.scrollY, top, trend.labelPaint);
            trend.labelPaint.setColor(-8454144);
            canvas.drawLine(trend.scrollY, top, trend.scrollY, trend.lastTickIndex + top + trend.lastPointIndex, trend.labelPaint);
            canvas.drawLine(1, tickTime * 4 + top, trend.scrollY, tickTime * 4 + top, trend.labelPaint);
            trend.labelPaint.setColor(-4063229);
            canvas.drawLine(1, tickTime * 2 + top, trend.scrollY, tickTime * 2 + top, trend.labelPaint);
        } else if (trend.stockPrice.offset == 15007) {
            System.out.println("~~~~~~~~~~~~is_not_special~~~~~~~~~~~~~~");
            trend.parseQuoteSnapshot();
            this.drawContent(canvas);
            if (trend.showTrade) { //显示买卖5档
                Canvas marketCanvas = canvas;
                int height = trend.lastTickIndex + trend.lastPointIndex;
                // Width of the left column of the depth panel, which holds the vertical sell and
                // buy captions. The price column starts after it.
                int centerLeftWidth = trend.saleTextWidth + trend.digitWidth;
                int pageTop = trend.scrollX - trend.textHeight;
                trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "red", "color")));
                //边框
                marketCanvas.drawLine(trend.scrollY + trend.pointCount, pageTop, trend.scrollY + trend.pointCount + trend.lastSelected, pageTop, trend.labelPaint);
                marketCanvas.drawLine(trend.scrollY + trend.pointCount, pageTop, trend.scrollY + trend.pointCount, pageTop + height, trend.labelPaint);
                marketCanvas.drawLine(trend.scrollY + trend.pointCount + trend.lastSelected, pageTop, trend.scrollY + trend.pointCount + trend.lastSelected, pageTop + height, trend.labelPaint);
                marketCanvas.drawLine(trend.scrollY + trend.pointCount, pageTop + height, trend.scrollY + trend.pointCount + trend.lastSelected, pageTop + height, trend.labelPaint);
                //中间横线
                marketCanvas.drawLine(trend.scrollY + trend.pointCount, (height) / 2 + pageTop, trend.scrollY + trend.pointCount + trend.lastSelected, (height) / 2 + pageTop, trend.labelPaint);

                //分割竖线
                marketCanvas.drawLine(trend.scrollY + trend.pointCount + centerLeftWidth, pageTop, trend.scrollY + trend.pointCount + centerLeftWidth, pageTop + height, trend.labelPaint);

                int rowHeight = trend.textHeight;
                int doubleDigitWidth = trend.digitWidth << 1;
                int priceOffset = trend.halfDigitWidth + doubleDigitWidth;

                int color = trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "white", "color"));
                trend.labelPaint.setColor(color);//文本颜色
                int panelLeft = trend.scrollY + trend.pointCount;
                int quoteStartX = trend.halfDigitWidth + panelLeft;
                // The sell caption starts a quarter of the panel height down, less one text
                // height, and runs downward one character per text row.
                int quoteStartY = (height >> 2) + pageTop - trend.textHeight;
                //卖盘标题竖排
                String buySellStr = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "sale_text", "string"));
                for (int index = 0; index < buySellStr.length(); index++) {
                    marketCanvas.drawText(buySellStr.substring(index, index + 1), quoteStartX, trend.textHeight * index + quoteStartY, trend.labelPaint);
                }

                int priceX = priceOffset + (trend.scrollY + trend.pointCount + centerLeftWidth);
                //从卖5开始画到卖1
                for (int index = trend.priceLevels.length - 1; index >= 0; index--) {
                    // The highest index goes at the top. With 5 levels, index 4 takes row 0 and
                    // index 0 takes row 4; each row is one text height below scrollX, shifted by
                    // half a digit.
                    int rowY = trend.scrollX + trend.textHeight * (trend.priceLevels.length - 1 - index) + trend.halfDigitWidth;

                    // Level numbers are drawn 1-based.
                    marketCanvas.drawText(("" + (index + 1)), trend.scrollY + trend.pointCount + centerLeftWidth + trend.halfDigitWidth, rowY, trend.labelPaint);

                    //E市场且交易类型为70时只显示第一档
                    if (trend.stockPrice.name.charAt(0) != 'E' || trend.tradeStatus != 70 || index == 0) {
                        String depth = StringUtil.truncateToNumber(NumberUtils.formatDecimal(trend.priceLevels[index], trend.decimals), 7);
                        double volume = trend.volumeLevels[index];

                        String bs = StringUtil.truncateToNumber(
                                NumberUtils.formatAbbreviated(volume, true), 7);
                        if (trend.priceLevels[index] > trend.preClose) {
                            trend.labelPaint.setColor(MarketConfig.getColorByType(trend.resources, MarketConfig.sortMode, 0));
                        } else if (trend.priceLevels[index] < trend.preClose) {
                            trend.labelPaint.setColor(MarketConfig.getColorByType(trend.resources, MarketConfig.sortMode, 1));
                        } else {
                            trend.labelPaint.setColor(MarketConfig.getColorByType(trend.resources, MarketConfig.sortMode, 2));
                        }
                        if (index == 0)//第一档字体放大
                        {
                            trend.labelPaint.setTextSize(trend.textSize * 1.1f);
                            marketCanvas.drawText(depth, priceX, rowY, trend.labelPaint);
                            trend.labelPaint.setTextSize(trend.textSize);
                        } else {
                            marketCanvas.drawText(depth, priceX, rowY, trend.labelPaint);
                        }

                        //报价后面报量
                        trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "white", "color")));
                        // Volumes are white and right-aligned half a digit from the screen edge.
                        marketCanvas.drawText(bs, trend.screenWidth - trend.labelPaint.measureText(bs) - trend.halfDigitWidth, rowY, trend.labelPaint);
                    }
                }

                //买入
                trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "white", "color")));
                // The buy caption starts three quarters of the way down, less one text height, in
                // the lower half of the panel.
                int buyCaptionY = (height >> 1) + pageTop + (height >> 2) - trend.textHeight;
                //买盘标题竖排
                buySellStr = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "buy_text", "string"));
                for (int index = 0; index < buySellStr.length(); index++) {
                    marketCanvas.drawText(buySellStr.substring(index, index + 1), quoteStartX, trend.textHeight * index + buyCaptionY, trend.labelPaint);
                }
                // On the buy side buyVolumes supplies the price column (formatted with decimals
                // and compared with preClose) and sellVolumes the volume column. sellVolumes must
                // be at least as long as buyVolumes.
                for (int index = 0; index < trend.buyVolumes.length; index++) {
                    // Buy rows start at half the panel height below scrollX and go downward from
                    // index 0.
                    int rowY = trend.scrollX + height / 2 + rowHeight * index + trend.halfDigitWidth;
                    marketCanvas.drawText(("" + (index + 1)), trend.scrollY + trend.pointCount + centerLeftWidth + trend.halfDigitWidth, rowY, trend.labelPaint);
                    //E市场且交易类型为70时只显示第一档
                    if (trend.stockPrice.name.charAt(0) != 'E' || trend.tradeStatus != 70 || index == 0) {
                        String depth = StringUtil.truncateToNumber(NumberUtils.formatDecimal(trend.buyVolumes[index], trend.decimals), 7);
                        double volume = trend.sellVolumes[index];

                        String bs = StringUtil.truncateToNumber(
                                NumberUtils.formatAbbreviated(volume, true), 7);
                        if (trend.buyVolumes[index] > trend.preClose) {
                            trend.labelPaint.setColor(MarketConfig.getColorByType(trend.resources, MarketConfig.sortMode, 0));
                        } else if (trend.buyVolumes[index] < trend.preClose) {
                            trend.labelPaint.setColor(MarketConfig.getColorByType(trend.resources, MarketConfig.sortMode, 1));
                        } else {
                            trend.labelPaint.setColor(MarketConfig.getColorByType(trend.resources, MarketConfig.sortMode, 2));
                        }
                        if (index == 0)//第一档字体放大
                        {
                            trend.labelPaint.setTextSize(trend.textSize * 1.1f);
                            marketCanvas.drawText(depth, priceX, rowY, trend.labelPaint);
                            trend.labelPaint.setTextSize(trend.textSize);
                        } else {
                            marketCanvas.drawText(depth, priceX, rowY, trend.labelPaint);
                        }

                        //报价后面报量
                        trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "white", "color")));
                        marketCanvas.drawText(bs, trend.screenWidth - trend.labelPaint.measureText(bs) - trend.halfDigitWidth, rowY, trend.labelPaint);
                    }
                }


            } else if (trend.showDepth) {
                // Summary panel: 13 rows one text height apart, with red dividers after rows 6 and
                // 8. The colour held in compareIndex applies to the latest, average, change, high
                // and low values.
                final Canvas marketCanvas = canvas;
                final int pageRowHeight = trend.textHeight;
                final int rowStartY = trend.digitWidth >> 1;
                final int fixedPriceXcoor = trend.scrollY + trend.pointCount + rowStartY;
                final int labelStartY = trend.scrollX - trend.textHeight;

                int color = trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "red", "color"));
                trend.labelPaint.setColor(color);//红色
                trend.labelPaint.setStyle(Paint.Style.STROKE);
                marketCanvas.drawRect(trend.scrollY + trend.pointCount, labelStartY, trend.scrollY + trend.pointCount + trend.lastSelected, labelStartY + trend.lastTickIndex + trend.lastPointIndex, trend.labelPaint);
                int whiteColor = trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "white", "color"));
                int yellowColor = trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "yellow", "color"));
                // compareIndex holds a colour value, not an index, chosen from lastPrice2 compared
                // with preClose.
                int compareIndex;
                if (trend.lastPrice2 > trend.preClose)//最新价 > 昨收价
                {
                    compareIndex = MarketConfig.getColorByType(trend.resources, MarketConfig.sortMode, 0);
                } else if (trend.lastPrice2 < trend.preClose) {
                    compareIndex = MarketConfig.getColorByType(trend.resources, MarketConfig.sortMode, 1);
                } else {
                    compareIndex = MarketConfig.getColorByType(trend.resources, MarketConfig.sortMode, 2);
                }
                String subString;

                //最新价
                trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "white", "color")));
                subString = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "nominal_price", "string"));
                marketCanvas.drawText(subString, fixedPriceXcoor, trend.scrollX, trend.labelPaint);
                trend.labelPaint.setColor(compareIndex);
                subString = StringUtil.truncateToNumber(NumberUtils.formatDecimal(trend.lastPrice2, trend.decimals), 7);
                marketCanvas.drawText(subString, trend.screenWidth - trend.labelPaint.measureText(subString) - rowStartY, trend.scrollX, trend.labelPaint);
                //均价
                trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "white", "color")));
                subString = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "average_price", "string"));
                marketCanvas.drawText(subString, fixedPriceXcoor, trend.scrollX + pageRowHeight, trend.labelPaint);
                // The average shows the last avgPrices entry, or "-" in white when the array is
                // empty.
                if (trend.avgPrices.length > 0) {
                    trend.labelPaint.setColor(compareIndex);//均价
                    subString = NumberUtils.formatDecimal(trend.avgPrices[trend.avgPrices.length - 1], trend.decimals);
                    subString = StringUtil.truncateToNumber(subString, 7);
                } else {
                    trend.labelPaint.setColor(whiteColor);
                    subString = "-";//无数据时用'-'替代
                }
                marketCanvas.drawText(subString, trend.screenWidth - trend.labelPaint.measureText(subString) - rowStartY, trend.scrollX + pageRowHeight, trend.labelPaint);
                //涨跌
                trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "white", "color")));
                subString = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "rise_down", "string"));
                marketCanvas.drawText(subString, fixedPriceXcoor, trend.scrollX + pageRowHeight * 2, trend.labelPaint);
                trend.labelPaint.setColor(compareIndex);//涨跌值
                subString = StringUtil.truncateToNumber(trend.priceText, 8);
                marketCanvas.drawText(subString, trend.screenWidth - trend.labelPaint.measureText(subString) - rowStartY, trend.scrollX + pageRowHeight * 2, trend.labelPaint);
                //涨跌幅
                trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "white", "color")));
                subString = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "rise_rate", "string"));
                marketCanvas.drawText(subString, fixedPriceXcoor, trend.scrollX + pageRowHeight * 3, trend.labelPaint);
                trend.labelPaint.setColor(compareIndex);//涨跌幅值
                subString = StringUtil.truncateToNumber(trend.changeText, 8);
                marketCanvas.drawText(subString, trend.screenWidth - trend.labelPaint.measureText(subString) - rowStartY, trend.scrollX + pageRowHeight * 3, trend.labelPaint);
                //总量
                trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "white", "color")));
                subString = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "total_share", "string"));
                marketCanvas.drawText(subString, fixedPriceXcoor, trend.scrollX + pageRowHeight * 4, trend.labelPaint);
                trend.labelPaint.setColor(yellowColor);//总量
                // openPrice fills the total_share row and closePrice the total_money row, both
                // abbreviated.
                subString = NumberUtils.formatAbbreviated(trend.openPrice, true);
                marketCanvas.drawText(subString, trend.screenWidth - trend.labelPaint.measureText(subString) - rowStartY, trend.scrollX + pageRowHeight * 4, trend.labelPaint);
                //总额
                trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "white", "color")));
                subString = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "total_money", "string"));
                marketCanvas.drawText(subString, fixedPriceXcoor, trend.scrollX + pageRowHeight * 5, trend.labelPaint);
                trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "yellow", "color")));
                subString = NumberUtils.formatAbbreviated(trend.closePrice, true);
                subString = StringUtil.truncateToNumber(subString, 7);
                marketCanvas.drawText(subString, trend.screenWidth - trend.labelPaint.measureText(subString) - rowStartY, trend.scrollX + pageRowHeight * 5, trend.labelPaint);
                //量比
                trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "white", "color")));
                subString = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "volume_ratio", "string"));
                marketCanvas.drawText(subString, fixedPriceXcoor, trend.scrollX + pageRowHeight * 6, trend.labelPaint);
                trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "red", "color")));
                // The volume_ratio row shows preClose with two decimals, or "-" when it is 0.
                if (trend.preClose == 0.0d) {
                    subString = "-";
                } else {
                    subString = NumberUtils.formatDecimal(trend.preClose, 2);
                    subString = StringUtil.truncateToNumber(subString, 7);
                }
                marketCanvas.drawText(subString, trend.screenWidth - trend.labelPaint.measureText(subString) - rowStartY, trend.scrollX + pageRowHeight * 6, trend.labelPaint);
                //分割栏
                trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "red", "color")));
                // Dividers sit 4 px below the text baseline of row 6 (and of row 8 below), across
                // the panel width lastSelected.
                marketCanvas.drawLine(trend.scrollY + trend.pointCount, trend.scrollX + pageRowHeight * 6 + 4,
                        trend.scrollY + trend.pointCount + trend.lastSelected, trend.scrollX + pageRowHeight * 6 + 4, trend.labelPaint);
                //内盘
                trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "white", "color")));
                subString = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "nei_pan", "string"));
                marketCanvas.drawText(subString, fixedPriceXcoor, trend.scrollX + pageRowHeight * 7, trend.labelPaint);
                // turnover fills the nei_pan row in colour c009900, and averageTurnover fills the
                // wai_pan row in red.
                trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "c009900", "color")));
                subString = NumberUtils.formatAbbreviated(trend.turnover, true);
                marketCanvas.drawText(subString, trend.screenWidth - trend.labelPaint.measureText(subString) - rowStartY, trend.scrollX + pageRowHeight * 7, trend.labelPaint);
                //外盘
                trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "white", "color")));
                subString = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "wai_pan", "string"));
                marketCanvas.drawText(subString, fixedPriceXcoor, trend.scrollX + pageRowHeight * 8, trend.labelPaint);
                trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "red", "color")));
                subString = NumberUtils.formatAbbreviated(trend.averageTurnover, true);
                marketCanvas.drawText(subString, trend.screenWidth - trend.labelPaint.measureText(subString) - rowStartY, trend.scrollX + pageRowHeight * 8, trend.labelPaint);
                //分割栏
                trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "red", "color")));
                marketCanvas.drawLine(trend.scrollY + trend.pointCount, trend.scrollX + pageRowHeight * 8 + 4,
                        trend.scrollY + trend.pointCount + trend.lastSelected, trend.scrollX + pageRowHeight * 8 + 4, trend.labelPaint);
                //最高
                trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "white", "color")));
                subString = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "high_price", "string"));
                marketCanvas.drawText(subString, fixedPriceXcoor, trend.scrollX + pageRowHeight * 9, trend.labelPaint);
                trend.labelPaint.setColor(compareIndex);//最高价
                subString = NumberUtils.formatDecimal(trend.highPrice, trend.decimals);
                subString = StringUtil.truncateToNumber(subString, 7);
                marketCanvas.drawText(subString, trend.screenWidth - trend.labelPaint.measureText(subString) - rowStartY, trend.scrollX + pageRowHeight * 9, trend.labelPaint);
                //最低
                trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "white", "color")));
                subString = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "low_price", "string"));
                marketCanvas.drawText(subString, fixedPriceXcoor, trend.scrollX + pageRowHeight * 10, trend.labelPaint);
                trend.labelPaint.setColor(compareIndex);//最低价
                subString = NumberUtils.formatDecimal(trend.lowPrice, trend.decimals);
                subString = StringUtil.truncateToNumber(subString, 7);
                marketCanvas.drawText(subString, trend.screenWidth - trend.labelPaint.measureText(subString) - rowStartY, trend.scrollX + pageRowHeight * 10, trend.labelPaint);
                //昨收
                trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "white", "color")));
                subString = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "prv_close", "string"));
                marketCanvas.drawText(subString, fixedPriceXcoor, trend.scrollX + pageRowHeight * 11, trend.labelPaint);
                trend.labelPaint.setColor(yellowColor);//昨收值
                subString = StringUtil.truncateToNumber(NumberUtils.formatDecimal(trend.preClose, trend.decimals), 7);
                marketCanvas.drawText(subString, trend.screenWidth - trend.labelPaint.measureText(subString) - rowStartY, trend.scrollX + pageRowHeight * 11, trend.labelPaint);
                //市盈率
                trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "white", "color")));
                subString = trend.resources.getString(MarketConfig.getResourceId(trend.resources, "price_earning", "string"));
                marketCanvas.drawText(subString, fixedPriceXcoor, trend.scrollX + pageRowHeight * 12, trend.labelPaint);
                trend.labelPaint.setColor(trend.resources.getColor(MarketConfig.getResourceId(trend.resources, "red", "color")));
                // The price_earning row shows trendScale with two decimals, or "-" when it is 0.
                if (trend.trendScale == 0.0d) {
                    subString = "-";
                } else {
                    subString = NumberUtils.formatDecimal(trend.trendScale, 2);
                    subString = StringUtil.truncateToNumber(subString, 7);
                }
                marketCanvas.drawText(subString, trend.screenWidth - trend.labelPaint.measureText(subString) - rowStartY, trend.scrollX + pageRowHeight * 12, trend.labelPaint);
            }
        } else if (trend.stockPrice.offset == 15008) {
            trend.parseIndexQuote();
            this.drawContent(canvas);
            this.drawQuotePanel(canvas);
        }
        final Canvas outCanvas = canvas;
        // The vertical crosshair line and the info box appear only in the firstLoad layout and
        // only when selectedIndex is above 0, so index 0 shows nothing even though input can
        // select it.
        if (trend.firstLoad && (trend.selectedIndex > 0)) {
            trend.labelPaint.setColor(-8026747);//灰色
            int top = trend.scrollX - trend.textHeight;
            // The line's x is selectedIndex * touchX from the scale edge, the same mapping
            // updateCrosshair inverts.
            float x2 = trend.selectedIndex * trend.touchX;
            outCanvas.drawLine(trend.scrollY + x2, top, x2 + trend.scrollY, top + trend.lastTickIndex + trend.lastPointIndex, trend.labelPaint);
            drawCrosshairInfo(outCanvas);
        }
        // The finished frame is copied to the view's canvas at the origin.
        outerCanvas.drawBitmap(bitmap, 0, 0, trend.labelPaint);
        // The bitmap is recycled right after copying because the next frame creates a new one;
        // VMRuntime then clears soft references.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
            VMRuntime.getRuntime().gcSoftReferences();
        }
    }


    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // While busy, key events are refused without reaching super.
        if (MarketConfig.isRunning || trend.busy) {
            return false;
        }
        // super is called first, and its result is returned whether or not a DPAD key moved the
        // crosshair.
        boolean flag = super.onKeyDown(keyCode, event);
        if (trend.firstLoad) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    if (trend.quoteManager.pendingRequest == null) {
                        // With no selection, left starts at pageOffset + 1 and the decrement
                        // brings it to pageOffset. For example, with 240 prices, 240 is selected,
                        // which drawCrosshairInfo clamps to the last point.
                        if (trend.selectedIndex < 0)
                            trend.selectedIndex = trend.pageOffset + 1;

                        // Stops at 0 instead of going negative.
                        if (trend.selectedIndex != 0)

                            --trend.selectedIndex;
                        if ((trend.selectedIndex * trend.touchX) > (trend.pointCount / 2)) {
                            trend.crosshairSide = 1;
                        } else {
                            trend.crosshairSide = 2;
                        }
                        postInvalidate();
                    }
                }
                break;
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    if (trend.quoteManager.pendingRequest == null) {
                        // Past pageOffset - 1 the index wraps to -1, and the increment below makes
                        // it 0. So stepping right from the end, or from no selection, starts again
                        // at the first point.
                        if (trend.selectedIndex > (trend.pageOffset - 1)) {
                            trend.selectedIndex = -1;
                        }
                        // Moves only while pageStart + selectedIndex is still inside prices; for
                        // example, pageStart 200 and index 39 with 240 prices allows the move.
                        if ((trend.selectedIndex + trend.pageStart) < trend.prices.length) {
                            // No increment once the index equals pageOffset, so it never goes past
                            // the clamp used by updateCrosshair.
                            if (trend.selectedIndex != trend.pageOffset) {
                                ++(trend.selectedIndex);
                            }
                            if ((trend.selectedIndex * trend.touchX) > (trend.pointCount / 2)) {
                                trend.crosshairSide = 1;
                            } else {
                                trend.crosshairSide = 2;
                            }
                            postInvalidate();
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
        return flag;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // While busy, touches are refused so that the gesture is not consumed.
        if (MarketConfig.isRunning || trend.busy) {
            return false;
        }

        int index = motionEvent.getAction();
        int touchTranPosX = (int) motionEvent.getX();
        int touchTranPosY = (int) motionEvent.getY();
        // Touches at or below the chart top are handled and consumed. Touches above it return
        // false.
        if (touchTranPosY >= (trend.scrollX - trend.textHeight))// 只处理图表区域内的触摸
        {
            switch (index) {
                case MotionEvent.ACTION_DOWN: {
                    trend.touchDownY = touchTranPosY;
                    // Passes the x coordinate; updateCrosshair maps it to a point index.
                    updateCrosshair(touchTranPosX);
                }
                break;
                case MotionEvent.ACTION_UP: {
                    // loading is true while a finger moves and cleared on release.
                    if (trend.loading) {
                        trend.loading = false;
                    }
                }
                break;
                case MotionEvent.ACTION_MOVE:
                    trend.loading = true;
                    updateCrosshair(touchTranPosX);
                    break;
                default:
                    break;
            }
            // Returning true, including on ACTION_DOWN, makes the view receive the rest of the
            // gesture's move and up events.
            super.onTouchEvent(motionEvent);
            return true;
        }
        return false;
    }

    /**
     * Polling loop run on the thread started by the constructor. Each pass sleeps refreshSecondsM
     * seconds, then rechecks sensorResumed, so a stop during the sleep skips the request.
     */
    @Override
    public final void run() {
        try {
            int refreshInterval = MarketConfig.refreshSecondsM * 1000;
            while (trend.sensorResumed) {
                // An interrupt raises InterruptedException, which the catch below logs, ending the
                // loop.
                Thread.sleep(refreshInterval);
                if (!trend.sensorResumed) {
                    break;
                }
                // A request is made only when none is pending, no pendingHandler is set and the
                // view is not busy. requestType and state are reset to 0 first.
                if (trend.quoteManager.pendingRequest == null && trend.pendingHandler == null && !trend.busy) {
                    trend.stockPrice.requestType = 0;
                    trend.stockPrice.state = 0;
                    trend.quoteManager.requestExtendedResult(trend.stockPrice);
                    Thread refreshThread = new Thread(new RefreshTask(this));
                    refreshThread.start();
                }
            }
            // After the loop ends, a pending request in state 1 is dropped, unless
            // MarketConfig.isRunning is set.
            if (!MarketConfig.isRunning && trend.quoteManager.pendingRequest != null && trend.quoteManager.pendingRequest.state == 1) {
                trend.quoteManager.pendingRequest = null;
            }
        } catch (Exception e) {
            Log.e("DetailTrend", "e:" + e);
        }
    }
}
