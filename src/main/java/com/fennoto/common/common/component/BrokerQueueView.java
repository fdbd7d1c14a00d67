/*
 * Draws a broker queue of exactly 40 entries as text on a TextView canvas, in one of three layouts
 * chosen by displayMode. Callers pass the queue with setBrokerQueue and the layout with
 * setDisplayMode, and each setter posts an invalidate. onDraw then hands off to drawWrappedColumns
 * or drawBrokerColumns, or draws the normal two-column layout inline. An entry's id means one of
 * four things: a positive value is a broker code drawn padded to four digits (the full layouts add
 * a name from the shared CodeFilter), a negative value is a seconds marker drawn on a highlight
 * bar, zero is a blank row, and 32767 marks the end of the data. The single Paint is reconfigured
 * in each branch, because each branch leaves its size, color or bold flag changed.
 */
package com.fennoto.common.common.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.CodeFilter;
import com.fennoto.common.market.data.CodeList;
import com.fennoto.common.market.data.SymbolId;
import com.fennoto.common.market.feed.MarketConfig;

import java.util.concurrent.TimeUnit;

public final class BrokerQueueView extends TextView {
  /**
   * Measured size, cached by onDraw on the first nonzero read; 0 means the view has not been
   * measured yet.
   */
  private int viewHeight;
  private int viewWidth;
  private DisplayMode displayMode = DisplayMode.DISPLAY_NORMAL;
  private Resources resources;
  private Paint paint;
  private int textColor;
  private int gearColor;
  private int highlightColor;
  private float rightPadding = 2.0F; // 档位占有的右空间

  private float zoomTextSize;       // 仅经纪商代码文本大小
  private float defaultTextSize;      // 默认经纪商文本大小

  private int zoomLineHeight;     // 缩放模式比每行高度
  private int defaultLineHeight;    // 默认情况下每行高度

  private CodeList brokerQueue;   // 经纪商代码队列
  private OrderSide side;       // 买单经纪商还是卖单经纪商

  private CodeFilter quoteCache;  // 经纪商代码到经纪商名称的映射表

  public BrokerQueueView(Context context, OrderSide side) {
    super(context);
    this.side = side;
    resources = getResources();
    paint = getPaint();

    // 经纪商代码到经纪商名称的映射表
    quoteCache = CodeFilter.getInstance();

    textColor = resources.getColor(MarketConfig.getResourceId(resources,"teletext_brokers_text", "color"));
    gearColor = resources.getColor(MarketConfig.getResourceId(resources,"teletext_brokers_gear", "color"));

    // Stays 0, a fully transparent color, only when side is neither SELL nor BUY.
    highlightColor = 0;
    switch (side) {
      case SELL:  // 卖单
        highlightColor = resources.getColor(MarketConfig.getResourceId(resources, "teletext_sell_brokers_gear_bg", "color"));
        break;
      case BUY: // 买单
        highlightColor = resources.getColor(MarketConfig.getResourceId(resources, "teletext_buy_brokers_gear_bg", "color"));
        break;
    }

    zoomTextSize = resources.getDimension(MarketConfig.getResourceId(resources,"teletext_brokersview_zoomin", "dimen"));
    defaultTextSize = resources.getDimension(MarketConfig.getResourceId(resources, "teletext_brokersview_default", "dimen"));

    // Row pitch for each mode is derived once here from the text size, so later changes to these
    // dimens only apply to a newly built view.
    defaultLineHeight = QuoteService.getTextHeight(defaultTextSize);
    zoomLineHeight = QuoteService.getTextHeight(zoomTextSize);
  }

  /**
   * 根据档位秒数取值并格式化供显示
   *
   * @param gear 档位秒数
   * @return 格式化后要显示的秒数
   */
  private String formatSecondsOffset(int gear) {
    // Only negative gears produce text: -3 gives "+3s" for SELL and "-3s" for BUY. Zero or
    // positive input returns null, so callers pass only negative codes.
    String result = null;

    if (gear < 0) {
      int offset = Math.abs(gear);
      switch (side) {
        case SELL:
          result = "+" + offset + "s";
          break;
        case BUY:
          result = "-" + offset + "s";
          break;
      }
    }
    return result;
  }

