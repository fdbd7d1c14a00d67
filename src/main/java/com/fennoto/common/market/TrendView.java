/*
 * Draws the quote panel for the PriceDetail it is built with. It also turns D-pad keys and touch
 * drags into a vertical scroll and can poll for fresh quotes on a background thread. All state
 * lives in fields of detail. onDraw copies the layout height into detail.sortMode, parses data,
 * then picks a layout from stockPrice.offset: an order-book panel (drawPanel) followed by summary
 * rows, or an index summary. Drawing also stores the lowest allowed scroll offset in
 * detail.pendingIndex. onKeyDown and onTouchEvent keep detail.pendingCount between that value and
 * 0 and then request a redraw. Rows are laid out from pendingCount downward, one cellWidth apart.
 */
package com.fennoto.common.market;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * 分时行情布局
 */
final class TrendView extends View implements Runnable {
	/**
	 * 所属的行情详情页面
	 */
	final PriceDetail detail;

	/**
	 * 构造函数
	 * @param priceDetail 所属的行情详情页面
	 * @param context 上下文
	 */
	public TrendView(PriceDetail priceDetail, Context context) {
		super(context);
		this.detail = priceDetail;
		// Focus is needed for D-pad key events to reach onKeyDown, which scrolls the panel.
		setFocusable(true);
		setLongClickable(true);
		// active must be true before the polling thread starts, because run() loops only while it
		// stays true and rechecks it after every sleep.
		priceDetail.active = true;
		// The handler receives this view, so work posted through detail.updateHandler can refer
		// back to it.
		priceDetail.updateHandler = new QuoteRefreshHandler(this);

		// With numberMode 1, dataManager.activity is set before the request so the reply reaches
		// priceDetail. Otherwise a polling thread starts only when refreshSecondsM is positive;
		// zero or less means no periodic refresh.
		if (MarketConfig.numberMode == 1) {
			priceDetail.dataManager.activity = priceDetail;
			// The stock is requested by its name, here in place of the timed polling used in the
			// other branch.
			priceDetail.dataManager.requestStock(priceDetail.stockPrice.name, 1, 3);
		} else {
			if (MarketConfig.refreshSecondsM > 0) {
				// The thread runs this view's run(). Each constructed view starts at most one such
				// thread.
				new Thread(this).start();
			}
		}
	}
	
