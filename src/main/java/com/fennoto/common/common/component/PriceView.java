/*
 * Draws a quote panel by hand on a TextView canvas: a header with the code name and trade-records
 * title, a few recent tick rows, two highlighted prices with a volume-ratio bar, and then a
 * coloured two-column order book showing volume and order count per level. Callers hand in a
 * ChartSeries through setQuote and an ExtendedResult through setStockData; both setters store the
 * object and schedule a redraw, and onDraw reads them together with static MarketConfig flags
 * (isLoaded, showIndexes, lockLevel, sortMode). Colours and strings are looked up by resource name
 * in initResources, which each constructor runs before anything is drawn. The expanded flag,
 * flipped by touches while MarketConfig.isLoaded is false, decides whether the top section is
 * drawn and how many depth levels appear. Layout is driven by one running pen position whose y
 * advances a line at a time down the view.
 */
package com.fennoto.common.common.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.market.IndexList;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.common.market.data.ChartSeries;
import com.fennoto.common.market.data.ExtendedResult;
import com.fennoto.common.market.data.IndexQuote;
import com.fennoto.common.market.data.PriceQuote;
import com.fennoto.common.market.data.QuoteSnapshot;
import com.fennoto.common.market.data.TickData;

/**
 * Extends TextView but lays out its panel itself: onDraw lets super draw first, then paints every
 * element with direct canvas calls positioned from the cached width and height.
 */
public class PriceView extends TextView {
    /**
     * Tick series shown in the top rows; its ratio field is the reference each tick price is
     * compared with for colour. When it is null, only a header line is drawn in that section.
     */
    private ChartSeries quote;
    /**
     * Quote for the current code; the first letter of its name and the runtime type of payload
     * (IndexQuote, QuoteSnapshot or PriceQuote) steer most layout choices in onDraw.
     */
    private ExtendedResult data;
    /**
     * The TextView's own text paint, so colour and fake-bold changes made while drawing stay on it
     * between frames; each drawing step sets the colour it needs before drawing.
     */
    private Paint paint = getPaint();
    private Resources res;
    private int buyColor;
    private int sellColor;
    private int unchangedColor;
    private int tradeRecordsBgColor;
    private int tradeRecordsFgColor;
    private int redContrastBgColor;
    private int greenContrastBgColor;
    private int redBgFgColor;
    private int greenBgFgColor;
    private int blackColor;
    private int buyCommissionBgColor;
    private int sellCommissionBgColor;
    private int brokerNameColor;
    private String tradeRecordsTitle;
    private String brokersBuy;
    private String brokersSell;
    /**
     * Two centred lines shown under the broker labels when the panel is expanded and
     * MarketConfig.isLoaded is true; setStockData blanks them unless the code name starts with
     * 'E'.
     */
    private String delayTip1;
    private String delayTip2;
    private int labelColor;
    private int delayTipColor;
    private float labelTextSize;

    /**
     * Starts true; onTouchEvent flips it only while MarketConfig.isLoaded is false. When false,
     * the top section is skipped unless the config or an index forces it, and 'E' codes get five
     * extra depth levels.
     */
    private boolean expanded = true;
    /**
     * Zero until the first onDraw, which fills each from the measured size; once non-zero they are
     * not read again, so every position below uses the first measured size.
     */
    private int width;
    private int height;

    /**
     * Each constructor runs initResources after super so that every colour and string field is set
     * before the first draw.
     */
    public PriceView(Context context) {
        super(context);
        initResources();
    }