  /**
   * 绘制经纪商数据
   *
   * @param c 画布
   * @param brokerQueue 经纪商代码队列
   */
  private void drawBrokerColumns(Canvas c, CodeList brokerQueue) {
    int x = 0;
    int xMiddle = viewWidth >> 1;
    int y = defaultLineHeight;
    int deltaY = defaultLineHeight;
    // The text size is set before the size check, so the paint keeps it even when a null queue, or
    // one not exactly 40 entries long, makes the method draw nothing.
    paint.setTextSize(defaultTextSize);

    // 取失败
    if (brokerQueue == null || brokerQueue.items.size() != 40) return;

    // 前20档
    for (int i = 0; i < 20; i++) {
      // Entries 0 to 19 fill the left half at x = 0 with one row each, blank rows included, so
      // with line height h the baselines fall at h, 2h, up to 20h.
      int code = ((SymbolId) brokerQueue.items.get(i)).id;
      if (code > 0) {
        String name = loadQuoteText(code);

        paint.setColor(textColor);
        paint.setFakeBoldText(false);
        c.drawText(padToFourDigits(code) + name, x, y, paint);
      }
      else if (code < 0) {
        paint.setFakeBoldText(true);
        paint.setColor(highlightColor);
        // The bar runs from a quarter line below the previous baseline to a quarter line below
        // this one. With h = 20 and y = 20 it covers y 5 to 25, across the left half minus
        // rightPadding.
        c.drawRect(x, y - defaultLineHeight + (defaultLineHeight >> 2), viewWidth / 2 - rightPadding,
            y + (defaultLineHeight >> 2), paint);

        paint.setColor(gearColor);
        String seconds = formatSecondsOffset(code);
        c.drawText(seconds, x, y, paint);
      }
      y += deltaY;
    }

    // 后20档
    y = defaultLineHeight;
    // Entries 20 to 39 restart at the top of the right half at xMiddle. The 32767 end marker draws
    // asterisks there and stops the loop.
    for (int i = 20; i < 40; i++) {
      int code = ((SymbolId) brokerQueue.items.get(i)).id;

      // 数据终止，绘制星号
      if (code == 32767) {
        paint.setFakeBoldText(true);
        paint.setColor(gearColor);
        c.drawText("****", xMiddle, y, paint);
        break;
      }

      // 实际有效到代码
      if (code > 0) {
        String name = loadQuoteText(code);

        paint.setFakeBoldText(false);
        paint.setColor(textColor);
        c.drawText(padToFourDigits(code) + name, xMiddle, y, paint);
      }
      else if (code < 0) {
        paint.setFakeBoldText(true);
        paint.setColor(highlightColor);
        c.drawRect(xMiddle, y - defaultLineHeight + (defaultLineHeight >> 2), viewWidth,
            y + (defaultLineHeight >> 2), paint);

        paint.setColor(gearColor);
        String seconds = formatSecondsOffset(code);
        c.drawText(seconds, xMiddle, y, paint);
      }
      else if (i == 39) {
        paint.setFakeBoldText(true);
        paint.setColor(gearColor);
      }
      y += deltaY;
    }
  }

  /**
   * 绘制仅经纪商代码
   *
   * @param c 画布
   * @param brokerQueue 经纪商代码队列
   * @param contentHeight 可用的绘制高度
   */
  private void drawWrappedColumns(Canvas c, CodeList brokerQueue, int contentHeight) {

    int x = 0;
    int columnCount = 0;

    // Each column is a quarter of the width, so 400 px gives 100, and columnCount stops drawing
    // once the fourth column fills.
    int columnWidth = (viewWidth >> 1) >> 1;
    int y = zoomLineHeight;
    int deltaY = zoomLineHeight;

    paint.setFakeBoldText(true);
    paint.setTextSize(zoomTextSize);

    // 取失败了，直接返回
    if (brokerQueue == null || brokerQueue.items.size() != 40) return;

    for (int i = 0; i < 40; i++) {
      int code = ((SymbolId) brokerQueue.items.get(i)).id;

      // The end marker ends drawing, and any entries after it are ignored.
      if (code == 32767) return;

      if (code > 0) {
        paint.setColor(textColor);
        c.drawText(padToFourDigits(code), x, y, paint);
        y += deltaY;
        // Wrap when the next baseline would pass contentHeight. With a zoom height of 30 and a
        // height of 100, rows go at 30, 60 and 90, then the next one moves to the top of the next
        // column.
        if (y > contentHeight) {
          x += columnWidth;
          y = zoomLineHeight;

          columnCount++;
          if (columnCount >= 4) return;
        }
      }
      else if (code < 0) {
        paint.setColor(highlightColor);
        c.drawRect(x, y - defaultLineHeight + (defaultLineHeight >> 2), x + columnWidth - rightPadding,
            y + (defaultLineHeight >> 2), paint);
        paint.setColor(gearColor);
        String seconds = formatSecondsOffset(code);
        c.drawText(seconds, x, y, paint);
        y += deltaY;
        if (y > contentHeight) {
          x += columnWidth;
          y = zoomLineHeight;

          columnCount++;
          if (columnCount >= 4) return;
        }
      }
      else {
        // A zero code leaves a blank row but still counts toward wrapping.
        y += deltaY;
        if (y > contentHeight) {
          x += columnWidth;
          y = zoomLineHeight;

          columnCount++;
          if (columnCount >= 4) return;
        }
      }
    }
  }

  /**
   * 根据经纪商码取得对应的经纪商名称
   *
   * @param code 经纪商码
   * @return 经纪商名称
   */
  private String loadQuoteText(int code) {
    // Non-positive codes have no name, so they return an empty string without a cache lookup.
    if (code <= 0) return "";
    String result = quoteCache.getName(Integer.valueOf(code));

    // On a miss the thread sleeps 50 ms and asks once more, and a second miss becomes an empty
    // string, so callers get non-null text. Drawing calls this method, so each missing name delays
    // that draw by about 50 ms.
    if (result == null) {
      try {
        // 取不到名称时等待50毫秒后再取一次
        TimeUnit.MILLISECONDS.sleep(50);
      }
      catch (InterruptedException e) {
        // An interruption only cuts the wait short; the second lookup still runs.
        e.printStackTrace();
      }

      result = quoteCache.getName(Integer.valueOf(code));
      if (result == null) result = "";
    }

    return result;
  }

