/*
 * Shows a trading account's orders, order history, holdings, cash movements and stock settlement
 * records in the table run by DataTableTemplateActivity. The integer listType picks which TradeApi
 * query createModel runs, which titles and column widths apply, and how toRows turns the returned
 * items into display strings. Toolbars and date rows built in onCreate hand clicks to separate
 * listener classes that change the list type or the dates. reloadOrders empties the table, shows a
 * progress dialog and starts a load, and the base class gets and draws the data through
 * createModel and toRows. Date-ranged queries share the static beginDate/endDate pair, checked by
 * checkQueryDates, whose string code becomes the model status when the check fails.
 */
package com.fennoto.cis.trade;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennoto.cis.trade.format.OrderFormatter;
import com.fennoto.cis.trade.model.AccountBalanceItem;
import com.fennoto.cis.trade.model.AccountBalanceResponse;
import com.fennoto.cis.trade.model.CashItem;
import com.fennoto.cis.trade.model.CashListResponse;
import com.fennoto.cis.trade.model.ConditionOrder;
import com.fennoto.cis.trade.model.HistoryListResponse;
import com.fennoto.cis.trade.model.OrderBook;
import com.fennoto.cis.trade.model.OrderEntry;
import com.fennoto.cis.trade.model.OrderGroup;
import com.fennoto.cis.trade.service.TradeApi;
import com.fennoto.cis.trade.service.TradeConfig;
import com.fennoto.cis.trade.protocol.TradeSession;
import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.MenuItemListener;
import com.fennoto.common.common.component.ProgressDialogHelper;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.InquiryActivity;
import com.fennoto.common.market.feed.MarketConfig;

import java.util.ArrayList;
import java.util.Calendar;

public class OrderList extends DataTableTemplateActivity {

    /**
     * Page requested by the next createModel call; createModel resets it to 1 after every call, so
     * any other value lasts for one load only.
     */
    public int pageIndex = 1;

    /**
     * Selects the query and layout: 1 all orders, 2 finished, 3 unfinished, 4 date-ranged orders,
     * 6 holdings, 7 history, 8 cash records, 9 stock records. onResume replaces it from the
     * intent's "type" extra.
     */
    int listType = 1;

    /**
     * Holds both the orders toolbar and the history toolbar; only one of them is meant to be
     * visible at a time.
     */
    LinearLayout subMenuContainer;
    LinearLayout queryContainer;
    ToolBar ordersToolBar;
    ToolBar historyToolBar;
    private MenuItemListener mainMenuListener;
    private MenuItemListener subMenuListener;
    private TextView fromDateView;
    private TextView toDateView;
    private TextView queryButton;
    /**
     * Date range of the first date row, read by createModel for list type 4.
     */
    protected Calendar fromDate;
    protected Calendar toDate;

    /**
     * Date range of the history date row, read by createModel for list type 7, kept apart from
     * fromDate/toDate so each row keeps its own choice.
     */
    protected Calendar historyFromDate;
    protected Calendar historyToDate;
    LinearLayout historyQueryRow;
    private TextView historyFromDateView;
    private TextView historyToDateView;
    private TextView historyQueryButton;
    LinearLayout queryRow;

    private LinearLayout mainMenuContainer;
    private ToolBar mainToolBar;

    /**
     * Status strings from onStatus are posted to this handler as messages with what = 0, not
     * handled in the caller.
     */
    private Handler handler = new OrderListHandler(this);