	/**
	 * 绘制买卖盘
	 * @param canvas 画布
	 */
	private void drawPanel(final Canvas canvas) {
        // Index into the buy arrays for the current buy row, computed in reverse from the loop
        // counter.
        int textContent;
        
        // viewCenter holds the horizontal midpoint (x). viewCenterX is the running text baseline
        // (y) of the current row and grows by cellWidth per row.
        int viewCenter;
        int viewCenterX;
        int index;

        // Lowest allowed scroll offset: the view height rounded down to whole rows, minus the
        // height of every book row plus 9 more. Example: sortMode 500, cellWidth 40, 10 buy and 10
        // sell entries gives 480 - 40 * 29 = -680. A negative result lets scrolling move up by up
        // to that many pixels. cellWidth must be non-zero for the division.
        detail.pendingIndex = (detail.sortMode / detail.cellWidth) * detail.cellWidth - detail.cellWidth * (detail.buyPrices.length + detail.sellPrices.length + 9);
        // White from resources is the default colour for labels in this panel.
        final int textColor = detail.resources.getColor(MarketConfig.getResourceId(detail.resources, "white", "color"));
        // Colour for the open, high, low and average values: type 0 when lastPrice is above
        // basePrice, type 1 when below, plain white when equal. The index layout in onDraw uses
        // type 2 for the equal case instead.
        final int priceColor = (detail.lastPrice > detail.basePrice) ? MarketConfig.getColorByType(detail.resources, MarketConfig.sortMode, 0) : ((detail.lastPrice < detail.basePrice) ? MarketConfig.getColorByType(detail.resources, MarketConfig.sortMode, 1) : textColor);

        // Half the screen width via shift, e.g. 480 gives 240. Left-half values end here, and
        // right-half labels start here.
        viewCenter = detail.screenWidth >> 1;

        // The first row's baseline is the scroll offset plus one row height, so with pendingCount
        // 0 and cellWidth 40 it is 40.
        viewCenterX = detail.pendingCount + detail.cellWidth;

        // 在第一行上显示一个标识
        if (detail.pendingCount < 0) {
            // When the panel is scrolled (offset below 0), an enlarged up marker at the top centre
            // shows that rows lie above. The text size is put back right after because textPaint
            // is shared by every later draw.
            detail.textPaint.setColor(detail.resources.getColor(MarketConfig.getResourceId(detail.resources, "red", "color")));
            detail.textPaint.setTextSize(detail.textSize * 1.1f);
            canvas.drawText("︽", detail.screenWidth >> 1, detail.lineHeight >> 1, detail.textPaint);
            detail.textPaint.setTextSize(detail.textSize);
        }

        // Running totals of the volumes shown on each side. They feed the commission difference,
        // the ratio and the bar drawn later.
        double buyAllVol = 0;
        double saleAllVol = 0;

        // The book starts seven rows down. The seven summary rows are then drawn in those skipped
        // slots after viewCenterX is reset further down.
        viewCenterX += detail.cellWidth * 7;

        // Only an uppercase 'E' as the first character of the name selects this branch. The name
        // must be non-empty.
        if (detail.stockPrice.name.charAt(0) == 'E') {
            // Horizontal shift subtracted from every centred price in this branch.
            int excOffset;

            // Centre prices shift left by two digit widths except when stockKind is 70. The E
            // branch applies this offset and the other branch does not.
            excOffset = (detail.stockKind != 70 ? 2 * detail.digitWidth : 0);
            ////////////////////////////////////////////////////////////////
            // deal with buy panel
            index = detail.loaded ? 0 : 5;
            // The bound is the array length, so buyPrices, buyVolumes, buyOrders and
            // saleDetailLabels must all be at least that long.
            for (; index < detail.buyPrices.length; index++) {
                // Buy entries are drawn in reverse, so entry 0 ends up on the row just above the
                // divider. Example: with 10 entries and loaded false, index runs 5..9 and
                // textContent runs 4..0.
                textContent = detail.buyPrices.length - 1 - index;

                // The row label is always drawn, even when the price and volume for this row are
                // left out.
                detail.textPaint.setColor(textColor);
                canvas.drawText(detail.saleDetailLabels[textContent].toString(), detail.halfDigitWidth, viewCenterX, detail.textPaint);

                // The && binds tighter than ||, so this reads (stockKind != 70 && !isLoaded) ||
                // last row. The last drawn row, array entry 0, always gets its price and volume.
                if (detail.stockKind != 70 && !MarketConfig.isLoaded || index == detail.buyPrices.length - 1) {
                    // Only rows that pass the condition add to buyAllVol. So with stockKind 70 or
                    // isLoaded true, only entry 0 counts toward the totals.
                    buyAllVol += detail.buyVolumes[textContent];
                    // The price is formatted to decimalDigits places and passed with 7 to
                    // StringUtil.truncateToNumber. The volume uses the abbreviated format in the
                    // same way.
                    final String ljBuy = StringUtil.truncateToNumber(NumberUtils.formatDecimal(detail.buyPrices[textContent], detail.decimalDigits), 7);
                    final String esBuy = StringUtil.truncateToNumber(NumberUtils.formatAbbreviated(detail.buyVolumes[textContent], true), 7);

                    // Buy prices below basePrice get type 1. All others, including an exact match,
                    // get type 0, unlike the three-way choice on the sell side.
                    if (detail.buyPrices[textContent] < detail.basePrice) {
                        detail.textPaint.setColor(MarketConfig.getColorByType(detail.resources, MarketConfig.sortMode, 1));
                    } else {
                        detail.textPaint.setColor(MarketConfig.getColorByType(detail.resources, MarketConfig.sortMode, 0));
                    }

                    // The last drawn row holds entry 0 and is drawn 1.1 times larger. Centring
                    // uses the enlarged width because measureText runs after setTextSize. Example:
                    // viewCenter 240, width 60, excOffset 20 gives x = 240 - 30 - 20 = 190.
                    if (index == detail.buyPrices.length - 1) {
                        detail.textPaint.setTextSize(detail.textSize * 1.1f);
                        canvas.drawText(ljBuy, viewCenter - ((int) detail.textPaint.measureText(ljBuy) >> 1) - excOffset, viewCenterX, detail.textPaint);
                        detail.textPaint.setTextSize(detail.textSize);
                    } else {
                        canvas.drawText(ljBuy, viewCenter - ((int) detail.textPaint.measureText(ljBuy) >> 1) - excOffset, viewCenterX, detail.textPaint);
                    }
                    // -256 is the value marked as yellow elsewhere in this file. It colours the
                    // volume column on the right.
                    detail.textPaint.setColor(-256);

                    // The volume column appears only while isLoaded is false. When stockKind is
                    // not 70, volume and order count are drawn as two separately aligned pieces.
                    if (!MarketConfig.isLoaded) {
                        if (detail.stockKind != 70) {
                            final String esBuyNum = StringUtil.truncateToNumber(NumberUtils.formatAbbreviated(detail.buyOrders[textContent], true), 7);
                            final String esBuyVolume = esBuy + " (";
                            final String esBuyVolNum = esBuyNum + ")";

                            // The "volume (" text ends 4.5 digit widths before the right edge,
                            // leaving room for the count. Example: screenWidth 480, width 50,
                            // digitWidth 10, halfDigitWidth 5 gives x = 480 - 50 - 5 - 40 = 385.
                            canvas.drawText(esBuyVolume, detail.screenWidth - detail.textPaint.measureText(esBuyVolume) - detail.halfDigitWidth - 4 * detail.digitWidth, viewCenterX, detail.textPaint);
                            // "count)" is flush with the right edge, so the two pieces line up as
                            // one column whatever their widths.
                            canvas.drawText(esBuyVolNum, detail.screenWidth - detail.textPaint.measureText(esBuyVolNum), viewCenterX, detail.textPaint);
                        } else {
                            // With stockKind 70, only the volume is shown, flush right, with no
                            // order count.
                            canvas.drawText(esBuy, detail.screenWidth - detail.textPaint.measureText(esBuy), viewCenterX, detail.textPaint);
                        }
                    }
                }

                // Step to the next row. Whenever the new baseline passes sortMode (the layout
                // height), an enlarged down marker is drawn at that row to show there are rows
                // below.
                viewCenterX += detail.cellWidth;
                if (viewCenterX > detail.sortMode) {
                    detail.textPaint.setColor(detail.resources.getColor(MarketConfig.getResourceId(detail.resources, "red", "color")));
                    detail.textPaint.setTextSize(detail.textSize * 1.1f);
                    canvas.drawText("︾", detail.screenWidth >> 1, viewCenterX - (detail.lineHeight >> 1) + detail.halfDigitWidth, detail.textPaint);
                    detail.textPaint.setTextSize(detail.textSize);
                }
            }
            ////////////////////////////////////////////////////////////////
            
            detail.textPaint.setColor(detail.resources.getColor(MarketConfig.getResourceId(detail.resources, "line_color", "color")));
            // Divider between the buy and sell halves. It sits halfDigitWidth below the top of the
            // next row (baseline minus lineHeight), so it stays clear of that row's text.
            canvas.drawLine(0.0f, viewCenterX - detail.lineHeight + detail.halfDigitWidth, detail.screenWidth, viewCenterX - detail.lineHeight + detail.halfDigitWidth, detail.textPaint);

            ////////////////////////////////////////////////////////////////
            // deal with sale panel
            index = detail.loaded ? 10 : 5;
            // The sell side runs forward from entry 0, so the best sell sits right under the
            // divider. The bound is 10 or 5 rather than the array length, so sellPrices,
            // sellVolumes, sellOrders and buyDetailLabels need at least that many entries.
            for (int j = 0; j < index; j++) {
                detail.textPaint.setColor(textColor);
                canvas.drawText(detail.buyDetailLabels[j].toString(), detail.halfDigitWidth, viewCenterX, detail.textPaint);

                // Same condition as the buy side, with j == 0 as the row that is always priced.
                if (detail.stockKind != 70 && !MarketConfig.isLoaded || j == 0) {
                    // As on the buy side, only rows that pass the condition count toward
                    // saleAllVol.
                    saleAllVol += detail.sellVolumes[j];

                    final String ljSale = StringUtil.truncateToNumber(NumberUtils.formatDecimal(detail.sellPrices[j], detail.decimalDigits), 7);
                    final String esSale = StringUtil.truncateToNumber(NumberUtils.formatAbbreviated(detail.sellVolumes[j], true), 7);

                    // Three-way colouring: above basePrice is type 0, below is type 1, equal is
                    // type 2.
                    if (detail.sellPrices[j] > detail.basePrice) {
                        detail.textPaint.setColor(MarketConfig.getColorByType(detail.resources, MarketConfig.sortMode, 0));
                    } else if (detail.sellPrices[j] < detail.basePrice) {
                        detail.textPaint.setColor(MarketConfig.getColorByType(detail.resources, MarketConfig.sortMode, 1));
                    } else {
                        detail.textPaint.setColor(MarketConfig.getColorByType(detail.resources, MarketConfig.sortMode, 2));
                    }

                    // Entry 0 is drawn enlarged and then the size is restored, matching the best
                    // buy row above the divider.
                    if (j == 0) {
                        detail.textPaint.setTextSize(detail.textSize * 1.1f);

                        canvas.drawText(ljSale, viewCenter - ((int) detail.textPaint.measureText(ljSale) >> 1) - excOffset, viewCenterX, detail.textPaint);
                        detail.textPaint.setTextSize(detail.textSize);
                    } else {
                        canvas.drawText(ljSale, viewCenter - ((int) detail.textPaint.measureText(ljSale) >> 1) - excOffset, viewCenterX, detail.textPaint);
                    }

                    // The volume column uses the same yellow as the buy side.
                    detail.textPaint.setColor(-256);

                    if (!MarketConfig.isLoaded) {
                        if (detail.stockKind != 70) {
                            final String esSellNum = StringUtil.truncateToNumber(NumberUtils.formatAbbreviated(detail.sellOrders[j], true), 7);
                            final String esSellVolume = esSale + " (";
                            final String esSellVolNum = esSellNum + ")";

                            // Same two-piece right alignment as the buy side, with the order count
                            // taken from sellOrders.
                            canvas.drawText(esSellVolume, detail.screenWidth - detail.textPaint.measureText(esSellVolume) - detail.halfDigitWidth - 4 * detail.digitWidth, viewCenterX, detail.textPaint);
                            canvas.drawText(esSellVolNum, detail.screenWidth - detail.textPaint.measureText(esSellVolNum), viewCenterX, detail.textPaint);
                        } else {
                            canvas.drawText(esSale, detail.screenWidth - detail.textPaint.measureText(esSale), viewCenterX, detail.textPaint);
                        }
                    }
                }

                // Same row advance and down marker as the buy loop.
                viewCenterX += detail.cellWidth;
                if (viewCenterX > detail.sortMode) {
                    detail.textPaint.setColor(detail.resources.getColor(MarketConfig.getResourceId(detail.resources, "red", "color")));
                    detail.textPaint.setTextSize(detail.textSize * 1.1f);
                    canvas.drawText("︾", detail.screenWidth >> 1, viewCenterX - (detail.lineHeight >> 1) + detail.halfDigitWidth, detail.textPaint);
                    detail.textPaint.setTextSize(detail.textSize);
                }
            }
            ////////////////////////////////////////////////////////////////
        } else {
            // True when the name starts with 'N' or 'n'. It trims each side of the book to a
            // single row.
            final boolean isHKStockNasdaq = ('N' == detail.stockPrice.name.charAt(0) || 'n' == detail.stockPrice.name.charAt(0));

            // Without the trim, the buy side shows all entries when loaded and otherwise skips the
            // first five loop steps.
            index = detail.loaded ? 0 : 5;
            if (isHKStockNasdaq) {
                // Starting at 9 leaves only steps 9 up to length - 1. With 10 entries that is one
                // row, showing entry 0.
                index = 9;
            }
            // Entries are again read in reverse, so entry 0 lands on the last row before the
            // divider.
            for (; index < detail.buyPrices.length; index++) {
                textContent = detail.buyPrices.length - 1 - index;

                // In this branch every drawn row adds to the total, whatever isLoaded or stockKind
                // hold.
                buyAllVol += detail.buyVolumes[textContent];

                final String ljBuy = StringUtil.truncateToNumber(NumberUtils.formatDecimal(detail.buyPrices[textContent], detail.decimalDigits), 7);
                final String esBuy = StringUtil.truncateToNumber(NumberUtils.formatAbbreviated(detail.buyVolumes[textContent], true), 7);

                detail.textPaint.setColor(textColor);
                canvas.drawText(detail.saleDetailLabels[textContent].toString(), detail.halfDigitWidth, viewCenterX, detail.textPaint);

                // This branch colours buy prices three ways, using type 2 for prices equal to
                // basePrice.
                if (detail.buyPrices[textContent] > detail.basePrice) {
                    detail.textPaint.setColor(MarketConfig.getColorByType(detail.resources, MarketConfig.sortMode, 0));
                } else if (detail.buyPrices[textContent] < detail.basePrice) {
                    detail.textPaint.setColor(MarketConfig.getColorByType(detail.resources, MarketConfig.sortMode, 1));
                } else {
                    detail.textPaint.setColor(MarketConfig.getColorByType(detail.resources, MarketConfig.sortMode, 2));
                }

                // The best level is enlarged. There is no excOffset here, so the price is centred
                // exactly on viewCenter.
                if (index == detail.buyPrices.length - 1) {
                    detail.textPaint.setTextSize(detail.textSize * 1.1f);
                    canvas.drawText(ljBuy, viewCenter - ((int) detail.textPaint.measureText(ljBuy) >> 1), viewCenterX, detail.textPaint);
                    detail.textPaint.setTextSize(detail.textSize);
                } else {
                    canvas.drawText(ljBuy, viewCenter - ((int) detail.textPaint.measureText(ljBuy) >> 1), viewCenterX, detail.textPaint);
                }

                detail.textPaint.setColor(-256);
                // The volume is always drawn flush right here. There is no order count and no
                // isLoaded check.
                canvas.drawText(esBuy, detail.screenWidth - detail.textPaint.measureText(esBuy), viewCenterX, detail.textPaint);

                viewCenterX += detail.cellWidth;
                if (viewCenterX > detail.sortMode) {
                    detail.textPaint.setColor(detail.resources.getColor(MarketConfig.getResourceId(detail.resources, "red", "color")));
                    detail.textPaint.setTextSize(detail.textSize * 1.1f);
                    canvas.drawText("︾", detail.screenWidth >> 1, viewCenterX - (detail.lineHeight >> 1) + detail.halfDigitWidth, detail.textPaint);
                    detail.textPaint.setTextSize(detail.textSize);
                }
            }
            detail.textPaint.setColor(detail.resources.getColor(MarketConfig.getResourceId(detail.resources, "line_color", "color")));
            // Divider between the halves, placed the same way as in the E branch.
            canvas.drawLine(0.0f, viewCenterX - detail.lineHeight + detail.halfDigitWidth, this.detail.screenWidth, viewCenterX - detail.lineHeight + detail.halfDigitWidth, detail.textPaint);

            // The sell row count is 10 when loaded and 5 otherwise.
            index = detail.loaded ? 10 : 5;
            
            if (isHKStockNasdaq) {
                // For names starting with 'N' or 'n', only entry 0 of the sell side is drawn.
                index = 1;
            }
            // sellPrices, sellVolumes and buyDetailLabels must hold at least index entries.
            for (int i = 0; i < index; i++) {
                saleAllVol += detail.sellVolumes[i];

                final String ljSale = StringUtil.truncateToNumber(NumberUtils.formatDecimal(detail.sellPrices[i], detail.decimalDigits), 7);
                final String esSale = StringUtil.truncateToNumber(NumberUtils.formatAbbreviated(detail.sellVolumes[i], true), 7);

                detail.textPaint.setColor(textColor);
                canvas.drawText(detail.buyDetailLabels[i].toString(), detail.halfDigitWidth, viewCenterX, detail.textPaint);

                if (detail.sellPrices[i] > detail.basePrice) {
                    detail.textPaint.setColor(MarketConfig.getColorByType(detail.resources, MarketConfig.sortMode, 0));
                } else if (detail.sellPrices[i] < detail.basePrice) {
                    detail.textPaint.setColor(MarketConfig.getColorByType(detail.resources, MarketConfig.sortMode, 1));
                } else {
                    detail.textPaint.setColor(MarketConfig.getColorByType(detail.resources, MarketConfig.sortMode, 2));
                }

                if (i == 0) {
                    detail.textPaint.setTextSize(detail.textSize * 1.1f);
                    canvas.drawText(ljSale, viewCenter - ((int) detail.textPaint.measureText(ljSale) >> 1), viewCenterX, detail.textPaint);
                    detail.textPaint.setTextSize(detail.textSize);
                } else {
                    canvas.drawText(ljSale, viewCenter - ((int) detail.textPaint.measureText(ljSale) >> 1), viewCenterX, detail.textPaint);
                }

                detail.textPaint.setColor(-256);
                canvas.drawText(esSale, detail.screenWidth - detail.textPaint.measureText(esSale), viewCenterX, detail.textPaint);

                viewCenterX += detail.cellWidth;
                if (viewCenterX > detail.sortMode) {
                    detail.textPaint.setColor(detail.resources.getColor(MarketConfig.getResourceId(detail.resources, "red", "color")));
                    detail.textPaint.setTextSize(detail.textSize * 1.1f);
                    canvas.drawText("︾", detail.screenWidth >> 1, viewCenterX - (detail.lineHeight >> 1) + detail.halfDigitWidth, detail.textPaint);
                    detail.textPaint.setTextSize(detail.textSize);
                }
            }
        }

        detail.textPaint.setColor(detail.resources.getColor(MarketConfig.getResourceId(detail.resources, "line_color", "color")));
        // Closing line under the last sell row, placed like the divider.
        canvas.drawLine(0.0f, viewCenterX - detail.lineHeight + detail.halfDigitWidth, detail.screenWidth, viewCenterX - detail.lineHeight + detail.halfDigitWidth, detail.textPaint);

        // Return to the first row slot to fill the seven rows that were skipped before the book.
        viewCenterX = detail.pendingCount + detail.cellWidth;

        if (detail.pendingCount < 0) {
            detail.textPaint.setColor(detail.resources.getColor(MarketConfig.getResourceId(detail.resources, "red", "color")));
            detail.textPaint.setTextSize(detail.textSize * 1.1f);
            canvas.drawText("︽", detail.screenWidth >> 1, detail.lineHeight >> 1, detail.textPaint);
            detail.textPaint.setTextSize(detail.textSize);
        }

        // Each summary row puts a label at the left margin, then a value right-aligned to end
        // halfDigitWidth left of centre. A second label follows at centre plus halfDigitWidth, and
        // its value is flush right.
        detail.textPaint.setColor(textColor);
        canvas.drawText(detail.resources.getString(MarketConfig.getResourceId(detail.resources, "open_price", "string")),//
                detail.halfDigitWidth, viewCenterX, detail.textPaint);
        final String kpjg = StringUtil.truncateToNumber(NumberUtils.formatDecimal(detail.openPrice, detail.decimalDigits), 7);
        detail.textPaint.setColor(priceColor);
        // Right alignment: x = viewCenter - halfDigitWidth - width. Example: 240 - 5 - 48 = 187,
        // so the text ends at 235.
        canvas.drawText(kpjg, viewCenter - (detail.halfDigitWidth) - detail.textPaint.measureText(kpjg), viewCenterX, detail.textPaint);
        detail.textPaint.setColor(textColor);
        canvas.drawText(detail.resources.getString(MarketConfig.getResourceId(detail.resources, "prv_close", "string")),//
                (detail.halfDigitWidth) + viewCenter, viewCenterX, detail.textPaint);

        final String zrjs = StringUtil.truncateToNumber(NumberUtils.formatDecimal(detail.basePrice, detail.decimalDigits), 7);
        detail.textPaint.setColor(-256 /*Color.YELLOW*/);
        // The previous-close value is always yellow, while the opening price uses priceColor.
        canvas.drawText(zrjs, detail.screenWidth - detail.textPaint.measureText(zrjs), viewCenterX, detail.textPaint);
        // From here each later row is drawn only if its baseline stays within sortMode. The first
        // row that overflows gets the down marker, and every row after it is skipped.
        viewCenterX += detail.cellWidth;
        if (viewCenterX > detail.sortMode) {
            detail.textPaint.setColor(detail.resources.getColor(MarketConfig.getResourceId(detail.resources, "red", "color")));
            detail.textPaint.setTextSize(detail.textSize * 1.1f);
            canvas.drawText("︾", detail.screenWidth >> 1, viewCenterX - (detail.lineHeight >> 1) + detail.halfDigitWidth, detail.textPaint);
            detail.textPaint.setTextSize(detail.textSize);
        } else {
            detail.textPaint.setColor(textColor);
            canvas.drawText(detail.resources.getString(MarketConfig.getResourceId(detail.resources, "commission_diff", "string")),//
                    detail.halfDigitWidth, viewCenterX, detail.textPaint);

            // Zeroing both totals here makes the difference 0, the ratio "-" and skips the bar.
            // This happens only for codes starting with 'A' or 'B' when showIndexes is false
            // and lockLevel is 1.
            if (!MarketConfig.showIndexes && MarketConfig.lockLevel == 1 && (detail.stockPrice.name.charAt(0) == 'A' || detail.stockPrice.name.charAt(0) == 'B')) {
                saleAllVol = 0;
                buyAllVol = 0;
            }
            // The difference is sale volume minus buy volume. Example: 12000 sold and 8000 bought
            // gives 4000, coloured type 0 by the check below.
            final String wp = StringUtil.truncateToNumber(NumberUtils.formatAbbreviated((saleAllVol - buyAllVol), true), 7);
            // Positive difference is type 0, negative is type 1, zero is type 2. The same rule
            // colours the ratio row further down.
            if (saleAllVol > buyAllVol) {
                detail.textPaint.setColor(MarketConfig.getColorByType(detail.resources, MarketConfig.sortMode, 0));
            } else if (saleAllVol < buyAllVol) {
                detail.textPaint.setColor(MarketConfig.getColorByType(detail.resources, MarketConfig.sortMode, 1));
            } else {
                detail.textPaint.setColor(MarketConfig.getColorByType(detail.resources, MarketConfig.sortMode, 2));
            }
            canvas.drawText(wp, viewCenter - (detail.halfDigitWidth) - detail.textPaint.measureText(wp), viewCenterX, detail.textPaint);
            detail.textPaint.setColor(textColor);
            canvas.drawText(detail.resources.getString(MarketConfig.getResourceId(detail.resources, "average_price", "string")),//
                    (detail.halfDigitWidth) + viewCenter, viewCenterX, detail.textPaint);

            // The last entry of averagePrices is shown as the average. When the array is empty,
            // the difference string wp is drawn there in white instead.
            if (detail.averagePrices.length > 0) {
                final String pj = StringUtil.truncateToNumber(NumberUtils.formatDecimal(detail.averagePrices[detail.averagePrices.length - 1], detail.decimalDigits), 7);
                detail.textPaint.setColor(priceColor);
                canvas.drawText(pj, detail.screenWidth - detail.textPaint.measureText(pj), viewCenterX, detail.textPaint);
            } else {
                detail.textPaint.setColor(textColor);
                canvas.drawText(wp, detail.screenWidth - detail.textPaint.measureText(wp), viewCenterX, detail.textPaint);
            }

            viewCenterX += detail.cellWidth;
            if (viewCenterX > detail.sortMode) {
                detail.textPaint.setColor(detail.resources.getColor(MarketConfig.getResourceId(detail.resources, "red", "color")));
                detail.textPaint.setTextSize(detail.textSize * 1.1f);
                canvas.drawText("︾", detail.screenWidth >> 1, viewCenterX - (detail.lineHeight >> 1) + detail.halfDigitWidth, detail.textPaint);
                detail.textPaint.setTextSize(detail.textSize);
            } else {
                detail.textPaint.setColor(textColor);
                canvas.drawText(detail.resources.getString(MarketConfig.getResourceId(detail.resources, "high_price", "string")),//
                        detail.halfDigitWidth, viewCenterX, detail.textPaint);

                // The high value comes from upperLimit and the low from lowerLimit, both in
                // priceColor.
                final String high = StringUtil.truncateToNumber(NumberUtils.formatDecimal(detail.upperLimit, detail.decimalDigits), 7);
                detail.textPaint.setColor(priceColor);
                canvas.drawText(high, viewCenter - (detail.halfDigitWidth) - detail.textPaint.measureText(high), viewCenterX, detail.textPaint);

                detail.textPaint.setColor(textColor);
                canvas.drawText(detail.resources.getString(MarketConfig.getResourceId(detail.resources, "low_price", "string")),//
                        detail.halfDigitWidth + viewCenter, viewCenterX, detail.textPaint);

                final String low = StringUtil.truncateToNumber(NumberUtils.formatDecimal(detail.lowerLimit, detail.decimalDigits), 7);
                detail.textPaint.setColor(priceColor);
                canvas.drawText(low, detail.screenWidth - detail.textPaint.measureText(low), viewCenterX, detail.textPaint);
                viewCenterX += detail.cellWidth;

                if (viewCenterX > detail.sortMode) {
                    detail.textPaint.setColor(detail.resources.getColor(MarketConfig.getResourceId(detail.resources, "red", "color")));
                    detail.textPaint.setTextSize(detail.textSize * 1.1f);
                    canvas.drawText("︾", detail.screenWidth >> 1, viewCenterX - (detail.lineHeight >> 1) + detail.halfDigitWidth, detail.textPaint);
                    detail.textPaint.setTextSize(detail.textSize);
                } else {
                    detail.textPaint.setColor(textColor);
                    canvas.drawText(detail.resources.getString(MarketConfig.getResourceId(detail.resources, "total_share", "string")),//
                            detail.halfDigitWidth, viewCenterX, detail.textPaint);

                    // Total volume gets only the abbreviated format, while total amount also goes
                    // through truncateToNumber with 7.
                    final String esTotalVolume = NumberUtils.formatAbbreviated(detail.totalVolume, true);
                    detail.textPaint.setColor(-256 /*Color.YELLOW*/);
                    canvas.drawText(esTotalVolume, viewCenter - (detail.halfDigitWidth) - detail.textPaint.measureText(esTotalVolume), viewCenterX, detail.textPaint);
                    detail.textPaint.setColor(textColor);
                    canvas.drawText(detail.resources.getString(MarketConfig.getResourceId(detail.resources, "total_money", "string")),//
                            detail.halfDigitWidth + viewCenter, viewCenterX, detail.textPaint);

                    final String esTotalAmount = StringUtil.truncateToNumber(NumberUtils.formatAbbreviated(detail.totalAmount, true), 7);
                    detail.textPaint.setColor(-256 /*Color.YELLOW*/);
                    canvas.drawText(esTotalAmount, detail.screenWidth - detail.textPaint.measureText(esTotalAmount), viewCenterX, detail.textPaint);

                    viewCenterX += detail.cellWidth;
                    if (viewCenterX > detail.sortMode) {
                        detail.textPaint.setColor(detail.resources.getColor(MarketConfig.getResourceId(detail.resources, "red", "color")));
                        detail.textPaint.setTextSize(detail.textSize * 1.1f);
                        canvas.drawText("︾", detail.screenWidth >> 1, viewCenterX - (detail.lineHeight >> 1) + detail.halfDigitWidth, detail.textPaint);
                        detail.textPaint.setTextSize(detail.textSize);
                    } else {
                        detail.textPaint.setColor(textColor);
                        canvas.drawText(detail.resources.getString(MarketConfig.getResourceId(detail.resources, "volume_ratio", "string")),//
                                detail.halfDigitWidth, viewCenterX, detail.textPaint);

                        // This row shows preClose to 2 decimals, or "-" when it is exactly 0. The
                        // value is red.
                        final String dcbs = detail.preClose == 0 ? "-" : StringUtil.truncateToNumber(NumberUtils.formatDecimal(detail.preClose, 2), 7);
                        detail.textPaint.setColor(detail.resources.getColor(MarketConfig.getResourceId(detail.resources, "red", "color")));
                        canvas.drawText(dcbs, viewCenter - (detail.halfDigitWidth) - detail.textPaint.measureText(dcbs), viewCenterX, detail.textPaint);

                        detail.textPaint.setColor(textColor);
                        canvas.drawText(detail.resources.getString(MarketConfig.getResourceId(detail.resources, "price_earning", "string")),//
                                detail.halfDigitWidth + viewCenter, viewCenterX, detail.textPaint);

                        // peRatio is shown the same way: 2 decimals, or "-" at exactly 0.
                        final String syl = detail.peRatio == 0 ? "-" : StringUtil.truncateToNumber(NumberUtils.formatDecimal(detail.peRatio, 2), 7);
                        detail.textPaint.setColor(detail.resources.getColor(MarketConfig.getResourceId(detail.resources, "red", "color")));
                        canvas.drawText(syl, detail.screenWidth - detail.textPaint.measureText(syl), viewCenterX, detail.textPaint);

                        viewCenterX += detail.cellWidth;
                        if (viewCenterX > detail.sortMode) {
                            detail.textPaint.setColor(detail.resources.getColor(MarketConfig.getResourceId(detail.resources, "red", "color")));
                            detail.textPaint.setTextSize(detail.textSize * 1.1f);
                            canvas.drawText("︾", detail.screenWidth >> 1, viewCenterX - (detail.lineHeight >> 1) + detail.halfDigitWidth, detail.textPaint);
                            detail.textPaint.setTextSize(detail.textSize);
                        } else {
                            detail.textPaint.setColor(textColor);
                            canvas.drawText(detail.resources.getString(MarketConfig.getResourceId(detail.resources, "commission_ratio", "string")),//
                                    detail.halfDigitWidth, viewCenterX, detail.textPaint);

                            // wpb stays empty while isLoaded is true, so an empty string of width
                            // 0 is drawn in that case.
                            String wpb = "";
                            // The sum is taken after the possible zeroing above, so zeroed totals
                            // also reach the "-" and no-bar cases.
                            final double allVol = buyAllVol + saleAllVol;
                            ////////////////////////////////////////////////////
                            // 委买委卖量之差占总量的比例
                            if (!MarketConfig.isLoaded) {
                                // Ratio = (sale - buy) / (sale + buy) * 100, to 2 decimals with
                                // "%", passed with 8 to truncateToNumber. Example: 12000 and 8000
                                // gives 4000 / 20000 * 100, shown as 20.00%. A zero sum gives "-"
                                // instead of dividing.
                                wpb = (allVol == 0 ? "-" : StringUtil.truncateToNumber(NumberUtils.formatDecimal(((((saleAllVol - buyAllVol)) / (double) allVol) * 100), 2) + "%", 8));
                            }
                            ////////////////////////////////////////////////////
                            if (saleAllVol > buyAllVol) {
                                detail.textPaint.setColor(MarketConfig.getColorByType(detail.resources, MarketConfig.sortMode, 0));
                            } else if (saleAllVol < buyAllVol) {
                                detail.textPaint.setColor(MarketConfig.getColorByType(detail.resources, MarketConfig.sortMode, 1));
                            } else {
                                detail.textPaint.setColor(MarketConfig.getColorByType(detail.resources, MarketConfig.sortMode, 2));
                            }
                            canvas.drawText(wpb, viewCenter - (detail.halfDigitWidth) - detail.textPaint.measureText(wpb), viewCenterX, detail.textPaint);
                            ////////////////////////////////////////////////////
                            // 委买委卖量的多空比例
                            if (!MarketConfig.isLoaded) {
                                // The bar fills the right half. widthRatio is its full width, e.g.
                                // 480 - 240 = 240.
                                int widthRatio = detail.screenWidth - viewCenter;
                                // With a zero sum nothing is drawn, so the share ke below never
                                // divides by zero.
                                if (allVol > 0) {
                                    // ke is the sale share. Example: 12000 / 20000 = 0.6 makes the
                                    // first segment 240 * 0.6 = 144 px, from x 240 to 384.
                                    double ke = saleAllVol / allVol;
                                    float huabuLong = (float) (widthRatio * ke);
                                    detail.textPaint.setColor(-13447217);
                                    // The rectangles span from baseline - lineHeight down by one
                                    // cellWidth, so the bar fills this row's slot behind its text.
                                    canvas.drawRect(viewCenter, viewCenterX - detail.lineHeight, (viewCenter + huabuLong), viewCenterX - detail.lineHeight + detail.cellWidth, detail.textPaint);

                                    // The sale share as a percentage, e.g. 60.00%, drawn in black
                                    // just inside the bar's left end.
                                    final String duo = StringUtil.truncateToNumber(NumberUtils.formatDecimal(ke * 100, 2) + "%", 8);
                                    detail.textPaint.setColor(-16777216 /*Color.BLACK*/);
                                    canvas.drawText(duo, viewCenter + 2, viewCenterX, detail.textPaint);

                                    detail.textPaint.setColor(-1810286);
                                    // The second segment starts where the first ends and is
                                    // widthRatio - huabuLong wide, so together they always reach
                                    // viewCenter + widthRatio, e.g. 384 to 480.
                                    canvas.drawRect((viewCenter + huabuLong), viewCenterX - detail.lineHeight, (viewCenter + huabuLong) + (widthRatio - huabuLong), viewCenterX - detail.lineHeight + detail.cellWidth, detail.textPaint);

                                    // The remaining share, e.g. 40.00%, drawn in black flush
                                    // right.
                                    String tou = StringUtil.truncateToNumber(NumberUtils.formatDecimal((1 - ke) * 100, 2) + "%", 8);
                                    detail.textPaint.setColor(-16777216 /*Color.BLACK*/);
                                    canvas.drawText(tou, detail.screenWidth - detail.textPaint.measureText(tou), viewCenterX, detail.textPaint);
                                }
                            } else if (detail.stockPrice.name.charAt(0) == 'E') {
                                // While isLoaded is true, names starting with 'E' get a tip string
                                // right-aligned in this row instead of the bar.
                                detail.textPaint.setColor(detail.resources.getColor(MarketConfig.getResourceId(detail.resources, "yellow", "color")));
                                final String tips = detail.resources.getString(MarketConfig.getResourceId(detail.resources, "commission_tips", "string"));
                                canvas.drawText(tips, detail.screenWidth - detail.textPaint.measureText(tips), viewCenterX, detail.textPaint);
                            }
                            ////////////////////////////////////////////////////
                            viewCenterX += detail.cellWidth;
                            if (viewCenterX > detail.sortMode) {
                                detail.textPaint.setColor(detail.resources.getColor(MarketConfig.getResourceId(detail.resources, "red", "color")));
                                detail.textPaint.setTextSize(detail.textSize * 1.1f);
                                canvas.drawText("︾", detail.screenWidth >> 1, viewCenterX - (detail.lineHeight >> 1) + detail.halfDigitWidth, detail.textPaint);
                                detail.textPaint.setTextSize(detail.textSize);
                            } else {
                                detail.textPaint.setColor(detail.resources.getColor(MarketConfig.getResourceId(detail.resources, "line_color", "color")));
                                // Line above the last summary row, set like the book dividers.
                                canvas.drawLine(0.0f, viewCenterX - detail.lineHeight + detail.halfDigitWidth, detail.screenWidth, viewCenterX - detail.lineHeight + detail.halfDigitWidth, detail.textPaint);
                                detail.textPaint.setColor(textColor);

                                canvas.drawText(detail.resources.getString(MarketConfig.getResourceId(detail.resources, "nei_pan", "string")),//
                                        detail.halfDigitWidth, viewCenterX, detail.textPaint);

                                // The nei_pan value is detail.maxPrice, abbreviated and coloured
                                // type 1. The wai_pan value below is detail.minPrice, coloured
                                // type 0.
                                final String neiPan = NumberUtils.formatAbbreviated(detail.maxPrice, true);
                                detail.textPaint.setColor(MarketConfig.getColorByType(detail.resources, MarketConfig.sortMode, 1));
                                canvas.drawText(neiPan, viewCenter - (detail.halfDigitWidth) - detail.textPaint.measureText(neiPan), viewCenterX, detail.textPaint);

                                detail.textPaint.setColor(textColor);
                                canvas.drawText(detail.resources.getString(MarketConfig.getResourceId(detail.resources, "wai_pan", "string")),//
                                        detail.halfDigitWidth + viewCenter, viewCenterX, detail.textPaint);

                                detail.textPaint.setColor(MarketConfig.getColorByType(detail.resources, MarketConfig.sortMode, 0));
                                final String waiPan = NumberUtils.formatAbbreviated(detail.minPrice, true);
                                canvas.drawText(waiPan, detail.screenWidth - detail.textPaint.measureText(waiPan), viewCenterX, detail.textPaint);

                                detail.textPaint.setColor(detail.resources.getColor(MarketConfig.getResourceId(detail.resources, "line_color", "color")));
                                // Closing line halfDigitWidth under the last row's baseline.
                                canvas.drawLine(0.0f, viewCenterX + detail.halfDigitWidth, detail.screenWidth, viewCenterX + detail.halfDigitWidth, detail.textPaint);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 绘制行情面板
     * @param canvas 画布
     */
    @Override
	protected final void onDraw(final Canvas canvas) {
		// sortMode is refreshed from the layout height on every draw. Both the overflow checks and
		// onTouchEvent treat it as the bottom of the visible area.
		detail.sortMode = detail.priceLayout.getHeight();
		// Trend data is parsed before the offset switch on every draw, whatever the offset holds.
		PriceDetail.parseTrendData(detail);

		// Only the three listed offsets draw anything. Any other value leaves the canvas untouched
		// after parsing.
		switch (detail.stockPrice.offset) {
			case 15007:
			case 15064:
			{
				// The arrow shows when the name starts with 'E' or 'e'. drawPanel's own branch
				// only checks the uppercase letter.
				if ('E' == detail.stockPrice.name.charAt(0) || 'e' == detail.stockPrice.name.charAt(0)) {
					detail.switchView.setShowArrow(true);
				} else {
					detail.switchView.setShowArrow(false);
				}
				// switchView is added only while the container is empty, so repeated draws do not
				// add it again.
				if (detail.switchMenuLayout.getChildCount() == 0) {
					detail.switchMenuLayout.addView(detail.switchView);
				}
				// The quote is parsed right before drawPanel, which reads the book arrays and
				// summary fields filled in detail.
				PriceDetail.parseStockQuote(detail);
	
			    /* 绘制买卖盘 */
				drawPanel(canvas);
				// Requests a redraw of switchView so the arrow setting above takes effect.
				detail.switchView.postInvalidate();
				break;
			}
			case 15008: { // 指数行情
				detail.switchView.setShowArrow(false);
				if (detail.switchMenuLayout.getChildCount() == 0) {
					detail.switchMenuLayout.addView(detail.switchView);
				}
				PriceDetail.parseIndexQuote(detail);
				// Scroll limit for this layout: the height in whole rows minus seven rows.
				// Example: sortMode 500, cellWidth 40 gives 480 - 280 = 200. That is not negative,
				// so onKeyDown and onTouchEvent never scroll up.
				detail.pendingIndex = (detail.sortMode / detail.cellWidth) * detail.cellWidth - detail.cellWidth * 7;

				final int textColor = detail.resources.getColor(MarketConfig.getResourceId(detail.resources, "white", "color"));
                // Here a price equal to basePrice gets type 2, not white as in drawPanel.
                final int priceColor = detail.lastPrice > detail.basePrice ? MarketConfig.getColorByType(detail.resources, MarketConfig.sortMode, 0) : (detail.lastPrice < detail.basePrice ? MarketConfig.getColorByType(detail.resources, MarketConfig.sortMode, 1) : MarketConfig.getColorByType(detail.resources, MarketConfig.sortMode, 2));

				// In this branch the names swap roles: viewCenterX is the horizontal midpoint and
				// viewCenter is the running row baseline.
				final int viewCenterX = detail.screenWidth >> 1;
				int viewCenter = detail.pendingCount + detail.cellWidth;

				// ------------------- Drawing of various indexes
				detail.textPaint.setColor(textColor);
				// Anti-aliasing is switched on in the shared paint and stays on for later draws
				// with it.
				detail.textPaint.setAntiAlias(true);
				canvas.drawText(detail.resources.getString(MarketConfig.getResourceId(detail.resources, "open_price", "string")),  //1. 开盘价
											detail.halfDigitWidth, viewCenter, detail.textPaint);

				final String kpjg = StringUtil.truncateToNumber(NumberUtils.formatDecimal(detail.openPrice, detail.decimalDigits), 7);
				detail.textPaint.setColor(priceColor);

				canvas.drawText(kpjg, viewCenterX - (detail.halfDigitWidth) - detail.textPaint.measureText(kpjg), viewCenter, detail.textPaint);
				detail.textPaint.setColor(textColor);
				canvas.drawText(detail.resources.getString(MarketConfig.getResourceId(detail.resources, "prv_close", "string")),//2. 昨收盘.
											(detail.halfDigitWidth) + viewCenterX, viewCenter, detail.textPaint);

				final String zrjs = StringUtil.truncateToNumber(NumberUtils.formatDecimal(detail.basePrice, detail.decimalDigits), 7);
				detail.textPaint.setColor(-256 /*Color.YELLOW*/);
				canvas.drawText(zrjs, detail.screenWidth - detail.textPaint.measureText(zrjs), viewCenter, detail.textPaint);
				viewCenter += detail.cellWidth;

				// Each further row needs its baseline within sortMode. Unlike drawPanel, no down
				// marker is drawn when rows are cut off.
				if (viewCenter <= detail.sortMode) {
					detail.textPaint.setColor(textColor);
					canvas.drawText(detail.resources.getString(MarketConfig.getResourceId(detail.resources, "volume_ratio", "string")),//3. 量比
											detail.halfDigitWidth, viewCenter, detail.textPaint);

					final String dcbs = detail.preClose == 0 ? "-" : StringUtil.truncateToNumber(NumberUtils.formatDecimal(detail.preClose, 2), 7);
					detail.textPaint.setColor(detail.resources.getColor(MarketConfig.getResourceId(detail.resources, "red", "color")));
					canvas.drawText(dcbs, viewCenterX - (detail.halfDigitWidth) - detail.textPaint.measureText(dcbs), viewCenter, detail.textPaint);

					detail.textPaint.setColor(textColor);
					canvas.drawText(detail.resources.getString(MarketConfig.getResourceId(detail.resources, "average_price", "string")),//4. 均价
											(detail.halfDigitWidth) + viewCenterX, viewCenter, detail.textPaint);

					if (detail.averagePrices.length > 0) {
						final String pj = StringUtil.truncateToNumber(NumberUtils.formatDecimal(detail.averagePrices[detail.averagePrices.length - 1], detail.decimalDigits), 7);
						detail.textPaint.setColor(priceColor);
						canvas.drawText(pj, detail.screenWidth - detail.textPaint.measureText(pj), viewCenter, detail.textPaint);
					} else {
						detail.textPaint.setColor(textColor);
						// When averagePrices is empty, the preClose string from the row above
						// fills the average slot in white.
						canvas.drawText(dcbs, detail.screenWidth - detail.textPaint.measureText(dcbs), viewCenter, detail.textPaint);
					}

					viewCenter += detail.cellWidth;
					if (viewCenter <= detail.sortMode) {
						detail.textPaint.setColor(textColor);
						canvas.drawText(detail.resources.getString(MarketConfig.getResourceId(detail.resources, "high_price", "string")),//5. 最高
												detail.halfDigitWidth, viewCenter, detail.textPaint);

						final String high = StringUtil.truncateToNumber(NumberUtils.formatDecimal(detail.upperLimit, detail.decimalDigits), 7);
						detail.textPaint.setColor(priceColor);
						canvas.drawText(high, viewCenterX - (detail.halfDigitWidth) - detail.textPaint.measureText(high), viewCenter, detail.textPaint);

						detail.textPaint.setColor(textColor);
						canvas.drawText(detail.resources.getString(MarketConfig.getResourceId(detail.resources, "low_price", "string")),//6. 最低
												(detail.halfDigitWidth) + viewCenterX, viewCenter, detail.textPaint);

						final String low = StringUtil.truncateToNumber(NumberUtils.formatDecimal(detail.lowerLimit, detail.decimalDigits), 7);
						detail.textPaint.setColor(priceColor);
						canvas.drawText(low, detail.screenWidth - detail.textPaint.measureText(low), viewCenter, detail.textPaint);

						viewCenter += detail.cellWidth;
						if (viewCenter <= detail.sortMode) {
							detail.textPaint.setColor(textColor);
							if ('E' == detail.stockPrice.name.charAt(0)) {// 成交额单位
								// For names starting with 'E', the label slot shows every entry of
								// a string array, stacked at three quarters of the text size.
								final CharSequence[] sumMoneyLabels = detail.resources.getTextArray(MarketConfig.getResourceId(detail.resources, "stock_money", "array"));
								detail.textPaint.setTextSize(detail.textSize * 3.0f / 4.0f);
								final Paint.FontMetrics fontMetric = detail.textPaint.getFontMetrics();
								// delta is the reduced line height less 3 px, so the stacked
								// labels sit close together.
								final int delta = (int) Math.ceil(fontMetric.descent - fontMetric.top) - 3;// 行高-3

								for (int k = 0; k < sumMoneyLabels.length; k++) {
									// Labels stack upward so the last one sits 3 px below the row
									// baseline. Example: 3 labels, delta 12, baseline 300 gives y
									// = 279, 291 and 303.
									canvas.drawText(sumMoneyLabels[k].toString(), detail.halfDigitWidth, viewCenter - (sumMoneyLabels.length - k - 1) * delta + 3, detail.textPaint);
								}
								// The full text size is restored before the volume value is
								// measured and drawn.
								detail.textPaint.setTextSize(detail.textSize);
							} else {
								canvas.drawText(detail.resources.getString(MarketConfig.getResourceId(detail.resources, "total_share", "string")),//7. 成交量
														detail.halfDigitWidth, viewCenter, detail.textPaint);
							}
							// Total volume is only abbreviated here, while total amount is also
							// truncated, matching drawPanel.
							final String esTotalVolume = NumberUtils.formatAbbreviated(detail.totalVolume, true);
							detail.textPaint.setColor(-256 /*Color.YELLOW*/);
							canvas.drawText(esTotalVolume, viewCenterX - (detail.halfDigitWidth) - detail.textPaint.measureText(esTotalVolume), viewCenter, detail.textPaint);
							detail.textPaint.setColor(textColor);
							
							canvas.drawText(detail.resources.getString(MarketConfig.getResourceId(detail.resources, "total_money", "string")),//8. 成交额
													(detail.halfDigitWidth) + viewCenterX, viewCenter, detail.textPaint);

							final String esTotalAmount = StringUtil.truncateToNumber(NumberUtils.formatAbbreviated(detail.totalAmount, true), 7);
							detail.textPaint.setColor(-256 /*Color.YELLOW*/);
							canvas.drawText(esTotalAmount, detail.screenWidth - detail.textPaint.measureText(esTotalAmount), viewCenter, detail.textPaint);

							viewCenter += detail.cellWidth;
							if (viewCenter <= detail.sortMode) {
								detail.textPaint.setColor(detail.resources.getColor(MarketConfig.getResourceId(detail.resources, "line_color", "color")));
								canvas.drawLine(0.0f, viewCenter - detail.lineHeight + detail.halfDigitWidth, detail.screenWidth, viewCenter - detail.lineHeight + detail.halfDigitWidth, detail.textPaint);
								detail.textPaint.setColor(textColor);
								canvas.drawText(detail.resources.getString(MarketConfig.getResourceId(detail.resources, "rise_text", "string")),//9. 涨
														detail.halfDigitWidth, viewCenter, detail.textPaint);

								// The rise count is stockKind with 0 decimals. The fall and flat
								// counts below come from stockSubKind and stockFlag.
								String esbull = NumberUtils.formatDecimal(detail.stockKind, 0);
								detail.textPaint.setColor(MarketConfig.getColorByType(detail.resources, MarketConfig.sortMode, 0));
								canvas.drawText(esbull, viewCenterX - (detail.halfDigitWidth) - detail.textPaint.measureText(esbull), viewCenter, detail.textPaint);
								detail.textPaint.setColor(textColor);
								canvas.drawText(detail.resources.getString(MarketConfig.getResourceId(detail.resources, "down_text", "string")),//10. 跌
														(detail.halfDigitWidth) + viewCenterX, viewCenter, detail.textPaint);

								detail.textPaint.setColor(MarketConfig.getColorByType(detail.resources, MarketConfig.sortMode, 1));
								final String esfall = NumberUtils.formatDecimal(detail.stockSubKind, 0);
								canvas.drawText(esfall, detail.screenWidth - detail.textPaint.measureText(esfall), viewCenter, detail.textPaint);

								viewCenter += detail.cellWidth;
								if (viewCenter <= detail.sortMode) {
									detail.textPaint.setColor(textColor);
									canvas.drawText(detail.resources.getString(MarketConfig.getResourceId(detail.resources, "unchg_text", "string")),//11. 平
																detail.halfDigitWidth, viewCenter, detail.textPaint);

									final String esflat = NumberUtils.formatDecimal(detail.stockFlag, 0);
									detail.textPaint.setColor(-256 /*Color.YELLOW*/);
									canvas.drawText(esflat, viewCenterX - (detail.halfDigitWidth) - detail.textPaint.measureText(esflat), viewCenter, detail.textPaint);
									detail.textPaint.setColor(detail.resources.getColor(MarketConfig.getResourceId(detail.resources, "line_color", "color")));
									// Closing line halfDigitWidth under the last row's baseline.
									canvas.drawLine(0.0f, viewCenter + detail.halfDigitWidth, detail.screenWidth, viewCenter + detail.halfDigitWidth, detail.textPaint);
								}
							}
						}
					}
				}
				
				break;
			}
		}
	}

    /**
     * 滚动价格信息面板
     * @param keyCode 键值
     * @param event 事件对象
     * @return 是否消费此事件
     * @see View#onKeyDown(int,KeyEvent)
     */
    @Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// While MarketConfig.isRunning is true, keys are refused without calling super, so the
		// panel does not scroll.
		if (MarketConfig.isRunning) {
			return false;
		}

		// super runs first, and its result is what this method returns, even for the D-pad keys it
		// acts on.
		boolean consumed = super.onKeyDown(keyCode, event);

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP: {
			// Moving up only works when content overflows (pendingIndex below 0). The offset drops
			// one row and is clamped at pendingIndex. Example: pendingIndex -680, cellWidth 40,
			// offset -660 becomes -700 and is clamped to -680.
			if (detail.pendingIndex < 0) {
				detail.pendingCount -= detail.cellWidth;
				if (detail.pendingCount < detail.pendingIndex) {
					detail.pendingCount = detail.pendingIndex;
				}
			}
			// The redraw recomputes pendingIndex from the current height, so the clamp follows
			// layout changes.
			postInvalidate();
			return consumed;
		}
		case KeyEvent.KEYCODE_DPAD_DOWN: {
			// Moving down adds one row and clamps at 0, which is the unscrolled top.
			detail.pendingCount += detail.cellWidth;
			if (detail.pendingCount > 0) {
				detail.pendingCount = 0;
			}
			postInvalidate();
			return consumed;
		}
		}

		return consumed;
	}

	/**
	 * 触摸屏移动信息面板
	 * @param event 近期发生的一个移动事件
	 * @return 是否已经处理的该事件
	 * @see View#onTouchEvent(MotionEvent)
	 */
	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		// Touch scrolling is off while MarketConfig.isRunning is true, and the event is left
		// unconsumed.
		if (MarketConfig.isRunning) {
			return false;
		}

		final int actionMode = event.getAction();
		final int mouseY = (int) event.getY();

		// Touches below the panel's height are not handled here and return false.
		if (mouseY > detail.sortMode) {
			return false;
		}

		switch (actionMode) {
		case MotionEvent.ACTION_DOWN:
			// The press position anchors the drag, and the anchor advances by each whole row moved.
			detail.pendingOffset = mouseY;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!MarketConfig.isRunning) {
				// Drag distance in whole rows, by integer division. Example: anchor 100, finger at
				// 195, cellWidth 40 gives 95 / 40 = 2 rows.
				int offset = (int) Math.abs(mouseY - detail.pendingOffset);
				offset /= detail.cellWidth;
				if (offset > 0) {
					// A finger moving down raises the offset toward 0, showing earlier rows.
					// Moving up lowers it toward pendingIndex, but only when content overflows.
					if (mouseY > detail.pendingOffset) {
						// Example: 2 rows at cellWidth 40 adds 80, and the result is clamped so it
						// never goes above 0.
						detail.pendingCount += offset * detail.cellWidth;
						if (detail.pendingCount > 0) {
							detail.pendingCount = 0;
						}
					} else if (detail.pendingIndex < 0) {
						detail.pendingCount -= offset * detail.cellWidth;
						if (detail.pendingCount < detail.pendingIndex) {
							detail.pendingCount = detail.pendingIndex;
						}
					}
					// The anchor moves by whole rows only, keeping the leftover for the next move.
					// Example: 195 - (95 % 40) = 180 = 100 + 80. Upward: anchor 100, finger 15
					// gives 15 - (-85 % 40) = 15 + 5 = 20, because Java's remainder takes the sign
					// of the dividend.
					detail.pendingOffset = mouseY - (mouseY - detail.pendingOffset) % detail.cellWidth;
				}
				postInvalidate();
			}
			break;
		}

		// super still runs, but true is always returned so this view keeps getting MOVE events
		// after ACTION_DOWN.
		super.onTouchEvent(event);

		return true;
	}

	/**
	 * 定时请求行情快照数据线程
	 */
	@Override
	public final void run() {
		// The try covers the whole loop, so any exception, including an interrupt during sleep,
		// ends polling after logging.
		try {
		    //定时刷新间隔(毫秒)
		    final int refreshSeconds = MarketConfig.refreshSecondsM * 1000;
		    
			// Each pass sleeps refreshSecondsM * 1000 ms, e.g. 5 gives 5000. The constructor
			// starts this thread only when that value is above 0.
			while (detail.active) {
				Thread.sleep(refreshSeconds);
				// active is checked again after waking, so clearing it during the sleep stops the
				// loop without sending one more request.
				if (!detail.active) {
					break;
				}

				// A tick is skipped while a request is still pending or requestHandler is set, so
				// a new request goes out only when both are null.
				if (detail.dataManager.pendingRequest == null && detail.requestHandler == null) {
					// The language index and both flags are reset on the shared stockPrice before
					// it is passed to requestExtendedResult.
					detail.stockPrice.language = MarketConfig.languageIndex;
					detail.stockPrice.dataFlag = 0;
					detail.stockPrice.flag = 0;
					detail.dataManager.requestExtendedResult(detail.stockPrice);
					
					// A new QuoteRefreshTask thread, given this view, starts after every request
					// sent.
					new Thread(new QuoteRefreshTask(this)).start();
				}
			}
			// pendingRequest is cleared on exit only when MarketConfig.isRunning is false.
			if (!MarketConfig.isRunning) {
				detail.dataManager.pendingRequest = null;
			}
		} catch (final Exception e) {
			// Errors are only logged with the "DetailTrend" tag, and the thread then ends.
			Log.e("DetailTrend", "e:" + e);
		}
	}
}