  /**
   * 补足为4位经纪商码（例如0001，1234）
   *
   * @param code 原始经纪商码
   * @return 至少是4位的经纪商码
   */
  private static String padToFourDigits(int code) {
    // Prepends zeros until the text is four characters long: 12 becomes 0012, while 12345 is left
    // as is. Callers pass only positive codes.
    String s = Integer.toString(code);
    int length = s.length();

    for (int i = 0; i < 4 - length; i++) s = "0" + s;
    return s;
  }

  public final DisplayMode getDisplayMode() {
    return displayMode;
  }

  public final void setDisplayMode(DisplayMode displayMode) {
    this.displayMode = displayMode;
    // postInvalidate may be called from any thread; the new layout appears on the next onDraw.
    this.postInvalidate();
  }

  public final void setBrokerQueue(CodeList brokerQueue) {
    // The queue is kept by reference and read on the next onDraw. It must hold exactly 40 entries,
    // or nothing is drawn.
    this.brokerQueue = brokerQueue;
    this.postInvalidate();
  }

  @Override
  protected final void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Size is read lazily from measurement, and once it is nonzero it is kept for all later draws.
    if (viewHeight == 0) viewHeight = getMeasuredHeight();
    if (viewWidth == 0) viewWidth = getMeasuredWidth();

    switch (displayMode) {
      case DISPLAY_CODE_ONLY:
        drawWrappedColumns(canvas, brokerQueue, viewHeight);
        break;
      case DISPLAY_ALL_DATA:
        drawBrokerColumns(canvas, brokerQueue);
        break;
      case DISPLAY_NORMAL:
      default:
        // Normal layout: fill the left half from the top until a row would pass viewHeight, then
        // continue in the right half from the next entry, drawing each code with its name.
        int x = 0;
        int xMiddle = viewWidth >> 1;
        int y = defaultLineHeight;
        int deltaY = defaultLineHeight;
        paint.setTextSize(defaultTextSize);

        // 取失败
        if (brokerQueue == null || brokerQueue.items.size() != 40) return;

        // 左列，排满为止
        int i;
        for (i = 0; i < 40; i++) {
          // An end marker in the left column returns from onDraw, so the right column is not drawn
          // at all.
          int code = ((SymbolId) brokerQueue.items.get(i)).id;

          // 数据终止
          if (code == 32767) return;

          if (code > 0) {
            String name = loadQuoteText(code);

            paint.setFakeBoldText(false);
            paint.setColor(textColor);
            canvas.drawText(padToFourDigits(code) + name, x, y, paint);

            y += deltaY;
            // With line height 20 and height 100, entries 0 to 4 land at y 20 to 100. After entry
            // 4, y is 120, so the loop breaks with i = 4 and the right column starts at entry 5.
            if (y > viewHeight) break;
          }
          else if (code < 0) {
            paint.setFakeBoldText(true);
            paint.setColor(highlightColor);
            canvas.drawRect(x, y - defaultLineHeight + (defaultLineHeight >> 2), viewWidth / 2 - rightPadding,
                y + (defaultLineHeight >> 2), paint);

            paint.setColor(gearColor);
            String seconds = formatSecondsOffset(code);
            canvas.drawText(seconds, x, y, paint);

            y += deltaY;
            if (y > viewHeight) break;
          }
          else {
            y += deltaY;
            if (y > viewHeight) break;
          }
        }

        // 右列，从左列之后的下一档开始
        y = defaultLineHeight;
        // If the left loop used all 40 entries without breaking, i is 40 and this loop draws
        // nothing.
        for (i = i + 1; i < 40; i++) {
          int code = ((SymbolId) brokerQueue.items.get(i)).id;

          // 数据终止
          if (code == 32767) break;

          // 实际有效到代码
          if (code > 0) {
            String name = loadQuoteText(code);

            paint.setFakeBoldText(false);
            paint.setColor(textColor);
            canvas.drawText(padToFourDigits(code) + name, xMiddle, y, paint);

            y += deltaY;
            if (y > viewHeight) break;
          }
          else if (code < 0) {
            paint.setFakeBoldText(true);
            paint.setColor(highlightColor);
            canvas.drawRect(xMiddle, y - defaultLineHeight + (defaultLineHeight >> 2), viewWidth,
                y + (defaultLineHeight >> 2), paint);

            paint.setColor(gearColor);
            String seconds = formatSecondsOffset(code);
            canvas.drawText(seconds, xMiddle, y, paint);

            y += deltaY;
            if (y > viewHeight) break;
          }
          else {
            y += deltaY;
            if (y > viewHeight) break;
          }
        }
        break;
    }
  }
}