    /**
     * Returns "1" when the static beginDate/endDate range may be queried, "-8888" when the start
     * is not before the end or the end is in the future, and "-9999" when the range is longer than
     * 31 days during market hours. May also overwrite or fill in the static dates, so callers must
     * read beginDate/endDate only after calling it.
     */
    private String checkQueryDates() {
        // 判断日期是否有效
        Bundle bundle = getIntent().getExtras();
        Calendar begin = null;
        Calendar end = null;
        // Dates passed in the intent as "begin" and "end" win over whatever setDateRange stored,
        // but only when both are present.
        if (bundle != null) {
            begin = (Calendar) bundle.getSerializable("begin");
            end = (Calendar) bundle.getSerializable("end");
        }
        if (begin != null && end != null) {
            beginDate = begin;
            endDate = end;
        }
        // If either static date is still null, both default to the last seven days, ending now.
        if (beginDate != null && endDate != null) {
        } else {
            endDate = Calendar.getInstance();
            beginDate = Calendar.getInstance();
            beginDate.add(Calendar.DATE, -7);
        }

        // Check ending time, if stock is opened, not allow querying more than 1
        // calendar month from
        // history
        Calendar cal = Calendar.getInstance();
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        boolean isWeekend = (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY);
        int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);
        // Market hours here are weekdays from 09:00 through 16:04. At 16:03 the hour is 16 and
        // minutes < 5, so it counts; at 16:05 the extra clause excludes it; at 08:59 the hour is
        // below 9.
        boolean isMarketHoursPeriod = (!isWeekend
                && (hourOfDay >= 9 && hourOfDay <= 16) && !(hourOfDay == 16 && minutes >= 5));
        // 1 means ok
        // -8888 means beginDate larger than endDate
        // -9999 means exceed limit number of days
        // check fromDate is larger than endDate
        String result = "1";
        // Equal start and end also fail, because compareTo returns 0 for identical instants.
        if (beginDate.compareTo(endDate) >= 0) {
            result = "-8888";
        }
        // check endDate is less than now
        else if (endDate.compareTo(Calendar.getInstance()) > 0) {
            result = "-8888";
        }
        // check from date not as far as 1 calendar month if market hours
        else if (isMarketHoursPeriod
                && endDate.getTimeInMillis() - beginDate.getTimeInMillis() > 31 * 24 * 60 * 60 * 1000l) {
            result = "-9999";
        }
        return result;
    }

    /**
     * Static, so one date range is shared by every OrderList instance and survives after the
     * activity ends.
     */
    protected static Calendar beginDate;
    protected static Calendar endDate;

    /**
     * The table is cleared and rebound before loading, so stale rows vanish while the progress
     * dialog shows. The dialog is made once and later only gets its message reset.
     */
    final void reloadOrders() {
        clearModel();
        bindTable();
        if (progressDialog == null) {
            progressDialog = new ProgressDialogHelper(this,
                    resources.getString(MarketConfig.getResourceId(resources, "progress_msg", "string")));
        } else {
            progressDialog.setMessage(
                    resources.getString(MarketConfig.getResourceId(resources, "progress_msg", "string")));
        }
        progressDialog.show();
        // startLoad is called last, after the dialog is showing.
        startLoad();
    }

    /**
     * Copies a chosen range into the static pair that checkQueryDates validates and createModel
     * formats.
     */
    private static void setDateRange(Calendar fromDate, Calendar toDate) {
        beginDate = fromDate;
        endDate = toDate;
    }

    /**
     * Colours order and history rows by side: "1" uses colour index 0, "2" index 1, and any other
     * value index 2, all under the current MarketConfig.sortMode. Other item types keep the base
     * class colour.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected final int getItemColor(Object item) {
        int color = super.getItemColor(item);
        if (item != null && item instanceof OrderEntry) {
            OrderEntry o = (OrderEntry) item;
            if ("1".equals(o.side)) {
                color = MarketConfig.getColorByType(resources, MarketConfig.sortMode, 0);
            } else if ("2".equals(o.side)) {
                color = MarketConfig.getColorByType(resources, MarketConfig.sortMode, 1);
            } else {
                color = MarketConfig.getColorByType(resources, MarketConfig.sortMode, 2);
            }

        } else if (item != null && item instanceof ConditionOrder) {
            ConditionOrder o = (ConditionOrder) item;
            if ("1".equals(o.side)) {
                color = MarketConfig.getColorByType(resources, MarketConfig.sortMode, 0);
            } else if ("2".equals(o.side)) {
                color = MarketConfig.getColorByType(resources, MarketConfig.sortMode, 1);
            } else {
                color = MarketConfig.getColorByType(resources, MarketConfig.sortMode, 2);
            }
        }
        return color;
    }

    /**
     * Runs the remote query for the current listType and returns the result, filtered for order
     * lists. Types without a case, and type 5, return an empty OrderGroup. pageIndex goes back to
     * 1 on every path.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected final OrderBook createModel(TradeApi stub) {
        OrderBook model = new OrderGroup();
        OrderGroup group;

        switch (listType) {
        case 1: // All orders
            // With no token the stub is disconnected before the query is made.
            if (TextUtils.isEmpty(TradeConfig.token)) {
                stub.disconnect();
            }
            String orderStatus = TradeConfig.orderType;
            model = stub.getEntrustRecord(pageIndex);

            // filter
            if (model != null && model instanceof OrderGroup) {
                OrderGroup records = (OrderGroup) model;
                int orderCount = records.getItems().size();
                // Keeps only orders whose order number starts with eight characters equal to
                // TradeConfig.token or TradeConfig.lastError. After remove(i), both count and i
                // drop by one, so the item that moved into slot i is tested next. Example: [A, B,
                // C] with B rejected: at i = 1 B goes, count becomes 2, i becomes 0, and the loop
                // then checks C at index 1.
                for (int i = 0; i < orderCount; i++) {
                    String accountId = ((OrderEntry) records.items.get(i)).orderNo.substring(0, 8);
                    if (accountId.equals(TradeConfig.token) || accountId.equals(TradeConfig.lastError)) {
                    } else {
                        model.getItems().remove(i);
                        orderCount--;
                        i--;
                    }
                }
            }
            break;
        case 2:// Finished orders
            String afterHoursOrderStatus = TradeConfig.orderType;
            group = stub.getEntrustRecord(pageIndex);
            model = group;
            // The status split runs only when status is "1". The account filter below runs on
            // any OrderGroup whatever its status.
            if (model != null && "1".equals(group.status)) {
                ArrayList newList = new ArrayList();
                int count = group.items.size();
                for (int i = 0; i < count; i++) {
                    OrderEntry entry = (OrderEntry) group.items.get(i);
                    // Entries with statuses 3, 4, 7, 10, 11 or 12 count as finished. The kept
                    // entries replace group.items as a new list.
                    if ("3".equals(entry.status) ||
                            "4".equals(entry.status) ||
                            "7".equals(entry.status) ||
                            "10".equals(entry.status) ||
                            "11".equals(entry.status) ||
                            ("12".equals(entry.status))) {
                        newList.add(entry);
                    }
                }
                group.items = newList;
            }

            // filter
            if (model != null && model instanceof OrderGroup) {
                OrderGroup records = (OrderGroup) model;
                int orderCount = records.getItems().size();
                for (int i = 0; i < orderCount; i++) {
                    String accountId = ((OrderEntry) records.items.get(i)).orderNo.substring(0, 8);
                    // Unlike list type 1, only the token prefix is accepted here; lastError is
                    // not.
                    if (accountId.equals(TradeConfig.token)) {
                    } else {
                        model.getItems().remove(i);
                        orderCount--;
                        i--;
                    }
                }
            }
            break;
        case 3: // Unfinished orders
            String unfinishedOrderStatus = TradeConfig.orderType;
            group = stub.getEntrustRecord(pageIndex);
            model = group;
            if (model != null && "1".equals(group.status)) {
                ArrayList newList = new ArrayList();
                int count = group.items.size();
                for (int i = 0; i < count; i++) {
                    OrderEntry entry = (OrderEntry) group.items.get(i);
                    // Uses the same status set as list type 2, negated, so the two lists split a
                    // page with no overlap.
                    if (!("3".equals(entry.status) ||
                            "4".equals(entry.status) ||
                            "7".equals(entry.status) ||
                            "10".equals(entry.status) ||
                            "11".equals(entry.status) ||
                            ("12".equals(entry.status)))) {
                        newList.add(entry);
                    }
                }
                group.items = newList;
            }

            // filter
            if (model != null && model instanceof OrderGroup) {
                OrderGroup records = (OrderGroup) model;
                int orderCount = records.getItems().size();
                for (int i = 0; i < orderCount; i++) {
                    String accountId = ((OrderEntry) records.items.get(i)).orderNo.substring(0, 8);
                    if (accountId.equals(TradeConfig.token)) {
                    } else {
                        model.getItems().remove(i);
                        orderCount--;
                        i--;
                    }
                }
            }
            break;

        case 4:
            // This tab uses the first date row; checkQueryDates may still replace these dates with
            // intent extras or defaults.
            setDateRange(fromDate, toDate);
            String validCheckResult = checkQueryDates();
            if ("1".equals(validCheckResult)) {
                // The local String beginDate hides the static Calendar of the same name, so the
                // field is reached through this. and OrderList. qualifiers. The dates go to the
                // server as yyyyMMdd.
                String beginDate = QuoteService.format(this.beginDate, "yyyyMMdd");
                String endDate = QuoteService.format(OrderList.endDate, "yyyyMMdd");
                String historyOrderStatus = TradeConfig.orderType;
                int page = pageIndex;
                model = stub.queryPosition(beginDate, endDate);
            } else {
                // A failed check yields an empty group that carries the error code as status.
                // Because that status is not "1", toRows returns null and no rows are built.
                model = new OrderGroup();
                model.status = validCheckResult;
            }
            break;

        // Holdings are fetched by page only; no date or status filter is applied.
        case 6: // Holding
            String queryCode = TradeConfig.stockCode;
            model = stub.getHoldingRecord(pageIndex);
            break;

        // history tabs
        case 7:
            // The history tab uses its own date row, but shares the static range and its
            // validation with list type 4.
            setDateRange(historyFromDate, historyToDate);
            String checkResult = checkQueryDates();
            if ("1".equals(checkResult)) {
                String beginDate = QuoteService.format(this.beginDate, "yyyyMMdd");
                String endDate = QuoteService.format(OrderList.endDate, "yyyyMMdd");
                String historyOrderStatus = TradeConfig.orderType;
                int page = pageIndex;
                model = stub.queryLimit(beginDate, endDate);
            } else {
                // The error result is a HistoryListResponse, like the success path, so later type
                // checks see the same class either way.
                model = new HistoryListResponse();
                model.status = checkResult;
            }
            break;

        case 8:
            String queryAddCashType = TradeConfig.orderType;
            model = stub.getTradeSession(pageIndex);
            break;
        case 9:
            String queryStockType = TradeConfig.orderType;
            model = stub.getSettlementRecord(pageIndex);
            break;
        default:
            break;
        }
        // Paging lasts for a single call; later loads start again from the first page unless
        // pageIndex is set again first.
        pageIndex = 1;
        return model;
    }

    /**
     * Wraps the status in a Message with what = 0 and the status as obj, so the handler deals with
     * it through its queue rather than on the calling thread.
     */
    @Override
    public final void onStatus(String status) {
        Message message = new Message();
        message.what = 0;
        message.obj = status;
        handler.sendMessage(message);
    }

    /**
     * Stores the start date used by list type 4 and redraws its label: the "from" text in white,
     * then the date as yyyy-MM-dd in yellow. The view check lets this run before onCreate has
     * built the label.
     */
    public final void setFromDate(Calendar calendar) {
        this.fromDate = calendar;
        if (fromDateView != null) {
            String source = "<font color=\"#FFFFFF\">"
                    + resources.getString(MarketConfig.getResourceId(resources, "cis_trade_from_date", "string"))
                    + "</font>&nbsp;&nbsp;<font color=\"yellow\">" + QuoteService.format(calendar, "yyyy-MM-dd")
                    + "</font>";
            fromDateView.setText(Html.fromHtml(source));
        }
    }

    /**
     * Same as setFromDate, for the end date of the first date row.
     */
    public final void setToDate(Calendar calendar) {
        this.toDate = calendar;
        if (toDateView != null) {
            String source = "<font color=\"#FFFFFF\">"
                    + resources.getString(MarketConfig.getResourceId(resources, "cis_trade_to_date", "string"))
                    + "</font>&nbsp;&nbsp;<font color=\"yellow\">" + QuoteService.format(calendar, "yyyy-MM-dd")
                    + "</font>";
            toDateView.setText(Html.fromHtml(source));
        }
    }

    /**
     * Stores the start date used by list type 7 and redraws the history row's label in the same
     * white-and-yellow format.
     */
    public final void setHistoryFromDate(Calendar calendar) {
        this.historyFromDate = calendar;
        if (historyFromDateView != null) {
            String source = "<font color=\"#FFFFFF\">"
                    + resources.getString(MarketConfig.getResourceId(resources, "cis_trade_from_date", "string"))
                    + "</font>&nbsp;&nbsp;<font color=\"yellow\">" + QuoteService.format(calendar, "yyyy-MM-dd")
                    + "</font>";
            historyFromDateView.setText(Html.fromHtml(source));
        }
    }

    /**
     * Stores the end date used by list type 7 and redraws its label.
     */
    public final void setHistoryToDate(Calendar calendar) {
        this.historyToDate = calendar;
        if (historyToDateView != null) {
            String source = "<font color=\"#FFFFFF\">"
                    + resources.getString(MarketConfig.getResourceId(resources, "cis_trade_to_date", "string"))
                    + "</font>&nbsp;&nbsp;<font color=\"yellow\">" + QuoteService.format(calendar, "yyyy-MM-dd")
                    + "</font>";
            historyToDateView.setText(Html.fromHtml(source));
        }
    }

    /**
     * Fills the array passed in, in place, with one width per column. Wider widths go to the name
     * column and, per list type, to the columns toRows fills with order numbers, notes or
     * date-times.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected final void setColumnWidths(int[] digitWidth) {
        switch (listType) {
        case 1:
        case 2:
        case 3:
            // Column 0 is the stock name, 10 the order number and 14 the note, matching the
            // indexes toRows writes for order entries.
            for (int index = 0; index < digitWidth.length; index++) {
                if (index == 0) {
                    digitWidth[index] = chineseWidth;
                } else if (index == 14) {
                    digitWidth[index] = chineseWidth2;
                } else if (index == 10) {
                    digitWidth[index] = chineseWidth3;
                } else {
                    digitWidth[index] = this.digitWidth;
                }
            }
            break;

        case 4://
        case 6:// holding record
            for (int index = 0; index < digitWidth.length; index++) {
                if (index == 0) {
                    digitWidth[index] = chineseWidth;
                } else if (index == 14) {
                    digitWidth[index] = chineseWidth2;
                } else if (index == 10) {
                    digitWidth[index] = chineseWidth3;
                } else if (index == 9) {
                    // Only list type 4 puts date and time together in column 9, so only that type
                    // gets the wider width there.
                    if (listType == 4) { // 时间
                        digitWidth[index] = chineseWidth2;
                    } else {
                        digitWidth[index] = this.digitWidth;
                    }
                } else {
                    digitWidth[index] = this.digitWidth;
                }
            }
            break;
        // Date time wider
        case 7:
            // History rows have the date-time in column 4 and the order number in column 5.
            for (int index = 0; index < digitWidth.length; index++) {
                if (index == 0) { // 简称
                    digitWidth[index] = chineseWidth;
                } else if (index == 5) {
                    digitWidth[index] = chineseWidth3;
                } else if (index == 4) {
                    digitWidth[index] = chineseWidth2; // 日期
                } else {
                    digitWidth[index] = this.digitWidth;
                }

            }
            break;

        case 8:
            for (int index = 0; index < digitWidth.length; index++) {
                // Column 3 holds the deposit or withdrawal text built in toRows.
                if (index == 3) { // 金额
                    digitWidth[index] = chineseWidth;
                } else {
                    digitWidth[index] = this.twoDigitWidth;
                }
            }
            break;

        case 9:
            for (int index = 0; index < digitWidth.length; index++) {
                if (index == 0) { // 简称
                    digitWidth[index] = chineseWidth;
                } else {
                    digitWidth[index] = this.twoDigitWidth;
                }
            }
            break;

        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final String[] getColumnNames() {
        return null;
    }

    /**
     * Order list types 1–6 share one title array. History, cash and stock records each have their
     * own. Any other type gets null.
     */
    @Override
    protected final CharSequence[] getColumnTitles() {
        CharSequence[] titles = null;

        switch (listType) {
        case 1:
        case 2:
        case 3:
            titles = resources.getTextArray(MarketConfig.getResourceId(resources, "cis_trade_orderlist_titles", "array"));

            break;
        case 4:
        case 6:
            titles = resources.getTextArray(MarketConfig.getResourceId(resources, "cis_trade_orderlist_titles", "array"));

            break;

        case 7:
            titles = resources.getTextArray(MarketConfig.getResourceId(resources, "cis_trade_history_trade_titles", "array"));

            break;

        case 8:
            titles = resources.getTextArray(MarketConfig.getResourceId(resources, "cis_trade_cashlist_titles", "array"));
            break;
        case 9:
            titles = resources.getTextArray(MarketConfig.getResourceId(resources, "cis_trade_stockrecords_titles", "array"));
            break;
        }
        return titles;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final int[] getAlignments() {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final String[] getColumnKeys() {
        return null;
    }

    /**
     * Builds display rows only when the model status is "1"; any other status, including the
     * date-check codes, gives null, as does an empty item list. Each row has as many cells as the
     * current title array; cells this type does not fill stay null.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected final CharSequence[][] toRows(OrderBook model) {
        CharSequence[][] rows = null;

        if (model != null && "1".equals(model.status)) {

            int count = model.getItems().size();
            if (count == 0) {
                return null;
            }
            rows = new CharSequence[count][getColumnTitles().length];

            // Each of the instanceof blocks below runs on its own, and the inner switch fills rows
            // only when listType matches that model class.
            if (model != null && model instanceof OrderGroup) {

                OrderGroup records = (OrderGroup) model;
                // query stock names in batch
                String[] globalCodes = new String[count];
                for (int j = 0; j < count; j++) {
                    String exchangeCode = toExchangeCode(((OrderEntry) records.items.get(j)).market);
                    String code = ((OrderEntry) records.items.get(j)).stockCode;
                    globalCodes[j] = exchangeCode + code;
                }
                TradeSession session = (TradeSession) TradeApi.getInstance(0);
                String[] stockNames = session.queryNamesBatched(globalCodes);

                switch (listType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                    OrderEntry item = null;
                    for (int i = 0; i < count; i++) {
                        item = (OrderEntry) records.items.get(i);
                        item.stockName = stockNames[i];
                        // An empty name falls back to the stock code.
                        rows[i][0] = item.stockName.equals("") ? item.stockCode : item.stockName;
                        // units
                        rows[i][1] = NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(item.quantity, 0.0), 3);
                        // price
                        rows[i][2] = NumberUtils.formatNumberOrKeep(item.price);
                        rows[i][3] = OrderFormatter.formatStatus(resources, item.status, item.status);
                        // buy or sell
                        rows[i][5] = OrderFormatter.formatSide(resources, item.side, item.side);
                        // secured traded units
                        rows[i][6] = NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(item.filledQuantity, 0.0), 3);
                        // secured average price
                        rows[i][4] = NumberUtils.formatNumberOrKeep(item.averagePrice);
                        // traded amount
                        rows[i][8] = NumberUtils.formatNumberOrKeep(item.tradedAmount);
                        // currency of order trade
                        rows[i][7] = OrderFormatter.formatCurrency(resources, item.currency, item.currency);
                        // For list type 4, column 9 shows the date and time, since those results
                        // can span several days; other types show the time only.
                        rows[i][9] = (listType == 4) ? TradeConfig.formatDate(item.date) + " " + TradeConfig.formatTime(item.time)
                                : TradeConfig.formatTime(item.time);
                        rows[i][10] = item.orderNo; // order num
                        rows[i][11] = OrderFormatter.formatMarket(resources, item.market, item.market);
                        rows[i][12] = item.stockCode; // stock code
                        rows[i][13] = item.referenceNo; // reference id
                        rows[i][14] = item.note; // error code
                    }
                    break;
                }
            }

            // History records use the ConditionOrder layout: name, side, quantity, price,
            // date-time, order number, market and code in columns 0–7.
            if (model != null && model instanceof HistoryListResponse) {
                // query stock names in batch
                HistoryListResponse hReports = (HistoryListResponse) model;
                String[] globalCodes = new String[count];
                for (int j = 0; j < count; j++) {
                    String exchangeCode = toExchangeCode(((ConditionOrder) hReports.items.get(j)).market);
                    String code = ((ConditionOrder) hReports.items.get(j)).stockCode;
                    globalCodes[j] = exchangeCode + code;
                }
                TradeSession session = (TradeSession) TradeApi.getInstance(0);
                String[] stockNames = session.queryNamesBatched(globalCodes);

                switch (listType) {
                case 7:

                    for (int i = 0; i < count; i++) {
                        ConditionOrder item = (ConditionOrder) hReports.items.get(i);
                        item.stockName = stockNames[i];
                        rows[i][4] = TradeConfig.formatDate(item.date) + " " + TradeConfig.formatTime(item.time);
                        rows[i][0] = item.stockName.equals("") ? item.stockCode : item.stockName;
                        rows[i][2] = NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(item.quantity, 0.0), 3);
                        rows[i][3] = NumberUtils.formatNumberOrKeep(item.price);
                        rows[i][1] = OrderFormatter.formatSide(resources, item.side, item.side);
                        rows[i][5] = item.orderNo;
                        rows[i][6] = OrderFormatter.formatMarket(resources, item.market, item.market);
                        rows[i][7] = item.stockCode;
                    }
                    break;
                }

            }

            // Stock records use CashItem: name, trade date, settlement date, value date, quantity,
            // market and code.
            if (model != null && model instanceof CashListResponse) {

                CashListResponse sRecords = (CashListResponse) model;

                // query stock names in batch
                String[] globalCodes = new String[count];
                for (int j = 0; j < count; j++) {
                    String exchangeCode = toExchangeCode(((CashItem) sRecords.items.get(j)).market);
                    String code = ((CashItem) sRecords.items.get(j)).stockCode;
                    globalCodes[j] = exchangeCode + code;
                }
                TradeSession session = (TradeSession) TradeApi.getInstance(0);
                String[] stockNames = session.queryNamesBatched(globalCodes);

                switch (listType) {

                case 9:
                    for (int i = 0; i < count; i++) {
                        CashItem item = (CashItem) sRecords.items.get(i);
                        item.stockName = stockNames[i];
                        rows[i][1] = TradeConfig.formatDate(item.tradeDate);
                        rows[i][2] = TradeConfig.formatDate(item.settleDate);
                        rows[i][3] = TradeConfig.formatDate(item.valueDate);
                        rows[i][5] = OrderFormatter.formatMarket(resources, item.market, item.market);
                        rows[i][6] = item.stockCode;
                        rows[i][0] = item.stockName.equals("") ? item.stockCode : item.stockName;
                        rows[i][4] = NumberUtils.formatNumberOrKeep(item.quantity);
                    }
                    break;

                }

            }
            // Cash records have no stock codes, so there is no name lookup.
            if (model != null && model instanceof AccountBalanceResponse) {
                AccountBalanceResponse recerds = (AccountBalanceResponse) model;

                switch (listType) {

                case 8:

                    for (int i = 0; i < count; i++) {
                        AccountBalanceItem item = (AccountBalanceItem) recerds.items.get(i);
                        rows[i][0] = TradeConfig.formatDate(item.tradeDate);
                        rows[i][1] = TradeConfig.formatDate(item.settleDate);
                        rows[i][2] = TradeConfig.formatDate(item.valueDate);

                        // A positive amount shows the deposit label, a negative one the withdrawal
                        // label, each with the absolute value to two decimals; zero shows "0.00".
                        // Example: "-150.5" becomes the withdrawal label followed by 150.5
                        // formatted to two places. An amount that cannot be parsed counts as 0.0
                        // and so shows "0.00".
                        double amount = NumberUtils.parseDoubleOrDefault(item.amount, 0.0);
                        String text = "";
                        if (amount > 0) {
                            text = resources.getString(
                                    MarketConfig.getResourceId(resources, "cis_trade_cash_deposit", "string"))
                                    + " " + NumberUtils.formatDecimal(Math.abs(amount), 2);// cash+
                        } else if (amount < 0) {
                            text = resources.getString(
                                    MarketConfig.getResourceId(resources, "cis_trade_cash_draw", "string"))
                                    + " " + NumberUtils.formatDecimal(Math.abs(amount), 2);// cash-
                        } else {
                            text = "0.00";
                        }
                        rows[i][3] = text;
                    }
                    break;
                }

            }

        }
        return rows;
    }

    /**
     * The title is the localized query label followed by TradeConfig.stockCode in square brackets.
     */
    @Override
    protected final String getTopTitle() {
        String title = "";

        title = resources.getString(MarketConfig.getResourceId(resources, "bottom_menu_query", "string")) + "["
                + TradeConfig.stockCode + "]";
        return title;
    }

    @Override
    protected final int getRowCount() {
        return MarketConfig.getResourceId(resources, "inquiry_text", "string");
    }

    /**
     * Opens InquiryActivity, reusing an existing instance by moving it to the front.
     */
    @Override
    protected final void onRowsChanged() {
        Intent intent = new Intent();
        intent.setClass(this, InquiryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Passes the whole model and the selected row index to a detail screen. Types 1–3 open the
     * multi-order detail; all other types open OrderDetailActivity and also pass listType, so it
     * knows which model class and layout it has.
     */
    @Override
    protected final void onEnterPressed() {
        Intent intent = null;
        switch (listType) {
        case 1:
        case 2:
        case 3:
            intent = new Intent();
            intent.setClass(this, OrderMultiDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("model", getModel());
            bundle.putInt("index", getSelectedRow());
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            break;
        default:
            intent = new Intent();
            intent.setClass(this, OrderDetailActivity.class);
            Bundle bundle2 = new Bundle();
            bundle2.putSerializable("model", getModel());
            bundle2.putInt("index", getSelectedRow());
            bundle2.putInt("type", listType);
            intent.putExtras(bundle2);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            break;
        }

    }

    /**
     * Goes back to the first page before reloading.
     */
    @Override
    public final void refresh2() {
        pageIndex = 1;
        reloadOrders();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both date rows start at seven days ago through today, each with its own Calendar
        // objects, so changing one row does not change the other.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -7);
        this.fromDate = c;
        this.toDate = Calendar.getInstance();

        Calendar c2 = Calendar.getInstance();
        c2.add(Calendar.DATE, -7);
        this.historyFromDate = c2;
        this.historyToDate = Calendar.getInstance();

        mainMenuContainer = (LinearLayout) findViewById(MarketConfig.getResourceId(resources, "switchmenu", "id"));
        // The main toolbar has three tabs: today's orders, today's trades and history.
        // OrderListTabMenuListener handles clicks on it.
        mainToolBar = new ToolBar(this, 2, null);

        mainToolBar.setBackgroundColor(Color.parseColor("#303030"));
        mainToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "trade_today_order", "string"), 0, 0));
        mainToolBar
                .addItem(new MenuItemData(MarketConfig.getResourceId(resources, "trade_today_tradeorder", "string"), 0, 0));
        mainToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "cis_trade_history_order_msg", "string"), 0, 0));
        mainMenuContainer.addView(mainToolBar);

        mainMenuListener = new OrderListTabMenuListener(this);
        mainToolBar.setListener(mainMenuListener);

        subMenuContainer = (LinearLayout) findViewById(MarketConfig.getResourceId(resources, "switchmenu2", "id"));

        // Today's sub-toolbar offers all, finished and unfinished orders, which match list types
        // 1, 2 and 3 in createModel.
        ordersToolBar = new ToolBar(this, 2, null);
        ordersToolBar.setBackgroundColor(Color.parseColor("#303030"));
        ordersToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "trade_all_orders", "string"), 0, 0));
        ordersToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "trade_finished_orders", "string"), 0, 0));
        ordersToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "trade_unfinished_orders", "string"), 0, 0));

        subMenuListener = new OrderListStatusMenuListener(this);
        ordersToolBar.setListener(subMenuListener);
        subMenuContainer.addView(ordersToolBar);

        // The history sub-toolbar has four entries and starts hidden. The subMenuListener field is
        // set again here, so it ends up holding the history listener; the orders toolbar keeps the
        // listener set on it above.
        historyToolBar = new ToolBar(this, 2, null);
        historyToolBar.setBackgroundColor(Color.parseColor("#303030"));
        historyToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "trade_history_order", "string"), 0, 0));
        historyToolBar
                .addItem(new MenuItemData(MarketConfig.getResourceId(resources, "trade_history_tradeorder", "string"), 0, 0));
        historyToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "trade_currency_access", "string"), 0, 0));
        historyToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "trade_stock_access", "string"), 0, 0));

        subMenuListener = new OrderListHistoryMenuListener(this);
        historyToolBar.setListener(subMenuListener);
        subMenuContainer.addView(historyToolBar);
        historyToolBar.setVisibility(View.GONE);

        // initialize query container
        // today
        queryContainer = (LinearLayout) findViewById(MarketConfig.getResourceId(resources, "switchmenu3", "id"));
        queryContainer.setBackgroundColor(Color.parseColor("#303030"));
        queryRow = new LinearLayout(this);
        queryRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        fromDateView = new TextView(this);
        String sourcesText = "<font color=\"#FFFFFF\">"
                + resources.getString(MarketConfig.getResourceId(resources, "cis_trade_from_date", "string"))
                + "</font>&nbsp;&nbsp;<font color=\"yellow\">" + QuoteService.format(this.fromDate, "yyyy-MM-dd")
                + "</font>";
        fromDateView.setText(Html.fromHtml(sourcesText));
        fromDateView.setOnClickListener(new OrderListBeginDateClickListener(this));

        toDateView = new TextView(this);
        String sourcesText2 = "<font color=\"#FFFFFF\">"
                + resources.getString(MarketConfig.getResourceId(resources, "cis_trade_to_date", "string"))
                + "</font>&nbsp;&nbsp;<font color=\"yellow\">" + QuoteService.format(this.toDate, "yyyy-MM-dd")
                + "</font>";
        toDateView.setText(Html.fromHtml(sourcesText2));
        toDateView.setOnClickListener(new OrderListEndDateClickListener(this));

        queryButton = new TextView(this);
        queryButton.setPadding(5, 0, 5, 2);
        queryButton.setBackgroundResource(MarketConfig.getResourceId(resources, "trade_orderlist_btn_bg", "drawable"));
        queryButton.setText("  " + resources.getString(MarketConfig.getResourceId(resources, "bottom_menu_query", "string"))+ "  ");
        queryButton.setOnClickListener(new OrderListQueryClickListener(this));

        // Three-space text views act as spacers between the date labels and the query button.
        TextView tv1 = new TextView(this);
        tv1.setText("   ");
        TextView tv2 = new TextView(this);
        tv2.setText("   ");

        queryRow.addView(fromDateView);
        queryRow.addView(tv1);
        queryRow.addView(toDateView);
        queryRow.addView(tv2);
        queryRow.addView(queryButton);
        queryContainer.setGravity(Gravity.CENTER);
        queryContainer.addView(queryRow);

        // history
        historyQueryRow = new LinearLayout(this);
        historyQueryRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // The history row reads historyFromDate/historyToDate and has its own click listeners, so
        // its dates change apart from the first row.
        historyFromDateView = new TextView(this);
        String sourcesText3 = "<font color=\"#FFFFFF\">"
                + resources.getString(MarketConfig.getResourceId(resources, "cis_trade_from_date", "string"))
                + "</font>&nbsp;&nbsp;<font color=\"yellow\">"
                + QuoteService.format(this.historyFromDate, "yyyy-MM-dd") + "</font>";
        historyFromDateView.setText(Html.fromHtml(sourcesText3));
        historyFromDateView.setOnClickListener(new OrderListThirdDateClickListener(this));

        historyToDateView = new TextView(this);
        String sourcesText4 = "<font color=\"#FFFFFF\">"
                + resources.getString(MarketConfig.getResourceId(resources, "cis_trade_to_date", "string"))
                + "</font>&nbsp;&nbsp;<font color=\"yellow\">"
                + QuoteService.format(this.historyToDate, "yyyy-MM-dd") + "</font>";
        historyToDateView.setText(Html.fromHtml(sourcesText4));
        historyToDateView.setOnClickListener(new OrderListFourthDateClickListener(this));

        historyQueryButton = new TextView(this);
        historyQueryButton.setPadding(5, 0, 5, 2);
        historyQueryButton.setBackgroundResource(MarketConfig.getResourceId(resources, "trade_orderlist_btn_bg", "drawable"));
        historyQueryButton.setText("  " + resources.getString(MarketConfig.getResourceId(resources, "bottom_menu_query", "string")) + "  ");
        historyQueryButton.setOnClickListener(new OrderListReloadClickListener(this));

        TextView tv3 = new TextView(this);
        tv3.setText("   ");
        TextView tv4 = new TextView(this);
        tv4.setText("   ");

        historyQueryRow.addView(historyFromDateView);
        historyQueryRow.addView(tv3);
        historyQueryRow.addView(historyToDateView);
        historyQueryRow.addView(tv4);
        historyQueryRow.addView(historyQueryButton);
        queryContainer.setGravity(Gravity.CENTER);
        queryContainer.addView(historyQueryRow);

        queryContainer.setVisibility(View.GONE);
    }

    /**
     * listType is set from the intent before super.onResume runs, so the base class already sees
     * the new type. Bundle.getInt returns 0 when "type" is missing.
     */
    @Override
    public void onResume() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            listType = bundle.getInt("type");

            switch (listType) {
            // Only list type 1 resets the visible toolbars and selected tabs; other types keep the
            // current view state.
            case 1:
                subMenuContainer.setVisibility(View.VISIBLE);
                ordersToolBar.setVisibility(View.VISIBLE);
                historyToolBar.setVisibility(View.GONE);
                queryContainer.setVisibility(View.GONE);
                mainToolBar.setSelectedItem(MarketConfig.getResourceId(resources, "trade_today_order", "string"));
                ordersToolBar.setSelectedItem(MarketConfig.getResourceId(resources, "trade_all_orders", "string"));
                break;
            }

        }
        super.onResume();
    }
}