    public PriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public PriceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources();
    }

    /**
     * Picks a colour by comparing num1 with num2: greater gives MarketConfig colour type 0,
     * smaller gives type 1, equal keeps unchangedColor. For example a tick at 10.5 against a
     * reference of 10.2 gets type 0, and two equal values, zeros included, get unchangedColor.
     */
    private int chooseChangeColor(double num1, double num2) {
        int color = unchangedColor;
        if (num1 > num2) {
            color = MarketConfig.getColorByType(res, MarketConfig.sortMode, 0);
        } else if (num1 < num2) {
            color = MarketConfig.getColorByType(res, MarketConfig.sortMode, 1);
        }
        return color;
    }

    /**
     * Chooses the text colour to draw on top of a coloured box. Matching is by exact int equality:
     * the 'green' colour resource or unchangedColor gives greenBgFgColor, the 'red' resource gives
     * redBgFgColor, and any other value falls back to white.
     */
    private int colorForValue(int value) {
        int color = Color.WHITE;

        if ((value == res.getColor(MarketConfig.getResourceId(res,"green","color"))) || (value == unchangedColor)) {
            color = greenBgFgColor;
        } else if (value == res.getColor(MarketConfig.getResourceId(res,"red","color"))) {
            color = redBgFgColor;
        }
        return color;
    }

    /**
     * Resolves every colour, dimension and string by resource name through
     * MarketConfig.getResourceId, so the values follow whatever resources MarketConfig maps those
     * names to.
     */
    private void initResources() {
        res = getResources();
        // Runs before the lookups below so that the strings read here are taken after MarketConfig
        // has applied its locale to these resources.
        MarketConfig.applyLocale(res);

        buyColor = res.getColor(MarketConfig.getResourceId(res, "teletext_buy", "color"));
        sellColor = res.getColor(MarketConfig.getResourceId(res, "teletext_sell", "color"));
        unchangedColor = res.getColor(MarketConfig.getResourceId(res, "teletext_price_unchanged", "color"));
        tradeRecordsBgColor = res.getColor(MarketConfig.getResourceId(res, "teletext_label_trade_records_bg", "color"));
        tradeRecordsFgColor = res.getColor(MarketConfig.getResourceId(res, "teletext_label_trade_records_fg", "color"));
        redContrastBgColor = res.getColor(MarketConfig.getResourceId(res, "teletext_price_red_contrast_bg", "color"));
        greenContrastBgColor = res.getColor(MarketConfig.getResourceId(res, "teletext_price_green_contrast_bg", "color"));
        redBgFgColor = res.getColor(MarketConfig.getResourceId(res, "teletext_price_redbg_fg", "color"));
        greenBgFgColor = res.getColor(MarketConfig.getResourceId(res, "teletext_price_greenbg_fg", "color"));
        blackColor = Color.BLACK;
        buyCommissionBgColor = res.getColor(MarketConfig.getResourceId(res, "teletext_buy_commissionratio_bg", "color"));
        sellCommissionBgColor = res.getColor(MarketConfig.getResourceId(res, "teletext_sell_commissionratio_bg", "color"));
        delayTipColor = res.getColor(MarketConfig.getResourceId(res, "teletext_delay_tip_fg", "color"));
        // With MarketConfig.isLoaded set, broker names are drawn white instead of in the resource
        // colour; labelColor copies this value, so the buy and sell columns share one colour.
        brokerNameColor = MarketConfig.isLoaded ? Color.WHITE : res.getColor(MarketConfig.getResourceId(res, "teletext_brokers_name_fg", "color"));
        labelColor = brokerNameColor;
        // Used only by labelPaint for the two large highlighted prices; all other text keeps the
        // TextView paint's size.
        labelTextSize = res.getDimension(MarketConfig.getResourceId(res, "sp16", "dimen"));
        tradeRecordsTitle = res.getString(MarketConfig.getResourceId(res, "teletext_trade_recordes", "string"));
        brokersBuy = res.getString(MarketConfig.getResourceId(res, "buy_label", "string"));
        brokersSell = res.getString(MarketConfig.getResourceId(res, "sale_label", "string"));
        delayTip1 = res.getString(MarketConfig.getResourceId(res, "teletext_price_delay_tip1", "string"));
        delayTip2 = res.getString(MarketConfig.getResourceId(res, "teletext_price_delay_tip2", "string"));
    }

    /**
     * Stores the series without copying and requests a redraw through postInvalidate, which
     * Android allows from threads other than the UI thread.
     */
    public final void setQuote(ChartSeries quote) {
        this.quote = quote;
        postInvalidate();
    }

    /**
     * Stores the quote and resets the delay tips: names starting with 'E' get both tip strings,
     * any other name gets empty strings. data and data.name must be non-null and the name
     * non-empty, because charAt(0) is read at once.
     */
    public final void setStockData(ExtendedResult data) {
        this.data = data;
        if ('E' ==  this.data.name.charAt(0)) {
            delayTip1 = res.getString(MarketConfig.getResourceId(res, "teletext_price_delay_tip1", "string"));
            delayTip2 = res.getString(MarketConfig.getResourceId(res, "teletext_price_delay_tip2", "string"));
        } else {
            delayTip1 = "";
            delayTip2 = "";
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Cached from the measured size; every x position below, such as the halves split at width
        // / 2, is computed from these two values.
        if (width == 0) {
            width = getMeasuredWidth();
        }
        if (height == 0) {
            height = getMeasuredHeight();
        }

        Paint.FontMetrics metrics = paint.getFontMetrics();
        // FontMetrics.top is negative, so descent minus top is the full height a line can use; for
        // example top -30 and descent 8 give 38 pixels per row.
        int lineHeight = (int) Math.ceil(metrics.descent - metrics.top);
        // Single running pen position: x is set per item and reset to 0, while y moves down the
        // panel and is carried from each section into the next.
        Point currentPoint = new Point(0, 0);
        ChartSeries series = quote;
        // True for an index: either the payload is an IndexQuote or the code name appears in
        // IndexList.fxIndexCodes.
        boolean baseIndex = false;
        if (this.data != null) {
            if (this.data.payload != null) {
                baseIndex = this.data.payload instanceof IndexQuote;
            }

            for (String code : IndexList.fxIndexCodes) {
                    if (code.equals(this.data.name)) {
                        baseIndex = true;
                        break;
                    }
            }
        }
        // The top section (header, tick rows, highlighted prices, ratio bar) is drawn when
        // expanded, when MarketConfig.isLoaded is set, or for any index; a collapsed non-index
        // panel skips it and the buy/sell area then starts at y = 0.
        if (expanded || MarketConfig.isLoaded || baseIndex || (this.data != null && this.data.payload instanceof IndexQuote)) {
            currentPoint.y = lineHeight;
            // Number of tick rows the layout reserves: 3 by default, and for IndexQuote payloads 4
            // when MarketConfig.isLoaded is set or 10 otherwise.
            int rows = 3;
            if (this.data != null && this.data.payload instanceof IndexQuote) {
                rows = MarketConfig.isLoaded ? 4 : 10;
            }
            if (series != null) {
                String name = QuoteService.formatCode(series.name);
                int nameLength = (int) Math.ceil(paint.measureText(name));
                paint.setColor(tradeRecordsBgColor);
                // The name's box spans from a quarter line below the previous baseline to a
                // quarter line below this one, so it covers the text's descenders; with lineHeight
                // 38 and y 38 that is 9 to 47.
                canvas.drawRect(currentPoint.x, (currentPoint.y - lineHeight) + (lineHeight >> 2), currentPoint.x + nameLength, currentPoint.y + (lineHeight >> 2), paint);
                paint.setColor(tradeRecordsFgColor);
                canvas.drawText(name, currentPoint.x, currentPoint.y, paint);
                StringBuilder head = new StringBuilder(tradeRecordsTitle);
                if (this.data != null && this.data.payload instanceof QuoteSnapshot) {
                    // For a snapshot the title gets the trade count in brackets, so a count of 12
                    // appends "(12)".
                    int tradeCount = ((QuoteSnapshot) this.data.payload).tradeCount;
                    head.append("(").append(tradeCount).append(")");
                }
                paint.setColor(Color.WHITE);
                paint.setFakeBoldText(false);
                // The title starts 10 pixels right of the name box and is drawn non-bold; the tick
                // rows below switch back to bold.
                canvas.drawText(head.toString(), currentPoint.x + nameLength + 10, currentPoint.y, paint);
                currentPoint.y += lineHeight;
                paint.setFakeBoldText(true);
                int y = currentPoint.y;
                // Draws at most rows ticks, fewer when the series is shorter; the loop can also
                // stop early once y passes the view height.
                int rowsToDraw = series.points.size() > rows ? rows : series.points.size();
                for (int i = 0; i < rowsToDraw; i++) {
                    TickData tick = (TickData) series.points.get(i);
                    // Under lock level 1 with indexes hidden, codes starting with 'A' or 'B' get
                    // the tick's high, price and index zeroed. This writes into the tick objects
                    // held by the series, so the zeros remain after this draw, and a zero index
                    // shows as "00:00".
                    if (!MarketConfig.showIndexes && MarketConfig.lockLevel == 1 && this.data != null && (this.data.name.charAt(0) == 'A' || this.data.name.charAt(0) == 'B')) {
                        tick.high = 0.0f;
                        tick.price = 0.0f;
                        tick.index = 0;
                    }

                    paint.setColor(Color.WHITE);
                    String tickTime;
                    // index is read as HHMM digits, so 1430 gives "14:30". If the first two digits
                    // are 24 or more, or there are only three digits, it is read as HMM instead,
                    // so 930 gives "09:30". Indexes other than 0 need at least three digits or
                    // substring throws.
                    if (tick.index == 0) {
                        tickTime = "00:00";
                    } else {
                        String hours = new StringBuilder(String.valueOf(tick.index)).toString().substring(0, 2);
                        String minutes;
                        if (Integer.parseInt(hours) >= 24 || String.valueOf(tick.index).length() == 3) {
                            hours = "0" + new StringBuilder(String.valueOf(tick.index)).toString().substring(0, 1);
                            minutes = new StringBuilder(String.valueOf(tick.index)).toString().substring(1, 3);
                        } else {
                            minutes = new StringBuilder(String.valueOf(tick.index)).toString().substring(2, 4);
                        }

                        tickTime = new StringBuilder(String.valueOf(hours)).append(":").append(minutes).toString();
                    }

                    // Left column: the formatted time, a space, and tick.type read as a character.
                    canvas.drawText(new StringBuilder(String.valueOf(tickTime)).append(" ").append((char) tick.type).toString(), currentPoint.x, y, paint);
                    paint.setColor(Color.YELLOW);
                    // Middle column: tick.high, abbreviated with trailing zeros trimmed, drawn in
                    // yellow and centred on the full width; a 60-pixel string in a 400-pixel view
                    // starts at x 170.
                    String price = NumberUtils.trimTrailingZeros(NumberUtils.formatAbbreviated((double) tick.high, true));
                    int length = (int) Math.ceil(paint.measureText(price));
                    currentPoint.x = (width - length) / 2;
                    canvas.drawText(price, currentPoint.x, y, paint);
                    // Default text is the float's own toString. An IndexQuote payload gives a
                    // whole number for "EHSI" and one decimal for other series; any other non-null
                    // payload is cast to PriceQuote for its decimalDigits, so it must be a
                    // PriceQuote.
                    String priceChange = new StringBuilder(String.valueOf(tick.price)).toString();
                    if (this.data != null && this.data.payload != null) {
                        if (this.data.payload instanceof IndexQuote) {
                            if ("EHSI".equals(series.name)) {
                                priceChange = new StringBuilder(String.valueOf(Math.round(tick.price))).toString();
                            } else {
                                priceChange = NumberUtils.formatDecimal((double) tick.price, 1);
                            }
                        } else {
                            priceChange = NumberUtils.formatDecimal((double) tick.price, ((PriceQuote) this.data.payload).decimalDigits);
                        }
                    }
                    String direction = "";
                    // A tick.volume of 1 marks a down tick (down arrow, colour type 1); every
                    // other value is drawn as an up tick with colour type 0, the same type numbers
                    // chooseChangeColor uses for lower and higher.
                    if (tick.volume == 1) {
                        direction = new StringBuilder(String.valueOf(direction)).append(" ↓").toString();
                    } else {
                        direction = new StringBuilder(String.valueOf(direction)).append(" ↑").toString();
                    }
                    int priceChangeLength = (int) Math.ceil(paint.measureText(priceChange));
                    int directionLength = (int) Math.ceil(paint.measureText(direction));
                    // Right column: the change and its arrow are measured together and
                    // right-aligned to width, then the arrow is drawn directly after the change
                    // text.
                    currentPoint.x = width - (directionLength + priceChangeLength);

                    // The change is coloured by comparing the tick price with the series ratio,
                    // not with the previous tick.
                    paint.setColor(chooseChangeColor((double) tick.price, (double) quote.ratio));
                    canvas.drawText(priceChange, currentPoint.x, y, paint);

                    if (tick.volume == 1) {
                        paint.setColor(MarketConfig.getColorByType(this.res, MarketConfig.sortMode, 1));
                    } else {
                        paint.setColor(MarketConfig.getColorByType(this.res, MarketConfig.sortMode, 0));
                    }
                    canvas.drawText(direction, currentPoint.x + priceChangeLength, y, paint);
                    // Resets x for the next row's left column; breaking once y passes height keeps
                    // rows from being drawn below the view.
                    currentPoint.x = 0;
                    y += lineHeight;
                    if (y > height) {
                        break;
                    }
                }
            } else {
                paint.setColor(Color.WHITE);
                // Without a series only a header is drawn: the formatted code name, empty if data
                // or its name is null, and the title, with "(0)" appended for a snapshot.
                String name = this.data != null && this.data.name != null ? this.data.name : "";
                String label = QuoteService.formatCode(name);
                int stockNameLength = 0;
                if (label != null) {
                    stockNameLength = (int) Math.ceil(paint.measureText(label));
                    canvas.drawText(label, currentPoint.x, currentPoint.y, paint);
                }
                String title = this.tradeRecordsTitle;
                if (this.data != null && this.data.payload instanceof QuoteSnapshot) {
                    title = new StringBuilder(String.valueOf(this.tradeRecordsTitle)).append("(0)").toString();
                }
                canvas.drawText(title, 10 + (stockNameLength + currentPoint.x), currentPoint.y, paint);
                currentPoint.y += lineHeight;
            }

            // Space for rows tick rows is reserved whether or not they were drawn, so the sections
            // below stay put for a short or missing series; rows 3 and lineHeight 38 reserve 114
            // pixels.
            currentPoint.y += rows * lineHeight;
            // Without a QuoteSnapshot onDraw returns here, so the buy/sell area and broker labels
            // further down are not drawn either.
            if (this.data == null || !(this.data.payload instanceof QuoteSnapshot)) {
                return;
            }
            QuoteSnapshot snapshot = (QuoteSnapshot) this.data.payload;

            // A copy of the text paint, so the larger label size set here does not change the
            // paint used for the rest of the panel.
            Paint labelPaint = new Paint(paint);
            labelPaint.setTextSize(labelTextSize);
            labelPaint.setFakeBoldText(true); // 加粗

            String volumeStr = String.valueOf(snapshot.sellPrice1);
            int volumeLength = (int) Math.ceil(labelPaint.measureText(volumeStr));
            // Centres the left price within the left half: width 400 and a 60-pixel string give
            // (200 - 60) / 2 = 70.
            currentPoint.x = (width / 2 - volumeLength) / 2;
            // sellPrice1 is compared with preClose; a result equal to the green resource puts
            // greenContrastBgColor behind it, the red resource redContrastBgColor, and anything
            // else keeps unchangedColor, with colorForValue choosing the text colour.
            int volumeColor = chooseChangeColor((double) snapshot.sellPrice1, (double) snapshot.preClose);
            int volumeBgColor = unchangedColor;
            int greenColor = res.getColor(MarketConfig.getResourceId(res, "green", "color"));
            if (volumeColor == greenColor) {
                volumeBgColor = greenContrastBgColor;
            } else {
                int redColor = res.getColor(MarketConfig.getResourceId(res, "red", "color"));
                if (volumeColor == redColor) {
                    volumeBgColor = redContrastBgColor;
                }
            }

            labelPaint.setColor(volumeBgColor);
            // Each price box spans from three quarters of a line above y to half a line below it,
            // and its text baseline sits a quarter line below y so the larger text stays inside
            // the box.
            canvas.drawRect(0.0f, currentPoint.y - lineHeight + (lineHeight >> 2), (float) (width / 2), (float) (currentPoint.y + (lineHeight >> 1)), labelPaint);
            labelPaint.setColor(colorForValue(volumeColor));
            canvas.drawText(new StringBuilder(String.valueOf(NumberUtils.formatDecimal(snapshot.sellPrice1, snapshot.decimalDigits))).toString(), (float) currentPoint.x, (float) (currentPoint.y + (lineHeight >> 2)), labelPaint);

            String hi52wkStr = String.valueOf(snapshot.buyPrice1);
            int hi52wkLength = (int) Math.ceil(labelPaint.measureText(hi52wkStr));
            // Centres the right price in the right half: width 400 and a 60-pixel string give 200
            // + 70 = 270.
            currentPoint.x = (width / 2 + (width / 2 - hi52wkLength) / 2);
            int hi52wkColor = chooseChangeColor((double) snapshot.buyPrice1, (double) snapshot.preClose);
            // Unlike the left box, the right box is filled with the change colour itself rather
            // than a contrast background.
            labelPaint.setColor(hi52wkColor);
            canvas.drawRect((float) (width / 2), (currentPoint.y - lineHeight) + (lineHeight >> 2), (float) width, (float) (currentPoint.y + (lineHeight >> 1)), labelPaint);
            labelPaint.setColor(colorForValue(hi52wkColor));
            canvas.drawText(new StringBuilder(String.valueOf(NumberUtils.formatDecimal(snapshot.buyPrice1, snapshot.decimalDigits))).toString(), (float) currentPoint.x, (float) (currentPoint.y + (lineHeight >> 2)), labelPaint);

            // Half a line of spacing before the ratio bar.
            currentPoint.y += lineHeight >> 1;

            paint.setFakeBoldText(true);

            // The ratio bar is drawn only while MarketConfig.isLoaded is false.
            if (!MarketConfig.isLoaded) {
                // dVol sums the sell side, sVol the buy side
                double dVol = 0.0d + snapshot.buyVolume1 + snapshot.buyVolume2 + snapshot.buyVolume3 + snapshot.buyVolume4
                        + snapshot.buyVolume5 + snapshot.buyVolume6 + snapshot.buyVolume7 + snapshot.buyVolume8
                        + snapshot.buyVolume9 + snapshot.buyVolume10;
                double sVol = 0.0d + snapshot.sellVolume1 + snapshot.sellVolume2 + snapshot.sellVolume3 + snapshot.sellVolume4
                        + snapshot.sellVolume5 + snapshot.sellVolume6 + snapshot.sellVolume7 + snapshot.sellVolume8
                        + snapshot.sellVolume9 + snapshot.sellVolume10;
                double total = sVol + dVol;
                // bPercent is the sellVolume total's share of both totals; it is -1 when either
                // total is negative or both sum to zero, which leaves both strings null so no bar
                // is drawn. Sell levels summing to 300 and buy levels to 100 give 0.75, shown as
                // "75.0%" left and "25.0%" right.
                double bPercent = (sVol < 0.0d || dVol < 0.0d || total == 0.0d) ? -1.0d : sVol / total;
                String bStr = null;
                String sStr = null;
                if (bPercent >= 0.0d) {
                    bStr = StringUtil.truncateToNumber(new StringBuilder(String.valueOf(NumberUtils.formatDecimal(bPercent * 100.0d, 1))).append("%").toString(), 8);
                    sStr = StringUtil.truncateToNumber(new StringBuilder(String.valueOf(NumberUtils.formatDecimal(100.0d - (bPercent * 100.0d), 1))).append("%").toString(), 8);
                }
                if (!(bStr == null || sStr == null)) {
                    int lineHeight2 = lineHeight;
                    paint.setColor(buyCommissionBgColor);
                    // The bar splits the full width at ceil(width * bPercent): with width 400 and
                    // 0.75 the left 300 pixels use buyCommissionBgColor and the rest
                    // sellCommissionBgColor.
                    canvas.drawRect(0.0f, (float) currentPoint.y, (float) ((int) Math.ceil(width * bPercent)), (float) (currentPoint.y + lineHeight2), paint);
                    paint.setColor(sellCommissionBgColor);
                    canvas.drawRect((float) ((int) Math.ceil(width * bPercent)), (float) currentPoint.y, (float) width, (float) (currentPoint.y + lineHeight2), paint);
                    paint.setColor(blackColor);
                    // Moves the baseline three quarters of a line into the bar (19 + 9 = 28 for
                    // lineHeight 38) before both percentages are drawn in black at either end.
                    currentPoint.y += (lineHeight2 >> 1) + (lineHeight2 >> 2);
                    float sLength = paint.measureText(sStr);
                    canvas.drawText(bStr, 0.0f, (float) currentPoint.y, paint);
                    canvas.drawText(sStr, (float) (width - sLength), (float) currentPoint.y, paint);
                }
            }

            currentPoint.y += lineHeight;

            // After advancing a line, lineY lands a quarter line below the previous baseline; the
            // separator is drawn there and y is set just below it, so the buy/sell area starts at
            // the separator.
            float lineY = (currentPoint.y - lineHeight) + (lineHeight >> 2);
            paint.setColor(Color.BLACK);
            canvas.drawLine(0.0f, lineY, (float) width, 1.0f + lineY, paint);
            currentPoint.y = (int) (1.0f + lineY);
        }

        ExtendedResult stockData = this.data;
        boolean isExpanded = expanded;
        // Equivalent to not (expanded and MarketConfig.isLoaded): the buy and sell colour halves
        // fill from the current y down to height in every case except that one.
        if ((isExpanded && !MarketConfig.isLoaded) || !isExpanded) {
            float lineY = (float) currentPoint.y;
            paint.setColor(buyColor);
            canvas.drawRect(0.0f, lineY, width / 2.0f, height, paint);
            paint.setColor(sellColor);
            canvas.drawRect(width / 2.0f, lineY, width, height, paint);
        }

        // The broker labels go one line down: buy label at the left edge, sell label starting at
        // the centre.
        currentPoint.y += lineHeight;

        paint.setFakeBoldText(false);
        paint.setColor(brokerNameColor);
        canvas.drawText(brokersBuy, 0.0f, currentPoint.y, paint);
        paint.setColor(labelColor);
        canvas.drawText(brokersSell, width / 2.0f, currentPoint.y, paint);

        // Depth rows are drawn only for a QuoteSnapshot; in the expanded-and-loaded case the delay
        // tips are drawn instead.
        if (stockData != null && (stockData.payload instanceof QuoteSnapshot)) {
            QuoteSnapshot snapshot = (QuoteSnapshot) stockData.payload;

            if ((isExpanded && !MarketConfig.isLoaded) || !isExpanded) {
                paint.setFakeBoldText(true); // 加粗

                String sName1 = "";
                String sName2 = "";
                String sName3 = "";
                String sName4 = "";
                String sName5 = "";
                String sName6 = "";
                String sName7 = "";
                String sName8 = "";
                String sName9 = "";
                String sName10 = "";

                // A zero volume leaves the volume text empty, but the order count is still
                // appended, so a level with volume 0 and 3 orders reads "( 3)".
                if (snapshot.sellVolume1 != 0.0f) {
                    sName1 = NumberUtils.trimTrailingZeros(NumberUtils.formatAbbreviated(snapshot.sellVolume1, true));
                }
                if (snapshot.sellVolume2 != 0.0f) {
                    sName2 = NumberUtils.trimTrailingZeros(NumberUtils.formatAbbreviated(snapshot.sellVolume2, true));
                }
                if (snapshot.sellVolume3 != 0.0f) {
                    sName3 = NumberUtils.trimTrailingZeros(NumberUtils.formatAbbreviated(snapshot.sellVolume3, true));
                }
                if (snapshot.sellVolume4 != 0.0f) {
                    sName4 = NumberUtils.trimTrailingZeros(NumberUtils.formatAbbreviated(snapshot.sellVolume4, true));
                }
                if (snapshot.sellVolume5 != 0.0f) {
                    sName5 = NumberUtils.trimTrailingZeros(NumberUtils.formatAbbreviated(snapshot.sellVolume5, true));
                }
                if (snapshot.sellVolume6 != 0.0f) {
                    sName6 = NumberUtils.trimTrailingZeros(NumberUtils.formatAbbreviated(snapshot.sellVolume6, true));
                }
                if (snapshot.sellVolume7 != 0.0f) {
                    sName7 = NumberUtils.trimTrailingZeros(NumberUtils.formatAbbreviated(snapshot.sellVolume7, true));
                }
                if (snapshot.sellVolume8 != 0.0f) {
                    sName8 = NumberUtils.trimTrailingZeros(NumberUtils.formatAbbreviated(snapshot.sellVolume8, true));
                }
                if (snapshot.sellVolume9 != 0.0f) {
                    sName9 = NumberUtils.trimTrailingZeros(NumberUtils.formatAbbreviated(snapshot.sellVolume9, true));
                }
                if (snapshot.sellVolume10 != 0.0f) {
                    sName10 = NumberUtils.trimTrailingZeros(NumberUtils.formatAbbreviated(snapshot.sellVolume10, true));
                }

                String sNameVolume1 = sName1 + "( " + snapshot.sellOrder1 + ")";
                String sNameVolume2 = sName2 + "( " + snapshot.sellOrder2 + ")";
                String sNameVolume3 = sName3 + "( " + snapshot.sellOrder3 + ")";
                String sNameVolume4 = sName4 + "( " + snapshot.sellOrder4 + ")";
                String sNameVolume5 = sName5 + "( " + snapshot.sellOrder5 + ")";
                String sNameVolume6 = sName6 + "( " + snapshot.sellOrder6 + ")";
                String sNameVolume7 = sName7 + "( " + snapshot.sellOrder7 + ")";
                String sNameVolume8 = sName8 + "( " + snapshot.sellOrder8 + ")";
                String sNameVolume9 = sName9 + "( " + snapshot.sellOrder9 + ")";
                String sNameVolume10 = sName10 + "( " + snapshot.sellOrder10 + ")";

                float nameWidth1 = paint.measureText(sNameVolume1);
                float nameWidth2 = paint.measureText(sNameVolume2);
                float nameWidth3 = paint.measureText(sNameVolume3);
                float nameWidth4 = paint.measureText(sNameVolume4);
                float nameWidth5 = paint.measureText(sNameVolume5);
                float nameWidth6 = paint.measureText(sNameVolume6);
                float nameWidth7 = paint.measureText(sNameVolume7);
                float nameWidth8 = paint.measureText(sNameVolume8);
                float nameWidth9 = paint.measureText(sNameVolume9);
                float nameWidth10 = paint.measureText(sNameVolume10);

                // The sellVolume column is right-aligned 5 pixels left of the centre line and
                // steps down with the local nameY, leaving currentPoint.y on the first row for the
                // buyVolume column.
                int nameY = currentPoint.y;
                paint.setColor(brokerNameColor);
                canvas.drawText(sNameVolume1, (((float) width) / 2.0f) - nameWidth1 - 5, (float) nameY, paint);

                // Codes starting with 'N' show only level 1. Levels 2 to 5 follow unless the A/B
                // lock used for the ticks applies, and levels 6 to 10 are added only when
                // collapsed for codes starting with 'E', giving ten levels there.
                if ('N' != stockData.name.charAt(0)) {
                    if (MarketConfig.showIndexes || MarketConfig.lockLevel != 1 || ('A' != stockData.name.charAt(0) && 'B' != stockData.name.charAt(0))) {
                        nameY += lineHeight;
                        canvas.drawText(sNameVolume2, (((float) width) / 2.0f) - nameWidth2 - 5, (float) nameY, paint);
                        nameY += lineHeight;
                        canvas.drawText(sNameVolume3, (((float) width) / 2.0f) - nameWidth3 - 5, (float) nameY, paint);
                        nameY += lineHeight;
                        canvas.drawText(sNameVolume4, (((float) width) / 2.0f) - nameWidth4 - 5, (float) nameY, paint);
                        nameY += lineHeight;
                        canvas.drawText(sNameVolume5, (((float) width) / 2.0f) - nameWidth5 - 5, (float) nameY, paint);
                    }

                    if (!isExpanded && 'E' ==  stockData.name.charAt(0)) {
                        nameY += lineHeight;
                        canvas.drawText(sNameVolume6, (((float) width) / 2.0f) - nameWidth6 - 5, (float) nameY, paint);
                        nameY += lineHeight;
                        canvas.drawText(sNameVolume7, (((float) width) / 2.0f) - nameWidth7 - 5, (float) nameY, paint);
                        nameY += lineHeight;
                        canvas.drawText(sNameVolume8, (((float) width) / 2.0f) - nameWidth8 - 5, (float) nameY, paint);
                        nameY += lineHeight;
                        canvas.drawText(sNameVolume9, (((float) width) / 2.0f) - nameWidth9 - 5, (float) nameY, paint);
                        nameY += lineHeight;
                        canvas.drawText(sNameVolume10, (((float) width) / 2.0f) - nameWidth10 - 5, (float) nameY, paint);
                    }
                }

                // The same locals are reused for the buyVolume column, so they are cleared first;
                // otherwise a zero buy volume would show that level's sell volume.
                sName1 = "";
                sName2 = "";
                sName3 = "";
                sName4 = "";
                sName5 = "";
                sName6 = "";
                sName7 = "";
                sName8 = "";
                sName9 = "";
                sName10 = "";

                if (snapshot.buyVolume1 != 0.0f) {
                    sName1 = NumberUtils.trimTrailingZeros(NumberUtils.formatAbbreviated(snapshot.buyVolume1, true));
                }
                if (snapshot.buyVolume2 != 0.0f) {
                    sName2 = NumberUtils.trimTrailingZeros(NumberUtils.formatAbbreviated(snapshot.buyVolume2, true));
                }
                if (snapshot.buyVolume3 != 0.0f) {
                    sName3 = NumberUtils.trimTrailingZeros(NumberUtils.formatAbbreviated(snapshot.buyVolume3, true));
                }
                if (snapshot.buyVolume4 != 0.0f) {
                    sName4 = NumberUtils.trimTrailingZeros(NumberUtils.formatAbbreviated(snapshot.buyVolume4, true));
                }
                if (snapshot.buyVolume5 != 0.0f) {
                    sName5 = NumberUtils.trimTrailingZeros(NumberUtils.formatAbbreviated(snapshot.buyVolume5, true));
                }
                if (snapshot.buyVolume6 != 0.0f) {
                    sName6 = NumberUtils.trimTrailingZeros(NumberUtils.formatAbbreviated(snapshot.buyVolume6, true));
                }
                if (snapshot.buyVolume7 != 0.0f) {
                    sName7 = NumberUtils.trimTrailingZeros(NumberUtils.formatAbbreviated(snapshot.buyVolume7, true));
                }
                if (snapshot.buyVolume8 != 0.0f) {
                    sName8 = NumberUtils.trimTrailingZeros(NumberUtils.formatAbbreviated(snapshot.buyVolume8, true));
                }
                if (snapshot.buyVolume9 != 0.0f) {
                    sName9 = NumberUtils.trimTrailingZeros(NumberUtils.formatAbbreviated(snapshot.buyVolume9, true));
                }
                if (snapshot.buyVolume10 != 0.0f) {
                    sName10 = NumberUtils.trimTrailingZeros(NumberUtils.formatAbbreviated(snapshot.buyVolume10, true));
                }

                sNameVolume1 = sName1 + "( " + snapshot.buyOrder1 + ")";
                sNameVolume2 = sName2 + "( " + snapshot.buyOrder2 + ")";
                sNameVolume3 = sName3 + "( " + snapshot.buyOrder3 + ")";
                sNameVolume4 = sName4 + "( " + snapshot.buyOrder4 + ")";
                sNameVolume5 = sName5 + "( " + snapshot.buyOrder5 + ")";
                sNameVolume6 = sName6 + "( " + snapshot.buyOrder6 + ")";
                sNameVolume7 = sName7 + "( " + snapshot.buyOrder7 + ")";
                sNameVolume8 = sName8 + "( " + snapshot.buyOrder8 + ")";
                sNameVolume9 = sName9 + "( " + snapshot.buyOrder9 + ")";
                sNameVolume10 = sName10 + "( " + snapshot.buyOrder10 + ")";

                nameWidth1 = paint.measureText(sNameVolume1);
                nameWidth2 = paint.measureText(sNameVolume2);
                nameWidth3 = paint.measureText(sNameVolume3);
                nameWidth4 = paint.measureText(sNameVolume4);
                nameWidth5 = paint.measureText(sNameVolume5);
                nameWidth6 = paint.measureText(sNameVolume6);
                nameWidth7 = paint.measureText(sNameVolume7);
                nameWidth8 = paint.measureText(sNameVolume8);
                nameWidth9 = paint.measureText(sNameVolume9);
                nameWidth10 = paint.measureText(sNameVolume10);

                paint.setColor(labelColor);
                // BuyVolume entries are right-aligned to the view's right edge and advance
                // currentPoint.y itself, starting on the same row as the other column and
                // following the same level rules.
                canvas.drawText(sNameVolume1, (float) (width) - nameWidth1, (float) currentPoint.y, paint);

                if ('N' != stockData.name.charAt(0)) {
                    if (MarketConfig.showIndexes || MarketConfig.lockLevel != 1 || ('A' != stockData.name.charAt(0) && 'B' != stockData.name.charAt(0))) {
                        currentPoint.y += lineHeight;
                        canvas.drawText(sNameVolume2, (float) (width) - nameWidth2, (float) currentPoint.y, paint);
                        currentPoint.y += lineHeight;
                        canvas.drawText(sNameVolume3, (float) (width) - nameWidth3, (float) currentPoint.y, paint);
                        currentPoint.y += lineHeight;
                        canvas.drawText(sNameVolume4, (float) (width) - nameWidth4, (float) currentPoint.y, paint);
                        currentPoint.y += lineHeight;
                        canvas.drawText(sNameVolume5, (float) (width) - nameWidth5, (float) currentPoint.y, paint);
                    }

                    if (!isExpanded && 'E' == stockData.name.charAt(0)) {
                        currentPoint.y += lineHeight;
                        canvas.drawText(sNameVolume6, (float) (width) - nameWidth6, (float) currentPoint.y, paint);
                        currentPoint.y += lineHeight;
                        canvas.drawText(sNameVolume7, (float) (width) - nameWidth7, (float) currentPoint.y, paint);
                        currentPoint.y += lineHeight;
                        canvas.drawText(sNameVolume8, (float) (width) - nameWidth8, (float) currentPoint.y, paint);
                        currentPoint.y += lineHeight;
                        canvas.drawText(sNameVolume9, (float) (width) - nameWidth9, (float) currentPoint.y, paint);
                        currentPoint.y += lineHeight;
                        canvas.drawText(sNameVolume10, (float) (width) - nameWidth10, (float) currentPoint.y, paint);
                    }

                }

            } else {
                // Expanded with MarketConfig.isLoaded set: after two blank lines the two delay
                // tips are centred on their own lines; for codes not starting with 'E' they are
                // empty strings.
                currentPoint.y += lineHeight * 2;

                paint.setFakeBoldText(false);
                paint.setColor(delayTipColor);
                float delayTip1_width = paint.measureText(delayTip1);
                float delayTip2_width = paint.measureText(delayTip2);
                canvas.drawText(delayTip1, (((float) width) - delayTip1_width) / 2.0f, (float) currentPoint.y, paint);
                currentPoint.y += lineHeight;
                canvas.drawText(delayTip2, (((float) width) - delayTip2_width) / 2.0f, (float) currentPoint.y, paint);
            }
        } else if (stockData == null) {
            Log.e("TeletextActivity", getClass().getSimpleName() + ": Stock Price Data is null!!!");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every MotionEvent, not only a tap, flips expanded while MarketConfig.isLoaded is false
        // and triggers a redraw; the event is still passed to TextView and its result returned.
        if (!MarketConfig.isLoaded) {
            this.expanded = this.expanded ? false : true;
            invalidate();
        }
        return super.onTouchEvent(event);
    }
}
