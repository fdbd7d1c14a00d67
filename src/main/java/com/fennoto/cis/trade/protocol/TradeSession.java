/*
 * Wraps an asynchronous trading socket in blocking calls and caches the account data the server
 * returns. Each query encodes a Domain with the shared PacketBuilder and sessionKey, sets
 * requestCode, clears responseReceived, sends, and then polls in waitForResponse. It stops when
 * onReceive, running on the connection's thread, sets responseReceived or errorCode. onReceive
 * passes tables to applyTable and records to handlePush; these fill the cached models and, when
 * requestCode is 0, tell the current TradeBaseActivity about the push. login must run first,
 * because it opens the connection, creates the PacketBuilder and derives sessionKey for all later
 * requests.
 */
package com.fennoto.cis.trade.protocol;

import android.app.Activity;
import android.util.Log;

import com.fennoto.cis.trade.TradeBaseActivity;
import com.fennoto.cis.trade.model.Account;
import com.fennoto.cis.trade.model.AccountBalanceResponse;
import com.fennoto.cis.trade.model.CashAccessItem;
import com.fennoto.cis.trade.model.CashListResponse;
import com.fennoto.cis.trade.model.ConditionOrder;
import com.fennoto.cis.trade.model.HistoryListResponse;
import com.fennoto.cis.trade.model.HoldingStock;
import com.fennoto.cis.trade.model.LoginResult;
import com.fennoto.cis.trade.model.OrderDetailEntry;
import com.fennoto.cis.trade.model.OrderDetailList;
import com.fennoto.cis.trade.model.OrderEntry;
import com.fennoto.cis.trade.model.OrderGroup;
import com.fennoto.cis.trade.model.StockAccessItem;
import com.fennoto.cis.trade.model.StockRecord;
import com.fennoto.cis.trade.model.TradeResult;
import com.fennoto.cis.trade.service.TradeApi;
import com.fennoto.cis.trade.service.TradeConfig;
import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.data.CodeList2;
import com.fennoto.common.market.data.DetailQuote;
import com.fennoto.common.market.data.QuoteItem;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.common.market.util.NetworkException;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public final class TradeSession extends TradeApi {
    /**
     * COCode and TICode are set from a "CB" record that carries a CO value. For later funds
     * records they decide whether creditLimit and marketValue are formatted to two decimals ("0")
     * or shown as "N/A". Being static, they are shared by every session instance.
     */
    public static String COCode = null;
    public static String TICode = null;
    /**
     * Set from the TS field of an "A" record, and left unchanged when that field is empty.
     */
    public static String tradeStatus = null;//交易时段信息

    /**
     * Assigned only after a successful open in login, and closed and nulled by connect. Every
     * request goes through it, so queries made before login reach a null connection.
     */
    public TradeConnection connection;
    /**
     * Created lazily by getPacketBuilder. Several methods read this field directly without calling
     * it, so login or buildRequest must have created it first.
     */
    private static PacketBuilder packetBuilder;

    /**
     * 通用查询请求
     */
    private Domain baseRequest;
    /**
     * The 24 bytes taken at offset 32 of the decrypted handshake reply in login. Every later
     * packet is built with it, and onReceive decrypts 31303 packets with it. It is null until
     * login completes the handshake.
     */
    public byte[] sessionKey = null;
    /**
     * 请求码
     */
    private int requestCode;
    /**
     * tableResponse and domainResponse are reused parse buffers. onReceive clears and refills them
     * for each packet, so their contents mean something only while that packet is being handled.
     */
    private Table tableResponse;
    private Domain domainResponse;
    /**
     * Pattern used by todayDate for the FD and TD fields of requests.
     */
    private String dateFormat = "yyyyMMdd";
    /**
     * These flags cache list queries. getTradeSession skips its request while cashListReady is
     * true, and getSettlementRecord does the same while stockListReady is true. login clears them
     * all on a relogin.
     */
    private Boolean fundsReady = false;
    private Boolean holdingsReady = false;//标记持仓数据是否已查询
    private Boolean orderReady = false;
    private Boolean stockListReady = false;
    private Boolean cashListReady = false;
    /**
     * Links a waiting caller to onReceive. Callers set it false before sending, waitForResponse
     * polls it, and onReceive or handlePush set it true when a reply or error for the pending
     * request arrives. connect and login set it true, which releases any thread still waiting.
     */
    private Boolean responseReceived = false;
    /**
     * Counts passes of waitForResponse, each of which sleeps 1 ms, so 10 * 1000 gives a wait of at
     * least about ten seconds.
     */
    private int waitTimeout = 10 * 1000;
    /**
     * Set by the 31002 login reply: true when its status word is 0. login then reports status "0"
     * instead of "1".
     */
    private Boolean changeSuccess = false;
    /**
     * Holds the raw 31301 handshake packet that onReceive saves for login to decrypt.
     */
    private byte[] pushData;
    /**
     * statusText, statusDetail and sequenceNo are filled from the 31002 login reply and copied
     * into the LoginResult.
     */
    private String statusText = "";
    private String statusDetail = "";
    private int sequenceNo = 0;
    /**
     * Set by onReceive from 31001 or 31003 packets. Each waiting method reads it after the wait,
     * maps it with PacketBuilder.mapErrorCode where needed, and clears it in its finally block so
     * it does not carry over to the next request.
     */
    public String errorCode = null;
    /**
     * Fetched again from HistoryDownloader.getInstance(0) before each quote request. Its
     * pendingRequest is polled for the answer, which counts as arrived once its state is nonzero.
     */
    private HistoryDownloader marketClient;//行情客户端
    /**
     * Fee parameters copied field by field from a "T" record that has no UDPI.
     * computeAmountWithRounding reads CR and MC from it. connect resets it to empty.
     */
    private Domain quoteParams;
    /**
     * One cached model per query. applyTable or handlePush fills each one while its request is
     * outstanding or when a push arrives. connect replaces them all with empty objects.
     */
    private Account fundsInfo;
    private StockRecord holdings;
    private OrderGroup orderList;
    private AccountBalanceResponse cashList;
    private CashListResponse stockAccessList;
    private OrderDetailList lendingInfo;
    private OrderGroup todayOrderList;
    private HistoryListResponse historyInfo;
    private String tradeDate = "";//交易日期
    /**
     * Set from the id of a "CB" record that carries CO. It is sent as CC in the currency request
     * and copied to TradeConfig.orderType at login, which buildOrderRequest then sends as AID.
     */
    private String accountNo = "";//帐号


    /**
     * Creates empty cached models and the baseRequest template. The template is an "RRI" domain
     * with TY 0 and FD, TD, OR, SN and CC null, reused unchanged for the funds, holdings, cash and
     * stock-movement queries.
     */
    public TradeSession(int tradeSessionMode) {
        super(tradeSessionMode);
        quoteParams = new Domain();
        fundsInfo = new Account();
        holdings = new StockRecord();
        orderList = new OrderGroup();
        cashList = new AccountBalanceResponse();
        stockAccessList = new CashListResponse();
        lendingInfo = new OrderDetailList();
        todayOrderList = new OrderGroup();
        historyInfo = new HistoryListResponse();

        baseRequest = new Domain("RRI", null);
        baseRequest.put("TY", 0);
        baseRequest.put("FD", null);
        baseRequest.put("TD", null);
        baseRequest.put("OR", null);
        baseRequest.put("SN", null);
        baseRequest.put("CC", null);
        tableResponse = new Table();
        domainResponse = new Domain();

    }

    /**
     * 将原始记录转换成委托记录对象
     *
     * @param domain
     * @return
     */
    private static OrderEntry parseOrderRecord(Domain domain) {
        // Maps an "LOI" record to an OrderEntry, normalising the stock code per the exchange in EC
        // so it matches codes built elsewhere. The HKG, CNY, SGT and USA branches call methods on
        // SC, so those records need an SC value.
        OrderEntry order = new OrderEntry();
        order.orderNo = domain.get("OID");  //委托编号
        order.accountId = domain.get("AID");  //帐户
        order.date = domain.get("DT");    //日期
        order.time = domain.get("TM");    //时间
        order.market = domain.get("EC");    //交易所
        // For HKG, a code containing "HK;H;" loses its first five characters (the prefix length),
        // and formatCode then pads it to five digits, so "HK;H;5" becomes "00005".
        if ("HKG" .equals(order.market)) {
            order.stockCode = domain.get("SC")
                    .indexOf("HK;H;") != -1 ? domain.get("SC")
                    .substring(5, domain.get("SC").length()) : domain.get("SC");//证券代码
            order.stockCode = formatCode(order.stockCode);
        } else if ("CNY" .equals(order.market)) {//沪市股票
            // For CNY, a code containing "CN;MAMK;" loses its first eight characters and is then
            // padded to six. Each padding step prepends "6" when the code is five long and "0"
            // otherwise: "1234" becomes "01234" and then "601234", and "12345" becomes "612345".
            order.stockCode = domain.get("SC").indexOf("CN;MAMK;") != -1 ? domain.get
                    ("SC").substring(8, domain.get("SC").length()) : domain
                    .get("SC");//证券代码
            int len = 6 - order.stockCode.length();
            for (int i = 0; i < len; i++) {
                if (order.stockCode.length() == 5) {
                    order.stockCode = "6" + order.stockCode;
                } else {
                    order.stockCode = "0" + order.stockCode;
                }

            }
        } else if ("SGT" .equals(order.market)) {//新加坡
            order.stockCode = domain.get("SC").indexOf("CN;MAMK;") != -1 ? domain.get
                    ("SC").substring(8, domain.get("SC").length()) : domain
                    .get("SC");//证券代码
            int len = 6 - order.stockCode.length();
            for (int i = 0; i < len; i++) {
                order.stockCode = "0" + order.stockCode;
            }

        } else if ("USA" .equals(order.market)) {//美股
            order.stockCode = domain.get("SC").indexOf("US;NYSE;") != -1 ? domain.get
                    ("SC").substring(8, domain.get("SC").length()) : domain
                    .get("SC");//证券代码
        } else {
            order.stockCode = domain.get("SC");//证券代码
        }
        // The remaining fields are copied as raw strings with no numeric parsing. getTradeRecord
        // and getHoldingRecord parse settledQuantity and filledQuantity themselves.
        order.orderType = domain.get("OT");    //委托类型
        order.side = domain.get("OS");    //买卖方向
        order.price = domain.get("OP");    //委托价格
        order.referenceNo = domain.get("HKE");
        order.filledQuantity = domain.get("FQ");
        order.averagePrice = domain.get("AV");

        order.settledQuantity = domain.get("OSQ");
        order.quantity = domain.get("OQ");    //委托数量
        order.status = domain.get("OSS");    //委托状态
        order.note = domain.get("HT");
        return order;
    }

    /**
     * 处理推送的表格数据（币种、资金存取、股票存取）
     *
     * @param table
     */
    private void applyTable(Table table) {
        // Handles table replies and pushes by table name. "NEWCURR" rows fill
        // TradeConfig.pendingList with one account per currency, "CM" rows fill cashList and "SM"
        // rows fill stockAccessList. It runs inside onReceive, under the same lock as copy.
        if (table == null) {
            throw new NullPointerException(new StringBuilder(String.valueOf(getClass().getName()))
                    .append("\texecute execTable param Table is null! ").toString());
        }
        System.out.println("11111" + table.toString());
        if ("NEWCURR".equals(table.getName())) {
            int columns = table.getColumnCount();
            int cells = table.getCellCount();
            // The row count is cells divided by columns, rounded up so a partial last row is still
            // read: 7 cells in 3 columns give 3 rows.
            int rows = cells % columns == 0 ? cells / columns : cells / columns + 1;
            for (int i = 0; i < rows; i++) {
                Domain row = table.getRow(i);
                Account currency = new Account();
                currency.currencyCode = row.get("CC");
                currency.exchangeRate = row.get("ER");
                // codes joins every currency code already in pendingList, so a currency is added
                // only once. The check is a substring test on that joined string.
                String codes = "";
                for (int j = 0; j < TradeConfig.pendingList.size(); j++) {
                    codes = new StringBuilder(String.valueOf(codes))
                            .append(((Account) TradeConfig.pendingList.get(j)).currencyCode).toString();
                }
                if (!codes.contains(currency.currencyCode)) {
                    // The HKD row only sets fundsInfo's currency code and rate. fundsInfo itself
                    // is appended to pendingList by getQuoteInfo after this request.
                    if (currency.currencyCode.equals("HKD")) {
                        fundsInfo.currencyCode = currency.currencyCode;
                        fundsInfo.exchangeRate = currency.exchangeRate;
                    } else {
                        String t1Buy = row.get("T1B");
                        row.get("CM");
                        String totalBuy = row.get("TB");
                        String totalSell = row.get("TS");
                        currency.cashOnHand = row.get("COH");
                        // availableBalance = T1B - TB + TS, with missing values counting as 0: T1B
                        // 5000, TB 1200 and TS 300 give 4100.0.
                        currency.availableBalance = String.valueOf(NumberUtils.parseDoubleOrDefault(t1Buy, 0.0)
                                - NumberUtils.parseDoubleOrDefault(totalBuy, 0.0)
                                + NumberUtils.parseDoubleOrDefault(totalSell, 0.0));
                        // Purchasing power in this currency is fundsInfo's purchasing power
                        // divided by the row's rate (default 1): 7800 at a rate of 7.8 gives
                        // 1000.0.
                        currency.purchasingPower = fundsInfo != null
                                ? new StringBuilder(String.valueOf(NumberUtils.parseDoubleOrDefault(fundsInfo.purchasingPower, 0.0)
                                / NumberUtils.parseDoubleOrDefault(currency.exchangeRate, 1.0))).toString() : "";
                        // Figures that are not supplied per currency are shown as "N/A".
                        currency.marginRequirement = "N/A";
                        currency.marketValue = "N/A";
                        currency.creditLimit = "N/A";
                        TradeConfig.pendingList.add(currency);
                    }
                }
            }
        } else if ("CM".equals(table.getName())) {//资金存取
            // During a 31413 request (getTradeSession), each CM table starts a fresh cashList.
            // Outside that request, rows are appended to the cached list.
            if (cashList == null || requestCode == 31413) {
                cashList = new AccountBalanceResponse();
            }
            int columns = table.getColumnCount();
            int cells = table.getCellCount();
            int rows = cells % columns == 0 ? cells / columns : cells / columns + 1;
            for (int i = 0; i < rows; i++) {
                Domain row = table.getRow(i);
                CashAccessItem item = new CashAccessItem();
                item.amount = row.get("AT");
                item.settleDate = row.get("DT");
                item.tradeDate = row.get("TD");
                item.valueDate = row.get("VD");
                cashList.items.add(item);
            }
            // requestCode 0 means no request is pending, so the table is a push. The current
            // screen is told to refresh if it is a TradeBaseActivity.
            if (requestCode == 0) {
                Activity currentActivity = BaseActivity.getCurrentActivity();
                if (currentActivity != null && currentActivity instanceof TradeBaseActivity) {
                    ((TradeBaseActivity) currentActivity).onStatus("push_cash_accesss");
                }
            }
        } else if ("SM".equals(table.getName())) {//股票存取
            // SM tables follow the same rule: a 31414 request (getSettlementRecord) restarts
            // stockAccessList.
            if (stockAccessList == null || requestCode == 31414) {
                stockAccessList = new CashListResponse();
            }
            int columns = table.getColumnCount();
            int cells = table.getCellCount();
            int rows = cells % columns == 0 ? cells / columns : cells / columns + 1;
            for (int i = 0; i < rows; i++) {
                // Stock codes get the same per-exchange prefix stripping and padding as
                // parseOrderRecord, with the exchange read from EC.
                Domain row = table.getRow(i);
                StockAccessItem item = new StockAccessItem();
                item.market = row.get("EC");
                if ("HKG".equals(item.market)) {
                    item.stockCode = row.get("SC").indexOf("HK;H;") != -1 ? row.get("SC")
                            .substring(5, row.get("SC").length()) : row.get("SC");
                    item.stockCode = formatCode(item.stockCode);
                } else if ("CNY".equals(item.market)) {
                    item.stockCode = row.get("SC").indexOf("CN;MAMK;") != -1 ? row.get("SC")
                            .substring(8, row.get("SC").length()) : row.get("SC");
                    int len = 6 - item.stockCode.length();
                    for (int j = 0; j < len; j++) {
                        if (item.stockCode.length() == 5) {
                            item.stockCode = "6" + item.stockCode;
                        } else {
                            item.stockCode = "0" + item.stockCode;
                        }
                    }
                } else if ("SGT".equals(item.market)) {
                    item.stockCode = row.get("SC").indexOf("CN;MAMK;") != -1 ? row.get("SC")
                            .substring(8, row.get("SC").length()) : row.get("SC");
                    int len = 6 - item.stockCode.length();
                    for (int j = 0; j < len; j++) {
                        item.stockCode = "0" + item.stockCode;
                    }
                } else if ("USA".equals(item.market)) {
                    item.stockCode = row.get("SC").indexOf("US;NYSE;") != -1 ? row.get("SC")
                            .substring(8, row.get("SC").length()) : row.get("SC");
                } else {
                    item.stockCode = row.get("SC");
                }
                // QT is the quantity moved. All dates are kept as strings.
                item.quantity = row.get("QT");
                item.settleDate = row.get("DT");
                item.tradeDate = row.get("TD");
                item.valueDate = row.get("VD");
                stockAccessList.items.add(item);
            }
            if (requestCode == 0) {
                Activity currentActivity = BaseActivity.getCurrentActivity();
                if (currentActivity != null && currentActivity instanceof TradeBaseActivity) {
                    ((TradeBaseActivity) currentActivity).onStatus("push_stock_accesss");
                }
            }
        }
    }

    /**
     * 将原始记录转换成历史委托对象
     *
     * @param domain
     * @return
     */
    private static ConditionOrder parseOrderEntry(Domain domain) {
        // Builds a ConditionOrder from a "THI" record. Unlike parseOrderRecord, it reads the
        // exchange from EXC and takes quantity from FQ rather than OQ.
        ConditionOrder order = new ConditionOrder();
        order.orderNo = domain.get("OID");
        order.accountId = domain.get("AID");
        order.date = domain.get("DT");
        order.time = domain.get("TM");
        order.market = domain.get("EXC");
        if ("HKG".equals(order.market)) {
            order.stockCode = domain.get("SC").indexOf("HK;H;") != -1 ? domain.get("SC")
                    .substring(5, domain.get("SC").length()) : domain.get("SC");
            order.stockCode = formatCode(order.stockCode);
        } else if ("CNY".equals(order.market)) {
            order.stockCode = domain.get("SC").indexOf("CN;MAMK;") != -1 ? domain.get("SC")
                    .substring(8, domain.get("SC").length()) : domain.get("SC");
            int len = 6 - order.stockCode.length();
            for (int i = 0; i < len; i++) {
                if (order.stockCode.length() == 5) {
                    order.stockCode = "6" + order.stockCode;
                } else {
                    order.stockCode = "0" + order.stockCode;
                }
            }
        } else if ("SGT".equals(order.market)) {
            order.stockCode = domain.get("SC").indexOf("CN;MAMK;") != -1 ? domain.get("SC")
                    .substring(8, domain.get("SC").length()) : domain.get("SC");
            int len = 6 - order.stockCode.length();
            for (int i = 0; i < len; i++) {
                order.stockCode = "0" + order.stockCode;
            }
        } else if ("USA".equals(order.market)) {
            order.stockCode = domain.get("SC").indexOf("US;NYSE;") != -1 ? domain.get("SC")
                    .substring(8, domain.get("SC").length()) : domain.get("SC");
        } else {
            order.stockCode = domain.get("SC");
        }
        order.side = domain.get("OS");
        order.quantity = domain.get("FQ");
        order.price = domain.get("OP");
        return order;
    }

    /**
     * 获取一批证券的名称
     *
     * @param codes 证券代码列表
     * @return 证券名称列表
     */
    private String[] queryStockNames(String[] codes) {
        // Asks the quote client for names of a batch of market codes and blocks for up to about 5
        // s, polling every 20 ms. Returns null for null or empty input. Otherwise it returns an
        // array the size of codes whose slots stay null when currentIndex is not 0 or no answer
        // arrives in time.
        String[] names;
        if (codes != null && codes.length != 0) {
            names = new String[codes.length];
            marketClient = HistoryDownloader.getInstance(0);
            if (MarketConfig.currentIndex == 0) {
                CodeList2 codeList = new CodeList2();
                codeList.codes = codes;
                codeList.count = codes.length;
                codeList.state = 0;
                // sendBatchRequest does not block. The answer appears as
                // marketClient.pendingRequest with a nonzero state, which is what the loop waits
                // for.
                marketClient.sendBatchRequest(codeList);
                int waited = 0;
                try {
                    while (waited < 5000L && marketClient.pendingRequest != null
                            && marketClient.pendingRequest.state == 0) {
                        Thread.sleep(20L);
                        waited += 20;
                    }
                } catch (InterruptedException err) {
                    err.printStackTrace();
                }
                // Names are copied by position, so they line up with codes only if the response
                // keeps the request order.
                if (marketClient.pendingRequest != null && marketClient.pendingRequest.state != 0) {
                    CodeList2 response = (CodeList2) marketClient.pendingRequest;
                    for (int i = 0; i < response.entries.size(); i++) {
                        names[i] = ((QuoteItem) response.entries.get(i)).name;
                    }
                }
            }
        } else {
            names = null;
        }
        return names;
    }

    /**
     * 将原始记录转换成明细对象
     *
     * @param domain
     * @return
     */
    private static OrderDetailEntry parseDealRecord(Domain domain) {
        // Builds an OrderDetailEntry from an "LDI" record for queryAccount. It uses the same code
        // normalisation as the other parsers, with the exchange taken from EXC.
        OrderDetailEntry detail = new OrderDetailEntry();
        detail.accountId = domain.get("AID");
        detail.tradeDate = domain.get("DT");
        detail.filledQuantity = domain.get("FQ");
        detail.channel = domain.get("HT");
        detail.orderNo = domain.get("OID");
        detail.price = domain.get("OP");
        detail.quantity = domain.get("OQ");
        detail.side = domain.get("OS");
        detail.status = domain.get("OSS");
        detail.settledQuantity = domain.get("OSQ");
        detail.market = domain.get("EXC");
        if ("HKG".equals(detail.market)) {
            detail.stockCode = domain.get("SC").indexOf("HK;H;") != -1 ? domain.get("SC")
                    .substring(5, domain.get("SC").length()) : domain.get("SC");
            detail.stockCode = formatCode(detail.stockCode);
        } else if ("CNY".equals(detail.market)) {
            detail.stockCode = domain.get("SC").indexOf("CN;MAMK;") != -1 ? domain.get("SC")
                    .substring(8, domain.get("SC").length()) : domain.get("SC");
            int len = 6 - detail.stockCode.length();
            for (int i = 0; i < len; i++) {
                if (detail.stockCode.length() == 5) {
                    detail.stockCode = "6" + detail.stockCode;
                } else {
                    detail.stockCode = "0" + detail.stockCode;
                }
            }
        } else if ("SGT".equals(detail.market)) {
            detail.stockCode = domain.get("SC").indexOf("CN;MAMK;") != -1 ? domain.get("SC")
                    .substring(8, domain.get("SC").length()) : domain.get("SC");
            int len = 6 - detail.stockCode.length();
            for (int i = 0; i < len; i++) {
                detail.stockCode = "0" + detail.stockCode;
            }
        } else if ("USA".equals(detail.market)) {
            detail.stockCode = domain.get("SC").indexOf("US;NYSE;") != -1 ? domain.get("SC")
                    .substring(8, domain.get("SC").length()) : domain.get("SC");
        } else {
            detail.stockCode = domain.get("SC");
        }
        detail.tradeTime = domain.get("TM");
        detail.remark = domain.get("QSP");
        return detail;
    }

    /**
     * Returns fees as fixed rates on volume: 0.00487% plus twice 0.002%, plus another 0.1% when
     * bsFlag is not "B". For volume 100000 this gives 4.87 + 2 + 2 = 8.87 for "B" and 108.87
     * otherwise. bsFlag must not be null.
     */
    @Override
    public final double computeAmount(double volume, String bsFlag) {
        double follyFee = 4.8700000000000005e-05 * volume;
        double writFee = 2e-05 * volume;
        //非买入（B）时另加 0.1%
        return !bsFlag.equals("B") ? follyFee + writFee + writFee + 0.001 * volume : follyFee + writFee + writFee;
    }

    /**
     * Estimates total fees for a trade amount that arrives as price; submitOrder passes quantity
     * times unit price. The flag named rounding drops stamp duty when true. Amounts of zero or
     * less cost nothing. Each rate is a percentage and is divided by 100, and missing or blank
     * values count as 0.
     */
    @Override
    public final double computeAmountWithRounding(double price, boolean
            rounding) {
        if (price <= 0.0) {
            return 0.0;
        }
        String CR = "0";//佣金比
        String MC = "0";//佣金最低费用
        String LR = "0";//征费
        String SR = "0";//印花税
        String TF = "0";//交收费
        // CR and MC come from quoteParams, the fee record pushed as a "T" domain. If quoteParams
        // were null, every rate would stay "0".
        if (quoteParams != null) {
            CR = quoteParams.get("CR");
            if (CR == null || "".equals(CR.trim())) CR = "0";
            MC = quoteParams.get("MC");
            if (MC == null || "".equals(MC.trim())) MC = "0";
            LR = quoteParams.get("LR");
            LR = "0.0027";
            if ("".equals(LR.trim())) LR = "0";
            SR = quoteParams.get("SR");
            SR = "0.1";
            if ("".equals(SR.trim())) SR = "0";
            TF = quoteParams.get("TF");
            TF = "0.005";
            if ("".equals(TF.trim())) TF = "0";

        }

        //佣金
        Double commission = (NumberUtils.parseDoubleOrDefault
                (CR, 0.0) * price) / 100;
        // Commission is CR percent of the amount, raised to MC when lower. CR 0.25 on 100000 gives
        // 250, which stays 250 with MC 100. On 20000 it would be 50, lifted to 100.
        Double commissionMin = NumberUtils.parseDoubleOrDefault
                (MC, 0.0);// 佣金最低费用
        if (commission < commissionMin) {
            commission = NumberUtils.parseDoubleOrDefault(MC, 0.0);
        }

        //征费
        Double LevyFee = (NumberUtils.parseDoubleOrDefault(LR, 0.0) *
                price) / 100;
        //交收费
        Double tradingFee = (NumberUtils.parseDoubleOrDefault(TF, 0.0)
                * price) / 100;
        //印花税
        Double stampDuty = rounding ? 0.0 : Math.ceil
                (NumberUtils.parseDoubleOrDefault(SR, 0.0) * price
                        / 100);
        //小计
        Double subTotalFee = LevyFee + stampDuty;

        //默认填写定值，最低2，最高100
        Double tradingFeeHKD = 0.002 * price / 100.0;

        // tradingFeeHKD is 0.002% of the amount, clamped to [2, 100]. An amount of 100000 gives
        // 2.0, and 10000000 gives 200, which is clamped to 100.
        if (tradingFeeHKD < 2.0) {
            tradingFeeHKD = 2.0;
        }
        if (tradingFeeHKD > 100.0) {
            tradingFeeHKD = 100.0;
        }
        //总费用
        Double totalFeeHKD = subTotalFee + commission + tradingFee +
                tradingFeeHKD;

        // Worked total for amount 100000 with CR 0.25, MC 100, LR 0.0027, SR 0.1, TF 0.005 and
        // rounding false: levy 2.7 + stamp duty ceil(100) = 100 + commission 250 + TF 5 + 2 =
        // 359.7.
        return totalFeeHKD;
    }

    /**
     * Builds the funds summary used for buying power. With istr 1 it first re-queries funds with
     * 31409, whose "CB" reply refills fundsInfo through handlePush; failures return fundsInfo with
     * status "-64", "-1" or a mapped code. It then reloads holdings, rebuilds
     * TradeConfig.pendingList from a currency request, and totals market value across currencies.
     */
    @Override
    public final Account getQuoteInfo(int istr) {

        if (istr == 1) {
            // fundsInfo is replaced before sending so a failure returns a fresh Account.
            // handlePush also replaces it when the funds record arrives.
            fundsInfo = new Account();
            PacketBuilder buid = packetBuilder;
            final byte[] data = buid.buildPacket(baseRequest, sessionKey,
                    31409);
            try {
                requestCode = 31409;
                responseReceived = false;
                connection.send(data);
                waitForResponse();
                // requestCode goes back to 0 right after the wait, so records that arrive later
                // are treated as pushes.
                requestCode = 0;
                if (!responseReceived) {
                    fundsInfo.status = "-64";
                    return fundsInfo;

                }
                if (errorCode != null) {
                    String orgicode = errorCode;
                    fundsInfo.status = PacketBuilder.mapErrorCode(orgicode);
                    errorCode = null;
                    return fundsInfo;
                }
                responseReceived = false;
            } catch (Exception err) {
                Log.e(getClass().getName(),
                        "execute login mehtod error info:" + err.getMessage
                                ());
                if (err instanceof SocketTimeoutException) {
                    fundsInfo.status = "-64";
                } else {
                    fundsInfo.status = "-1";
                }
                return fundsInfo;
            } finally {
                responseReceived = false;
                requestCode = 0;
                errorCode = null;
            }
        }

        String orderType = TradeConfig.orderType;

        // getOrderById(2) fetches holdings again and prices them. Its status decides below whether
        // the holdings are summed.
        holdings = getOrderById(2);
        Double MV = 0.0;
        // pendingList is emptied before the currency request, so it ends up holding only the
        // NEWCURR rows from this reply, followed by fundsInfo.
        TradeConfig.pendingList = new ArrayList<Account>();
        //request account currency list
        Domain md = new Domain("RRI", null);
        md.put("TY", 0);
        md.put("FD", null);
        md.put("TD", null);
        md.put("OR", null);
        md.put("SN", null);
        // CC carries accountNo, which is learned from a "CB" record with a CO value, so that
        // record must have arrived before this call.
        md.put("CC", accountNo);
        PacketBuilder buid = packetBuilder;
        byte[] data = buid.buildPacket(md, sessionKey, 31420);
        responseReceived = false;
        // requestCode 1 is nonzero, so arriving rows are not announced as pushes. It also matches
        // none of the codes the handlers compare for equality. The wait ends when a handler sets
        // responseReceived.
        requestCode = 1;
        connection.send(data);
        waitForResponse();
        requestCode = 0;
        responseReceived = false;
        // Holdings are summed only when they loaded with status "1". Each holding's marketValue is
        // converted with the rate of its currency from pendingList, defaulting to 1: 1000 at rate
        // 7.8 plus 500 at rate 1 gives 8300.0.
        if (holdings != null && "1" .equals(holdings.status)) {
            List fundsList = holdings.items;
            for (int i = 0; i < fundsList.size(); i++) {
                HoldingStock account = (HoldingStock) fundsList.get(i);
                double exchange = 1;
                for (int j = 0; j < TradeConfig.pendingList.size(); j++) {
                    Account m = (Account) TradeConfig.pendingList.get(j);
                    if (m.currencyCode.equals(account.currency)) {
                        exchange = (NumberUtils.parseDoubleOrDefault(m.exchangeRate, 1.0));
                    }
                }
                // A rate of exactly 1 and a currency with no match are treated alike: both add the
                // value unconverted.
                if (exchange != 1) {
                    // 转换币种
                    MV += (NumberUtils.parseDoubleOrDefault(account.marketValue, 0.0) * exchange);
                } else {
                    MV += NumberUtils.parseDoubleOrDefault(account.marketValue, 0.0);

                }
            }
        }
        fundsInfo.totalMarketValue = String.valueOf(MV);
        fundsInfo.status = "1";
        // fundsInfo is appended last, so pendingList holds one entry per reply currency followed
        // by this summary account.
        TradeConfig.pendingList.add(fundsInfo);
        return fundsInfo;

    }

    /**
     * Sends no request. It sums, over every cached holding matching stockCode, the quantity
     * available for the given exchange and returns it in rawValue. stockCode must not be null.
     * status is "1" even when nothing matches, in which case rawValue is "0".
     */
    @Override
    public final TradeResult queryHolding(String stockCode, String exch) {
        TradeResult re = new TradeResult();
        int sum = 0;
        if (holdings != null) {
            List stockList = holdings.items;
            int size = stockList.size();
            for (int i = 0; i < size; i++) {
                HoldingStock stock = (HoldingStock) stockList.get(i);
                if (stockCode.equals(stock.stockCode)) {
                    re.status = "1";
                    // HKG: quantity + t1Quantity + t2Quantity - onHoldQuantity, for example 1000 +
                    // 200 + 300 - 100 = 1400.
                    if ("HKG" .equals(exch)) {
                        sum += NumberUtils.parseIntOrDefault(stock.quantity, 0)
                                + NumberUtils.parseIntOrDefault(stock.t1Quantity, 0)
                                + NumberUtils.parseIntOrDefault(stock.t2Quantity, 0)
                                - NumberUtils.parseIntOrDefault(stock.onHoldQuantity, 0);

                    } else if ("CNY" .equals(exch) || "SGT" .equals(exch)) {
                        // CNY and SGT subtract t1Quantity, onHold and both frozen figures, and add
                        // dtQuantity: 1000 - 200 + 300 - 100 - 50 + 0 - 300 = 650. Holdings on
                        // other exchanges add nothing.
                        sum += NumberUtils.parseIntOrDefault(stock.quantity, 0)
                                - NumberUtils.parseIntOrDefault(stock.t1Quantity, 0)
                                + NumberUtils.parseIntOrDefault(stock.t2Quantity, 0)
                                - NumberUtils.parseIntOrDefault(stock.onHoldQuantity, 0)
                                - NumberUtils.parseIntOrDefault(stock.frozenQuantity, 0)
                                + NumberUtils.parseIntOrDefault(stock.dtQuantity, 0)
                                - NumberUtils.parseIntOrDefault(stock.t2FrozenQuantity, 0);
                    }
                }

            }
        }
        re.status = "1";
        re.rawValue = String.valueOf(sum);
        return re;

    }

    /**
     * Computes the largest quantity affordable at stockprice within fundsInfo's purchasing power
     * after fees, as a whole number of lots, and returns it in value. flag is passed on to
     * computeAmountWithRounding. Outside CNY and SGT, value is "0" when no positive lot size can
     * be read from the quote.
     */
    @Override
    public final TradeResult submitOrder(String stockCode, String
            stockprice, boolean flag, String exCode) {
        TradeResult re = new TradeResult();
        // queryQuote returns volume, high, amount and low; element 0 is used as the lot size.
        String[] values = queryQuote(stockCode, exCode);
        int auot = 0;
        if (values != null && values.length < 5)
        {auot = NumberUtils.parseIntOrDefault(values[0], 0);}
        // CNY and SGT always use lots of 100, whatever the quote says.
        if ("CNY" .equals(exCode) || "SGT" .equals(exCode)) {
            auot = 100;
        } else if (auot <= 0) {
            re.status = "1";
            re.value = "0";
            return re;
        }
        Double price = 0.0;
        Double amount = 0.0;
        String ampunt = fundsInfo.purchasingPower;
        double circulateLetRate = 1.0;
        //沪市、新加坡按 CNY 汇率换算购买力
        if ("CNY" .equals(exCode) || "SGT" .equals(exCode)) {
            for (Account m : (List<Account>) TradeConfig.pendingList) {
                if ("CNY" .equals(m.currencyCode)) {
                    circulateLetRate = NumberUtils.parseDoubleOrDefault(m.exchangeRate, 1.0); // 转换币制汇率
                    break;
                }
            }
            // For example, 10000 of purchasing power at a CNY rate of 1.1 becomes about 9090.9.
            ampunt = String.valueOf(NumberUtils.parseDoubleOrDefault(ampunt, 0.0) / circulateLetRate);
        }
        ampunt = (ampunt == null || "" .equals(ampunt
                .trim())) ? "0" : ampunt;
        Double totalMV = NumberUtils.parseDoubleOrDefault
                (ampunt, 0.0);
        // MVQ is the whole number of affordable lots, floor(floor(totalMV / price) / lot). For
        // example, 10000 at price 2.5 with a lot of 1000 gives 4000 shares, which is 4 lots and
        // quantity 4000.
        Double MVQ = Math.floor(Double.valueOf(Math.floor(totalMV / NumberUtils
                .parseDoubleOrDefault(stockprice, 0.0))) / (double) auot);
        double quantity = Math.floor(MVQ) * auot;//最大的手数
        Domain md = null;
        md = quoteParams;
        double price8 = quantity * NumberUtils.parseDoubleOrDefault
                (stockprice, 0.0);//当前委托额
        // price8 plus fees is the cash this quantity would need. The loops below adjust the lot
        // count until that total fits totalMV.
        amount = computeAmountWithRounding(price8, flag);//通过金额计算是否可以委托
        price = price8 + amount;
        // For large orders (fees over 10000 and more than 2000 lots), the search first steps down
        // 1000 lots at a time while the cost is over budget. It then climbs one lot at a time
        // until the cost reaches the budget, and finally backs off one lot if it climbed, landing
        // on the largest count below totalMV.
        if (amount > 10000 && MVQ > 2000) {

            while (price > totalMV && quantity > 0) {
                quantity = quantity - 1000 * auot;
                MVQ = MVQ - 1000;
                md = quoteParams;
                amount = computeAmountWithRounding((quantity * NumberUtils
                        .parseDoubleOrDefault(stockprice, 0.0)), flag);
                double price8a = quantity * NumberUtils.parseDoubleOrDefault
                        (stockprice, 0.0);
                price = amount + price8a;
            }
            boolean increased = false;
            while (price < totalMV && quantity > 0) {
                increased = true;

                quantity = quantity + auot;
                MVQ = MVQ + 1;
                md = quoteParams;
                amount = computeAmountWithRounding((quantity * NumberUtils
                        .parseDoubleOrDefault(stockprice, 0.0)), flag);
                double price8a = quantity * NumberUtils.parseDoubleOrDefault
                        (stockprice, 0.0);
                price = price8a + amount;
            }

            if (increased) {
                quantity = quantity - auot;
                MVQ = MVQ - 1;
            }


        } else {
            // Smaller orders step down one lot at a time until cost plus fees fits. For example,
            // 4000 shares costing 10000 plus fees against a budget of 10000 drop to 3000, costing
            // 7500 plus fees.
            while (price > totalMV && quantity > 0) {
                quantity = quantity - auot;
                MVQ = MVQ - 1;
                md = quoteParams;
                amount = computeAmountWithRounding((quantity * NumberUtils
                        .parseDoubleOrDefault(stockprice, 0.0)), flag);
                double price8a = quantity * NumberUtils.parseDoubleOrDefault
                        (stockprice, 0.0);
                price = amount + price8a;
            }
        }

        // Anything under one lot is reported as 0, including the negative counts the step-down
        // loops can reach.
        quantity = quantity < auot ? 0 : quantity;
        re.status = "1";
        re.value = String.valueOf(quantity);
        return re;
    }

    /**
     * Sends 31416 with stockCode in OR. handlePush collects the "LDI" records that arrive during
     * the wait into lendingInfo. Returns a deep copy with "1" on success, "-64" on no reply or
     * timeout, "-1" on other exceptions, or a mapped server code.
     */
    @Override
    public final OrderDetailList queryAccount(String stockCode) {
        // A fresh list is created before sending, so only records for this request are collected.
        lendingInfo = new OrderDetailList();
        lendingInfo.status = "1";
        Domain dmain = new Domain("RRI", null);
        dmain.put("TY", 0);
        dmain.put("FD", null);
        dmain.put("TD", null);
        dmain.put("OR", stockCode);
        dmain.put("SN", null);
        dmain.put("CC", null);
        byte[] buff = packetBuilder.buildPacket(dmain, sessionKey, 31416);
        try {
            //记录回执代码，解析结果时通过此标志判断本次请求处理的结果
            requestCode = 31416;
            //设置标志，当返回结果后，会将此标志置为true
            responseReceived = false;
            //发送
            connection.send(buff);
            //等待返回处理结果
            waitForResponse();
            requestCode = 0;
            //判断结果
            if (!responseReceived) {
                lendingInfo.status = "-64";
                return (OrderDetailList) copy(lendingInfo);
            }
            //查看错误码，如果不为空，说明请求处理失败
            if (errorCode != null) {
                String code = errorCode;
                lendingInfo.status = PacketBuilder.mapErrorCode(code);
                errorCode = null;
                return (OrderDetailList) copy(lendingInfo);
            }
            stockListReady = true;
        } catch (Exception err) {
            Log.e(getClass().getName(),
                    "execute login mehtod error info:" + err.getMessage());
            if (err instanceof SocketTimeoutException)
                lendingInfo.status = "-64";
            else
                lendingInfo.status = "-1";
            return (OrderDetailList) copy(lendingInfo);
        } finally {
            requestCode = 0;
            responseReceived = false;
            errorCode = null;
        }
        lendingInfo.status = "1";
        return (OrderDetailList) copy(lendingInfo);
    }

    /**
     * 为持仓证券补充名称与现价
     *
     * @param result 用于返回状态的对象
     * @return result
     */
    public final StockRecord refreshHoldingQuotes(StockRecord result) {
        // Fills stockName and currentPrice of the cached holdings in place from the quote service,
        // using two round trips: a batch request, then a code-list request built from the first
        // answer. result only carries the status: "-64" if either round trip times out, otherwise
        // it is returned as passed in.
        marketClient = HistoryDownloader.getInstance(0);
        List slist = holdings.items;
        String[] codes = new String[slist.size()];
        for (int i = 0; i < slist.size(); i++) {
            String st = ((HoldingStock) slist.get(i)).stockCode;
            String dirExc = ((HoldingStock) slist.get(i)).exchange;//证券交易所
            String codeMailVal;
            if ("HKG".endsWith(dirExc)) {
                // The text after the first "." is kept, or the whole code when there is no dot. It
                // is padded to five digits and prefixed "E". CNY becomes "B" plus six digits, SGT
                // "A" plus six zero-padded digits, and USA "N" plus the raw code.
                String HKGcode = st.substring(st.indexOf(".") + 1, st.length());
                int j = 5 - HKGcode.length();
                for (int k = 0; k < j; k++) {
                    HKGcode = "0" + HKGcode;
                }
                codeMailVal = "E" + HKGcode;
            } else if ("CNY".endsWith(dirExc)) {
                String CNYcode = st.substring(st.indexOf(".") + 1, st.length());
                int j = 6 - CNYcode.length();
                for (int k = 0; k < j; k++) {
                    if (CNYcode.length() == 5) {
                        CNYcode = "6" + CNYcode;
                    } else {
                        CNYcode = "0" + CNYcode;
                    }
                }
                codeMailVal = "B" + CNYcode;
            } else if ("SGT".endsWith(dirExc)) {
                String SGTcode = st.substring(st.indexOf(".") + 1, st.length());
                int j = 6 - SGTcode.length();
                for (int k = 0; k < j; k++) {
                    SGTcode = "0" + SGTcode;
                }
                codeMailVal = "A" + SGTcode;
            } else {
                codeMailVal = "USA".endsWith(dirExc) ? "N" + st : st;
            }
            codes[i] = codeMailVal;
        }
        // Quotes are requested only when MarketConfig.currentIndex is 0 and there is at least one
        // holding. Otherwise the holdings are left unchanged.
        if (MarketConfig.currentIndex == 0 && codes.length > 0) {
            CodeList2 codeList = new CodeList2();
            codeList.codes = codes;
            codeList.count = codes.length;
            codeList.state = 0;
            marketClient.sendBatchRequest(codeList);
            int waited = 0;
            try {
                while (waited < 5000 && marketClient.pendingRequest != null
                        && marketClient.pendingRequest.state == 0) {
                    Thread.sleep(20L);
                    waited += 20;
                }
            } catch (InterruptedException err) {
                err.printStackTrace();
            }
            if (marketClient.pendingRequest != null && marketClient.pendingRequest.state == 0) {
                result.status = "-64";
            } else {
                //先取名称，再以同一列表请求行情
                CodeList2 nameList = (CodeList2) marketClient.pendingRequest;
                // The answered list is reset to state 0 and sent again, so the second round trip
                // can be detected by the same state check.
                nameList.state = 0;
                marketClient.requestCodeList(nameList);
                int waitedQuote = 0;
                try {
                    while (waitedQuote < 5000 && marketClient.pendingRequest != null
                            && marketClient.pendingRequest.state == 0) {
                        Thread.sleep(20L);
                        waitedQuote += 20;
                    }
                } catch (InterruptedException err) {
                    err.printStackTrace();
                }
                if (marketClient.pendingRequest != null && marketClient.pendingRequest.state == 0) {
                    result.status = "-64";
                } else {
                    CodeList2 quoteList = (CodeList2) marketClient.pendingRequest;
                    // Quotes are applied to holdings by position, which relies on the answer
                    // keeping the order of the codes.
                    for (int i = 0; i < quoteList.entries.size(); i++) {
                        QuoteItem quote = (QuoteItem) quoteList.entries.get(i);
                        ((HoldingStock) slist.get(i)).stockName = quote.name;
                        ((HoldingStock) slist.get(i)).currentPrice = String.valueOf(quote.lastPrice);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Runs the full login sequence on a new connection: handshake and session-key exchange, the
     * login request, then funds, holdings and today's orders, each waited for in turn. Status "0"
     * (when changeSuccess was set) or "1" means success. "-5" means the socket could not be
     * opened, "-64" a timeout and "-1" another exception. A server error code is returned
     * unmapped.
     */
    @Override
    public final LoginResult login(String account, String password, String relogin) {
        responseReceived = true;
        // A non-empty relogin first tears the old session down with connect and clears the ready
        // flags, so later queries fetch again.
        if (relogin != null && !"".equals(relogin.trim())) {
            connect();
            fundsReady = false;
            holdingsReady = false;
            orderReady = false;
            stockListReady = false;
            cashListReady = false;
        }
        LoginResult result = new LoginResult();
        try {
            TradeConnection newConnection = new TradeConnection(tradeMode, this);
            // connection keeps its previous value if the new socket fails to open.
            if (!newConnection.open()) {
                result.status = "-5";
                return result;
            }
            connection = newConnection;
            getPacketBuilder();
            PacketBuilder buid = packetBuilder;
            // Handshake: send 31300 and wait. onReceive stores the 31301 reply in pushData and
            // sets responseReceived.
            byte[] handshake = buid.buildHandshake();
            requestCode = 31300;
            responseReceived = false;
            connection.send(handshake);
            waitForResponse();
            if (!responseReceived) {
                result.status = "-64";
                return result;
            }
            if (errorCode != null) {
                result.status = errorCode;
                errorCode = null;
                return result;
            }
            requestCode = 0;
            responseReceived = false;
            byte[] reply = pushData;
            // The reply is a 2-byte little-endian type followed by a block encrypted with
            // TradeCipher.handshakeKey. If the type is not 31301, no key exchange takes place.
            if (NumberUtils.readSignedIntLittleEndian(reply, 0, 2) == 31301) {
                //取出会话密钥并回送确认包
                byte[] encrypted = Domain.subBytes(reply, 2, reply.length - 2);
                byte[] plain = TradeCipher.decrypt(TradeCipher.handshakeKey, encrypted);
                // The session key is the 24 bytes at offset 32 of the decrypted block. The whole
                // block is then encrypted again with that key and sent back as 31302, without
                // waiting for an answer.
                sessionKey = Domain.subBytes(plain, 32, 24);
                byte[] confirm = TradeCipher.encrypt(sessionKey, plain);
                // Frame layout: 4-byte total length (payload plus this 6-byte header), then a
                // 2-byte type, then the payload. A 64-byte payload gives a length of 70.
                byte[] packet = new byte[confirm.length + 6];
                byte[] lengthBytes = NumberUtils.intToBytes(confirm.length + 6, 4);
                byte[] typeBytes = NumberUtils.intToBytes(31302, 2);
                NumberUtils.copyBytesTo(lengthBytes, packet, 0);
                NumberUtils.copyBytesTo(typeBytes, packet, 4);
                NumberUtils.copyBytesTo(confirm, packet, 6);
                responseReceived = false;
                connection.send(packet);
            }
            // The login packet is built with the new sessionKey. Its 31002 reply sets
            // changeSuccess, the status strings and sequenceNo in onReceive.
            byte[] loginPacket = PacketBuilder.buildLogin(account, password, sessionKey);
            requestCode = 31000;
            responseReceived = false;
            connection.send(loginPacket);
            waitForResponse();
            requestCode = 0;
            if (!responseReceived) {
                result.status = "-64";
                return result;
            }
            if (errorCode != null) {
                result.status = errorCode;
                errorCode = null;
                return result;
            }
            if (changeSuccess) {
                result.status = "0";
                TradeConfig.stockCode = account;
            } else {
                result.status = "1";
            }
            // Both status values were assigned from string literals just above, so these identity
            // comparisons match them.
            if (result.status == "0" || result.status == "1") {
                result.statusText = statusText;
                result.statusDetail = statusDetail;
                result.sequenceNo = sequenceNo;
                // A non-empty statusText whose fourth character is not '.' (or that is three
                // characters or shorter) gets MarketConfig.exchangeCode and a dot in front.
                // "123456" gets the prefix; a value with '.' in fourth place is kept.
                if (result.statusText.length() > 0 && (result.statusText.length() <= 3 || result.statusText.charAt(3) != '.')) {
                    result.statusText = new StringBuilder(String.valueOf(MarketConfig.exchangeCode)).append(".")
                            .append(result.statusText).toString();
                }
            }
            //资金
            responseReceived = false;
            // Funds query 31409. Its "CB" record sets responseReceived in handlePush only because
            // requestCode is 31409.
            byte[] fundsPacket = PacketBuilder.buildPacket(baseRequest, sessionKey, 31409);
            requestCode = 31409;
            responseReceived = false;
            connection.send(fundsPacket);
            waitForResponse();
            requestCode = 0;
            if (!responseReceived) {
                result.status = "-64";
                return result;
            }
            if (errorCode != null) {
                result.status = errorCode;
                errorCode = null;
                return result;
            }
            //持仓
            responseReceived = false;
            // Holdings query 31411. "SRI" records arriving during the wait refill holdings through
            // handlePush.
            byte[] holdingPacket = PacketBuilder.buildPacket(baseRequest, sessionKey, 31411);
            requestCode = 31411;
            responseReceived = false;
            connection.send(holdingPacket);
            waitForResponse();
            requestCode = 0;
            if (!responseReceived) {
                result.status = "-64";
                return result;
            }
            if (errorCode != null) {
                result.status = errorCode;
                errorCode = null;
                return result;
            }
            //当日委托
            responseReceived = false;
            Domain md = new Domain("RRI", null);
            md.put("TY", 0);
            md.put("FD", todayDate());
            md.put("TD", todayDate());
            md.put("OR", null);
            md.put("SN", null);
            md.put("CC", null);
            // Today's orders, with FD and TD set to today. requestCode 1 makes handlePush add the
            // "LOI" records to orderList rather than todayOrderList, and without a screen notice.
            byte[] orderPacket = PacketBuilder.buildPacket(md, sessionKey, 31415);
            responseReceived = false;
            requestCode = 1;
            connection.send(orderPacket);
            waitForResponse();
            requestCode = 0;
            if (!responseReceived) {
                result.status = "-64";
                return result;
            }
            if (errorCode != null) {
                result.status = errorCode;
                errorCode = null;
                return result;
            }
            responseReceived = false;
            // After success the account, password and accountNo are copied into TradeConfig
            // fields. TradeConfig.orderType, which holds accountNo, is what buildOrderRequest
            // later sends as AID.
            TradeConfig.stockCode = account;
            TradeConfig.orderPrice = password;
            TradeConfig.marketCode = password;
            TradeConfig.orderType = accountNo;
            TradeConfig.loginState = "0";
            MarketConfig.currentPage = 0;
        } catch (Exception err) {
            Log.e(getClass().getName(),
                    "execute login mehtod error info:" + err.getMessage());
            // A timeout maps to "-64" and a NetworkException to "-5", the same status as a failed
            // open.
            if (err instanceof SocketTimeoutException) {
                result.status = "-64";
                return result;
            }
            if (err instanceof NetworkException) {
                result.status = "-5";
                return result;
            }
            result.status = "-1";
            return result;
        } finally {
            // Whatever the outcome, the shared request state is cleared so the next caller starts
            // idle and pushes are recognised again.
            requestCode = 0;
            responseReceived = false;
            errorCode = null;
        }
        return result;
    }

    /**
     * Today's date in yyyyMMdd from the device clock, using a new SimpleDateFormat on each call.
     */
    private String todayDate() {
        SimpleDateFormat dateformat = new SimpleDateFormat(
                dateFormat);
        return dateformat.format(new Date());
    }

    /**
     * Applies one record from a 31200 packet according to its name, running inside onReceive under
     * the instance lock. A null record throws NullPointerException, and unknown names are ignored.
     */
    private void handlePush(Domain dom) {
        if (dom != null) {
            System.out.println("11111" + dom.toString());
        } else {
            throw new NullPointerException(new StringBuilder(String.valueOf(getClass
                    ().getName())).append
                    ("\texecute execDomain " +
                            "param domain is null! ").toString());
        }
        // A "CB" record carries either account identity (a non-empty CO) or funds figures. Either
        // way, OTA is copied into TradeConfig.sessionId.
        if ("CB".equals(dom.getName())) {
            String coCode = dom.get("CO");
            String tiCode = dom.get("TI");
            String otp = dom.get("OTA");
            TradeConfig.sessionId = otp;
            // Rebuilds TradeConfig.secondaryPassword and requestId from OTA. For each position i,
            // "Y" or any unlisted letter appends character i of "LESAO" to both, "S" appends only
            // to requestId, and "N" to neither. "YNS" gives "L" and "LS"; an empty OTA keeps the
            // previous values.
            if (otp.length() > 0) {
                TradeConfig.secondaryPassword = "";
                TradeConfig.requestId = "";
            }
            for (int i = 0; i < otp.length(); i++) {
                String ha = String.valueOf(otp.charAt(i));
                if ("Y".equalsIgnoreCase(ha)) {
                    TradeConfig.secondaryPassword = new StringBuilder(String.valueOf(TradeConfig.secondaryPassword)).append("LESAO".charAt(i)).toString();
                    TradeConfig.requestId = new StringBuilder(String.valueOf(TradeConfig.requestId)).append("LESAO".charAt(i)).toString();
                } else if ("N".equalsIgnoreCase(ha)) {
                    // N：不追加
                } else if ("S".equalsIgnoreCase(ha)) {
                    TradeConfig.requestId = new StringBuilder(String.valueOf(TradeConfig.requestId)).append("LESAO".charAt(i)).toString();
                } else {
                    TradeConfig.secondaryPassword = new StringBuilder(String.valueOf(TradeConfig.secondaryPassword)).append("LESAO".charAt(i)).toString();
                    TradeConfig.requestId = new StringBuilder(String.valueOf(TradeConfig.requestId)).append("LESAO".charAt(i)).toString();
                }

            }

            // A funds record (no CO) replaces fundsInfo with a fresh Account, so fields from an
            // earlier record do not survive.
            if (coCode == null || "".equals(coCode.trim())) {
                fundsInfo = new Account();//资金
                Account funds = fundsInfo;
                try {
                    if (funds instanceof Account) {
                        Account account = (Account) funds;
                        account.accountId = dom.get("null");
                        account.availableBalance = dom.get("AB");
                        account.purchasingPower = dom.get("PP");
                        account.marketValue = dom.get("MV");
                        account.creditLimit = dom.get("CL");
                        account.cashOnHand = dom.get("COH");
                        account.totalMarketValue = dom.get("null");
                        account.expectedBalance = dom.get("null");
                        account.availableFunds = dom.get("null");
                        account.marginRequirement = dom.get("ME");
                        String TI = dom.get("TI");
                        // TI falls back to TICode from the last identity record when this record
                        // lacks it.
                        if (TI == null || "".equals(TI.trim())) {
                            TI = TICode;
                        }

                        // COCode "0" shows the credit limit to two decimals; any other value, or
                        // none, shows "N/A". TI "0" does the same for market value.
                        if (COCode != null && "0" .equals(COCode)) {
                            account.creditLimit = NumberUtils.formatDecimal(
                                    NumberUtils.parseDoubleOrDefault(account.creditLimit, 0.0), 2);

                        } else {
                            account.creditLimit = "N/A";
                        }
                        if (TI != null && "0" .equals(TI)) {
                            account.marketValue = NumberUtils.formatDecimal(
                                    NumberUtils.parseDoubleOrDefault(account.marketValue, 0.0), 2);
                        } else {

                            account.marketValue = "N/A";
                        }
                        // accountId comes from the record id. Example for the formulas below: AB
                        // 1000, TB 200, TS 50, DT 10 and DTM 0 give availableFunds 860.0 and
                        // expectedBalance 1010.0.
                        account.accountId = dom.getId();
                        //可用金额 = 结余 - TB + TS + DT + DTM
                        account.availableFunds = String.valueOf(
                                NumberUtils.parseDoubleOrDefault(account.availableBalance, 0.0) -
                                        NumberUtils.parseDoubleOrDefault(dom.get("TB"), 0.0) +
                                        NumberUtils.parseDoubleOrDefault(dom.get("TS"), 0.0) +
                                        NumberUtils.parseDoubleOrDefault(dom.get("DT"), 0.0) +
                                        NumberUtils.parseDoubleOrDefault(dom.get("DTM"), 0.0));

                        //预计结余 = 结余 + DT + DTM
                        account.expectedBalance = String.valueOf(
                                NumberUtils.parseDoubleOrDefault(account.availableBalance, 0.0) +
                                        NumberUtils.parseDoubleOrDefault(dom.get("DT"), 0.0) +
                                        NumberUtils.parseDoubleOrDefault(dom.get("DTM"), 0.0));


                    }
                } catch (Exception err) {
                    Log.e(getClass().getName(),
                            "execute initVlaue method errorinfo :" +
                                    err.getMessage());
                }

                // Only a funds record that arrives during the 31409 wait completes that request.
                // The same record arriving as a push leaves responseReceived alone.
                if (requestCode == 31409) {
                    responseReceived = true;
                }
            } else {
                // An identity record sets accountNo and the static codes that later funds records
                // and the currency request depend on.
                accountNo = dom.getId();
                COCode = coCode;
                TICode = tiCode;
            }


            // With no request pending the record is a push, so the current trade screen is
            // notified.
            if (requestCode == 0) {
                Activity currentActivity = BaseActivity.getCurrentActivity();
                if (currentActivity != null && currentActivity instanceof TradeBaseActivity) {
                    ((TradeBaseActivity) currentActivity).onStatus("push_funds");
                }
            }


        } else if ("T".equals(dom.getName())) {

            String UDPI = dom.get("UDPI");
            // A "T" record without UDPI replaces quoteParams with all its fields, the fee rates
            // read by computeAmountWithRounding. Its DT goes to TradeConfig.lastError and a
            // non-empty UN to TradeConfig.password. A record with UDPI only sets
            // TradeConfig.sessionPort to 1.
            if (UDPI == null || "".equals(UDPI.trim())) {
                quoteParams = new Domain();
                String[] names = dom.getFieldNames();
                for (int i = 0; i < names.length; i++) {
                    quoteParams.put(names[i], dom.getFieldValues()[i]);
                }
                String UN = dom.get("UN");
                String DT = dom.get("DT");
                TradeConfig.lastError = DT;
                //将服务器返回密码更新到本地缓存
                if (UN != null && !"".equals(UN.trim()))
                    TradeConfig.password = UN;
            } else {
                TradeConfig.sessionPort = 1;
            }
        } else if ("A".equals(dom.getName())) {
            String TS = dom.get("TS");//交易时段信息
            if (TS != null && !"".equals(TS.trim())) {
                tradeStatus = TS;
            }

        } else if ("SRI".equals(dom.getName())) {
            //持仓证券
            if (holdings == null) {
                holdings = new StockRecord();
            }
            // For a holding update, the code is normalised per EX. Any cached holding with the
            // same exchange-prefixed key from buildStockCode is removed before the parsed one is
            // added, so each stock appears once.
            List stock = holdings.items;
            String mailcode = "";
            String exhample = dom.get("EX");
            if ("HKG" .equals(exhample)) {
                mailcode = dom.get("SC").indexOf("HK;H;") != -1 ? dom.get("SC")
                        .substring(5, dom.get("SC").length()) : dom.get("SC");
                int len = 5 - mailcode.length();
                for (int i = 0; i < len; i++) {
                    mailcode = "0" + mailcode;
                }

            } else if ("CNY" .equals(exhample)) {//沪市股票
                mailcode = dom.get("SC").indexOf("CN;MAMK;") != -1 ? dom.get("SC")
                        .substring(8, dom.get("SC").length()) : dom.get("SC");
                int len = 6 - mailcode.length();
                for (int i = 0; i < len; i++) {
                    if (mailcode.length() == 5) {
                        mailcode = "6" + mailcode;
                    } else {
                        mailcode = "0" + mailcode;
                    }

                }
            } else if ("SGT" .equals(exhample)) {//新加坡
                mailcode = dom.get("SC").indexOf("CN;MAMK;") != -1 ? dom.get("SC")
                        .substring(8, dom.get("SC").length()) : dom.get("SC");
                int len = 6 - mailcode.length();
                for (int i = 0; i < len; i++) {
                    mailcode = "0" + mailcode;
                }
            } else if ("USA" .equals(exhample)) {//美股
                mailcode = dom.get("SC").indexOf("US;NYSE;") != -1 ? dom.get
                        ("SC").substring(8, dom.get("SC").length()) : dom
                        .get("SC");//证券代码
            } else {
                mailcode = dom.get("SC");//证券代码
            }
            // For example, EX "HKG" with SC "HK;H;5" gives "00005" and the key "E00005".
            String exch = buildStockCode(exhample, mailcode);
            for (int i = 0; i < stock.size(); i++) {
                HoldingStock holding = (HoldingStock) stock.get(i);
                String stockcode = holding.stockCode;
                String exchBVC = holding.exchange;
                if ("HKG" .equals(exchBVC)) {
                    int len = 5 - stockcode.length();
                    for (int j = 0; j < len; j++) {
                        stockcode = "0" + stockcode;
                    }
                } else if ("CNY" .equals(exchBVC)) {
                    int len = 6 - stockcode.length();
                    for (int j = 0; j < len; j++) {
                        if (stockcode.length() == 5) {
                            stockcode = "6" + stockcode;
                        } else {
                            stockcode = "0" + stockcode;
                        }

                    }
                } else if ("SGT" .equals(exchBVC)) {
                    int len = 6 - stockcode.length();
                    for (int j = 0; j < len; j++) {
                        stockcode = "0" + stockcode;
                    }
                }
                // Cached codes are padded the same way before comparing, so a cached "5" matches
                // an incoming "00005".
                String exc = buildStockCode(exchBVC, stockcode);
                if (exch != null && exch.equals(exc)) {
                    stock.remove(i);
                }
            }
            // parseHolding returns null for an empty code or a zero total, so a pushed record with
            // no quantity only removes the cached holding.
            HoldingStock hstock = parseHolding(dom);
            if (hstock != null)
                stock.add(hstock);
            if (requestCode == 0) {
                Activity currentActivity = BaseActivity.getCurrentActivity();
                if (currentActivity != null && currentActivity instanceof TradeBaseActivity) {
                    ((TradeBaseActivity) currentActivity).onStatus("push_holding_stock");
                }
            }
        } else if ("CTR".equals(dom.getName())) {
            // A "CTR" record stores the trade date in tradeDate and TradeConfig.token, and ends
            // any pending wait whatever requestCode is.
            tradeDate = dom.get("TD");
            TradeConfig.token = tradeDate;
            System.out.print("111ENDEND");
            responseReceived = true;
        } else if ("LOI".equals(dom.getName())) {//委托
            System.out.print("111order222");
            // Outside a 31415 request, "LOI" records update orderList, replacing any entry with
            // the same OID. During queryPosition's 31415 request they are appended to
            // todayOrderList instead.
            if (requestCode != 31415) {
                if (orderList == null) {
                    orderList = new OrderGroup();
                }
                List list = orderList.items;
                for (int i = 0; i < list.size(); i++) {
                    OrderEntry oe = (OrderEntry) list.get(i);
                    if (oe.orderNo.equals(dom.get("OID"))) {
                        list.remove(i);
                    }
                }
                OrderEntry entry = parseOrderRecord(dom);
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                String time = format.format(new Date());
                String timeFalse = entry.date;
                Log.i("info", timeFalse + "-------------" + time + "-------------");
                Log.i("info", entry.stockName + "____" + entry.time);
                Log.e("", entry.status + "-------------" + entry.date + "==" + requestCode);
                //当日状态为 3 的推送委托，查询行情价
                if ("3".equals(entry.status) && time.equals(timeFalse) && requestCode == 0) {
                    ConditionOrder order = new ConditionOrder();
                    order.date = entry.date;//日期
                    order.accountId = entry.accountId;
                    order.time = entry.time;//time
                    order.quantity = entry.filledQuantity;
                    order.orderNo = entry.orderNo;  //委托号
                    order.side = entry.side;
                    order.stockCode = entry.stockCode;

                    order.price = entry.price;
                    order.market = entry.market;
                    String wcsc = entry.stockCode;
                    if ("HKG" .equals(order.market)) {
                        int len = 5 - wcsc.length();
                        for (int j = 0; j < len; j++) {
                            wcsc = "0" + wcsc;
                        }
                        order.stockCode = wcsc;
                        wcsc = "E" + wcsc;
                    } else if ("CNY" .equals(order.market)) {
                        int len = 6 - wcsc.length();
                        for (int j = 0; j < len; j++) {
                            if (wcsc.length() == 5) {
                                wcsc = "6" + wcsc;
                            } else {
                                wcsc = "0" + wcsc;
                            }

                        }

                        order.stockCode = wcsc;
                        wcsc = "B" + wcsc;
                    } else if ("USA" .equals(order.market)) {
                        order.stockCode = wcsc;
                        wcsc = "N" + wcsc;
                    } else if ("SGT" .equals(order.market)) {
                        order.stockCode = wcsc;
                        wcsc = "A" + wcsc;
                    }

                    DetailQuote requestgq = new DetailQuote();
                    requestgq.code = wcsc;
                    requestgq.requestType = 0;
                    requestgq.state = 0;
                    marketClient = HistoryDownloader.getInstance(0);
                    marketClient.requestDetailQuote(requestgq);
                    // The wait counter starts at 5 and grows by 5 with each 5 ms sleep, so the
                    // loop gives up after about 5 s.
                    int waited = 5;

                    try {
                        while (waited < 5 * 1000 &&
                                marketClient.pendingRequest != null
                                && marketClient.pendingRequest.state == 0) {
                            Thread.sleep(5L);
                            waited = waited + 5;

                        }
                    } catch (InterruptedException err) {
                        err.printStackTrace();
                    }

                    if (marketClient.pendingRequest != null
                            && marketClient.pendingRequest.state != 0) {
                        order.marketPrice = ((DetailQuote) marketClient.pendingRequest).high;
                    }
                }
                // Pushes go to the front so the newest order lists first. Rows of a reply keep
                // server order.
                if (requestCode == 0) {
                    list.add(0, entry);
                } else {
                    list.add(entry);
                }
                if (requestCode == 0) {
                    Activity currentActivity = BaseActivity.getCurrentActivity();
                    if (currentActivity != null && currentActivity instanceof TradeBaseActivity) {
                        ((TradeBaseActivity) currentActivity).onStatus("push_today_order");
                        Log.d("TAG", "receiveResponse_PUSH_TODAY_ORDER_KEY");
                    }
                }
            } else {
                if (todayOrderList == null) {
                    todayOrderList = new OrderGroup();
                }
                todayOrderList.items.add(parseOrderRecord(dom));
            }
        } else if ("THI".equals(dom.getName())) {//历史委托
            // A "THI" record replaces any history entry with the same OID by appending the newly
            // parsed one.
            if (historyInfo == null) {
                historyInfo = new HistoryListResponse();
            }
            List history = historyInfo.items;
            for (int i = 0; i < history.size(); i++) {
                ConditionOrder oe = (ConditionOrder) history.get(i);
                if (oe.orderNo.equals(dom.get("OID"))) {
                    history.remove(i);
                }
            }
            ConditionOrder order = parseOrderEntry(dom);
            history.add(order);
        } else if ("LDI".equals(dom.getName())) {
            // "LDI" rows are appended to lendingInfo, which queryAccount collects.
            if (lendingInfo == null)
                lendingInfo = new OrderDetailList();
            lendingInfo.items.add(parseDealRecord(dom));
        } else if ("QTO".equals(dom.getName()))
        {
            responseReceived = true;
            requestCode = 0;
        }
    }

    /**
     * 获取证券的直接行情
     *
     * @param stockCode
     * @param exch
     * @return
     */
    private String[] queryQuote(String stockCode, String exch) {
        // Fetches one detail quote, prefixing the code by market: "E" for HKG and unknown
        // exchanges, "B" for CNY, "A" for SGT, "N" for USA, so ("5", "SGT") asks for "A5". Waits
        // up to about 5 s, then returns volume, high, amount and low as strings, or null when the
        // client has no pending request.
        marketClient = HistoryDownloader.getInstance(0);
        //在此处同步发送出行情请求
        DetailQuote requestgq = new DetailQuote();
        String mailcode = "E";
        if ("HKG" .equals(exch)) {
            mailcode = "E";
        } else if ("CNY" .equals(exch)) {
            mailcode = "B";
        } else if ("SGT" .equals(exch)) {
            mailcode = "A";
        } else if ("USA" .equals(exch)) {
            mailcode = "N";
        }
        mailcode = mailcode + stockCode;
        requestgq.code = mailcode;
        requestgq.requestType = 0;
        requestgq.state = 0;
        marketClient.requestDetailQuote(requestgq);
        int waited = 5;
        try {
            while (waited < 5 * 1000 &&
                    marketClient.pendingRequest != null
                    && marketClient.pendingRequest.state == 0) {
                Thread.sleep(5L);
                waited = waited + 5;

            }
        } catch (InterruptedException err) {
            err.printStackTrace();
        }
        requestgq = (DetailQuote) marketClient.pendingRequest;
        if (requestgq != null) {
            return new String[]{String.valueOf(requestgq.volume), String.valueOf(requestgq.high), String
                    .valueOf(requestgq.amount), String.valueOf(requestgq.low)};
        }
        return null;
    }


    /**
     * 转换持仓证券对象  将原始记录转化成HoldingStock对象
     *
     * @param domain
     * @return
     */
    private static HoldingStock parseHolding(Domain domain) {
        // Converts an "SRI" record to a HoldingStock. Returns null when SC is empty or the three
        // quantity fields total zero or less. Missing or blank quantities become "0".
        HoldingStock holding = new HoldingStock();
        String num = domain.get("SC");  //证券代码
        if (num == null || "".equals(num.trim()))
            return null;
        holding.exchange = domain.get("EX"); //交易所
        if ("HKG" .equals(holding.exchange)) {
            holding.stockCode = domain.get("SC").indexOf("HK;H;") != -1 ? domain.get("SC")
                    .substring(5, domain.get("SC").length()) : domain.get("SC");
            holding.stockCode = formatCode(holding.stockCode);
        } else if ("CNY" .equals(holding.exchange)) {//沪市股票
            holding.stockCode = domain.get("SC").indexOf("CN;MAMK;") != -1 ? domain.get
                    ("SC").substring(8, domain.get("SC").length()) : domain
                    .get("SC");
            int len = 6 - holding.stockCode.length();
            for (int j = 0; j < len; j++) {
                if (holding.stockCode.length() == 5) {
                    holding.stockCode = "6" + holding.stockCode;
                } else {
                    holding.stockCode = "0" + holding.stockCode;
                }

            }
        } else if ("SGT" .equals(holding.exchange)) {//新加坡
            holding.stockCode = domain.get("SC").indexOf("CN;MAMK;") != -1 ? domain.get
                    ("SC").substring(8, domain.get("SC").length()) : domain
                    .get("SC");
            int len = 6 - holding.stockCode.length();
            for (int j = 0; j < len; j++) {

                holding.stockCode = "0" + holding.stockCode;

            }
        } else if ("USA" .equals(holding.exchange)
                || "USD" .equals(domain.get("CCY"))) {
            String mailcode = domain.get("SC");
            holding.stockCode = mailcode.lastIndexOf(";") != -1 ? mailcode.substring
                    (mailcode.lastIndexOf(";") + 1, mailcode.length())
                    : mailcode;
        } else
            holding.stockCode = domain.get("SC");
        holding.currency = domain.get("CCY");//币种
        holding.averagePrice = domain.get("AP");
        holding.onHoldQuantity = domain.get("QOH");
        // Non-HKD stocks take PC as their current price here. HKD prices are set later from live
        // quotes in getOrderById.
        if (!holding.currency.equals("HKD")) {
            holding.currentPrice = domain.get("PC");
        }
        holding.closePrice = domain.get("PC");
        holding.t2FrozenQuantity = (domain.get("QTY_T_2") == null || "".equals(domain.get("QTY_T_2").trim())) ?
                "0" : domain.get("QTY_T_2");
        holding.t1Quantity = (domain.get("QTY_T_1") == null || "".equals(domain.get("QTY_T_1").trim())) ?
                "0" : domain.get("QTY_T_1");
        holding.t2Quantity = (domain.get("QTY_T_2") == null || "".equals(domain.get("QTY_T_2").trim())) ?
                "0" : domain.get("QTY_T_2");
        holding.quantity = (domain.get("QTY") == null || "".equals(domain.get("QTY").trim()))
                ? "0" : domain.get("QTY");
        //总持仓 = QTY + QTY_T_1 + QTY_T_2
        int qty = NumberUtils.parseIntOrDefault(holding.quantity, 0) +
                NumberUtils.parseIntOrDefault(holding.t1Quantity, 0) +
                NumberUtils.parseIntOrDefault(holding.t2Quantity, 0);
        holding.frozenQuantity = domain.get("FZQTY");
        holding.dtQuantity = domain.get("DTQTY");
        // For example, QTY 1000, QTY_T_1 200 and QTY_T_2 300 give totalQuantity 1500. With QOH
        // 100, remainingQuantity is 1400, or 1100 for CNY and SGT after also subtracting QTY_T_2.
        if (qty > 0) {
            holding.totalQuantity = String.valueOf(qty);
            String sql = domain.get("QOH");
            if (sql == null || "".equals(sql.trim())) sql = "0";
            String PQ = String.valueOf(qty - NumberUtils.parseIntOrDefault(sql, 0));
            //剩余 = 总持仓 - QOH
            holding.remainingQuantity = PQ;
            if ("CNY" .equals(holding.exchange) || "SGT" .equals(holding.exchange)) {
                //剩余 = 总持仓 - QOH - QTY_T_2
                holding.remainingQuantity = String.valueOf(qty - NumberUtils.parseIntOrDefault(sql, 0) -
                        NumberUtils.parseIntOrDefault(holding.t2FrozenQuantity, 0));
            }
        } else {
            holding = null;
        }


        return holding;
    }


    /**
     * 组织证券代码
     *
     * @param exc      证券所在交易所
     * @param stockNum 原始代码
     * @return 组合成的代码
     */
    private static String buildStockCode(String exc, String stockNum) {
        // Builds the exchange-prefixed code used to match holdings. HKG/HK/HKD pad to five digits
        // with "E". SZB/SZ give "A" and SHB/SH/CNY give "B", both with six-digit padding. SGT
        // gives "A" with zero padding and USA gives "N". TWN and JPN keep the code unprefixed, and
        // anything else is upper-cased without a prefix. A null code returns null. ("CNY",
        // "12345") gives "B612345".
        if (stockNum == null)
            return null;
        String postNum = "";
        if ("HKG" .equals(exc) || "HK" .equals(exc) || "HKD" .equals
                (exc)) {
            int len = 5 - stockNum.length();
            for (int j = 0; j < len; j++) {
                stockNum = "0" + stockNum;
            }
            postNum = "E";
        } else if ("SZB" .equals(exc) || "SHB" .equals(exc) || "SZ" .equals
                (exc) || "SH" .equals(exc)
                || "CNY" .equals(exc)) {
            int len = 6 - stockNum.length();
            for (int j = 0; j < len; j++) {
                if (stockNum.length() == 5) {
                    stockNum = "6" + stockNum;
                } else {
                    stockNum = "0" + stockNum;
                }

            }
            postNum = "SZB" .equals(exc) || "SZ" .equals(exc) ? "A" : "B";
        } else if ("SGT" .equals(exc)) {//新加坡
            int len = 6 - stockNum.length();
            for (int j = 0; j < len; j++) {

                stockNum = "0" + stockNum;

            }
            postNum = "A";
        } else if ("USA" .equals(exc)) {
            postNum = "N";
        } else if ("TWN" .equals(exc) || "JPN" .equals(exc)) {
            // 保持原样
        } else {
            stockNum = stockNum.toUpperCase();
        }
        stockNum = postNum + stockNum;
        return stockNum;
    }

    /**
     * 复制结果；与 onReceive 同锁，推送不会在复制中途改动列表
     */
    private synchronized Object copy(Object o) {
        return QuoteService.deepCopy(o);
    }

    /**
     * 港股代码补足 5 位，与持仓、行情代码一致
     */
    private static String formatCode(String code) {
        // Codes of five or more characters are returned unchanged; "5" becomes "00005".
        while (code.length() < 5) {
            code = "0" + code;
        }
        return code;
    }

    /**
     * Blocks the caller, sleeping 1 ms per pass, until responseReceived turns true or waitTimeout
     * passes are used up. It does not say which happened, so callers test responseReceived
     * afterwards. An interrupt ends the wait early and is only logged.
     */
    private void waitForResponse() {
        int timeCount = 0;
        try {
            //当上次请求未返回结果，同时未超时的情况下等待
            while (!responseReceived && waitTimeout > timeCount) {
                Thread.sleep(1);
                timeCount++;
            }
        } catch (InterruptedException err) {
            Log.e(getClass().getName(),
                    "execute execWaiteData method errorinfo :" +
                            err.getMessage());
        }
    }

    /**
     * modify password
     */
    @Override
    public final String buildRequest(String oldPassword, String
            newPassword, int mode) {
        // Sends a "CP" password change (31009) for TradeConfig.stockCode. Mode 0 fills the
        // OLPW/NLPW pair and any other mode the OTPW/NTPW pair, leaving the other pair null.
        // Returns "1", "-64" on no reply, "-1" on other exceptions, or a mapped code. requestCode
        // is not set here, so it keeps its current value, normally 0.
        String result = "1";
        getPacketBuilder();
        final Domain domain = new Domain("CP", null);
        domain.put("AID", TradeConfig.stockCode);
        domain.put("LT", 1);
        if (mode == 0) {
            domain.put("OLPW", oldPassword);
            domain.put("NLPW", newPassword);
            domain.put("OTPW", null);
            domain.put("NTPW", null);
        } else {
            domain.put("OLPW", null);
            domain.put("NLPW", null);
            domain.put("OTPW", oldPassword);
            domain.put("NTPW", newPassword);
        }
        byte[] buff = packetBuilder.buildPacket(domain, sessionKey, 31009);
        //一次请求完成前将其标识设成false，当返回后再改成true
        try {
            responseReceived = false;
            connection.send(buff);
            waitForResponse();
            if (!responseReceived)
                return "-64";
            if (errorCode != null) {
                String code = errorCode;
                result = PacketBuilder.mapErrorCode(code);
                errorCode = null;
                return result;
            }
            responseReceived = false;
        } catch (Exception err) {
            Log.e(getClass().getName(),
                    "execute login mehtod error info:" + err.getMessage());
            if (err instanceof SocketTimeoutException)
                return "-64";
            else
                return "-1";
        } finally {
            responseReceived = false;
            requestCode = 0;
            errorCode = null;
        }
        return result;
    }

    /**
     * Sends an "OR" order request (31008). Values are placed by position, not by parameter name:
     * price goes to OID, quetity to OAT, exch to SC, belong to OP, ioc to OTP, gtc to IB, fok to
     * OQ and stockCode to EC. AID and TPW come from TradeConfig.orderType and accountName. Returns
     * "1", "-64", "-1" or a mapped code.
     */
    @Override
    public final String buildOrderRequest(String price, String quetity,
                                          String direction, String exch, String belong,
                                          String ioc, String fok, String gtc, String
                                                  stockCode) {
        String s = "0";
        try {
            Domain domain = new Domain("OR", "");
            domain.put("OAT", quetity); //订单属性
            domain.put("OID", price); //订单编号
            domain.put("AID", TradeConfig.orderType); //交易帐号
            domain.put("SC", exch); //证券代码
            domain.put("OS", direction);  //买卖方向
            domain.put("OP", belong); //订单价格
            domain.put("OTP", ioc);
            domain.put("TPW", TradeConfig.accountName);  //交易密码
            domain.put("IB", gtc);
            domain.put("OQ", fok); //委托数量
            domain.put("EC", stockCode);  //交易市场
            domain.put("IC", "ANDROID");
            //日志中不输出交易密码
            Log.i("下单：", "OID=" + price + " SC=" + exch + " OS=" + direction + " OQ=" + fok);
            byte[] buff = packetBuilder.buildPacket(domain, sessionKey, 31008);
            //一次请求完成前将其标识设成false，当返回后再改成true
            requestCode = 31008;
            responseReceived = false;
            //发送
            connection.send(buff);
            //等待返回结果
            waitForResponse();
            //判断返回结果
            if (!responseReceived) return "-64";
            //判断错误码，不为空说明请求处理失败
            if (errorCode != null) {
                String code = errorCode;
                errorCode = null;
                String result = PacketBuilder.mapErrorCode(code);
                return result;
            } else {
                s = "1";
                requestCode = 0;
                responseReceived = false;
            }
        } catch (Exception err) {
            err.printStackTrace();
            Log.e(getClass().getName(),
                    "exectue mehtod error info:" + err.getMessage());
            if (err instanceof SocketTimeoutException)
                return "-64";
            else
                return "-1";
        } finally {
            requestCode = 0;
            responseReceived = false;
            errorCode = null;
        }
        return s;

    }

    /**
     * Tears the session down: closes and drops the connection, marks TradeConfig disconnected,
     * returns requestCode to idle and replaces every cached model with an empty one. Setting
     * responseReceived true first releases any thread still in waitForResponse. The ready flags
     * are left as they are.
     */
    @Override
    public final void connect() {
        responseReceived = true;
        MarketConfig.currentPage = -1;
        TradeConfig.connected = false;
        if (connection != null) {
            connection.close();
            connection = null;
        }
        requestCode = 0;
        quoteParams = new Domain();
        fundsInfo = new Account();
        holdings = new StockRecord();
        orderList = new OrderGroup();
        cashList = new AccountBalanceResponse();
        stockAccessList = new CashListResponse();
        lendingInfo = new OrderDetailList();
        todayOrderList = new OrderGroup();
        historyInfo = new HistoryListResponse();
    }


    /**
     * Receives every packet. It is synchronized with copy, so cached lists are not copied
     * mid-update. The first two bytes are a little-endian type; the rest is decoded per type and
     * either completes the waiting request through responseReceived and errorCode, or updates the
     * caches. Packets shorter than two bytes are dropped.
     */
    public final synchronized void onReceive(byte[] buff) {
        int offset = 6;
        int index = 0;
        if (buff == null || buff.length < 2) {
            return;
        }

        int pid = NumberUtils.readSignedIntLittleEndian(buff, 0, 2);

        byte[] content = new byte[buff.length - 2];
        System.arraycopy(buff, 2, content, 0, buff.length - 2);
        // 31303 packets are encrypted with sessionKey. The real type sits in bytes 4 and 5 of the
        // decrypted data, and the body starts at offset 6. Every other type keeps offset 0.
        if (pid == 31303) {
            //解密后取出包类型
            content = TradeCipher.decrypt(sessionKey, content);
            pid = NumberUtils.readSignedIntLittleEndian(content, 4,
                    2);
        } else if (pid == 10012 || pid == 10013) {
            return;
        } else if (pid == 31301) {
            //握手应答，由登录流程处理
            pushData = buff;
            responseReceived = true;
            return;
        } else if (pid == 31003) {
            offset = 0;
        } else {
            offset = 0;
        }
        // Table types 31018, 31019, 31021 and 31022 start with a block whose 2-byte length is
        // skipped together with the block. A length of 10 at offset 6 moves the body start to 6 +
        // 10 + 2 = 18.
        if (pid != 31200
                && (pid == 31018 || pid == 31021
                || pid == 31022 || pid == 31019)
                && content != null && content.length > 2) {
            index = NumberUtils.readSignedIntLittleEndian(content,
                    offset, 2) + 2;
        }
        buff = Domain.subBytes(content, offset + index, content.length
                - offset - index);
        switch (pid) {
            case 31001:
                // 31001 carries a one-byte error code at offset 6, stored as read. login returns
                // it directly; other callers map it.
                errorCode = String.valueOf(NumberUtils.readSignedIntLittleEndian(content, 6, 1));
                responseReceived = true;
                break;
            case 31021: {
                tableResponse.clear();
                tableResponse.parse(buff);
                tableResponse.setType
                        (pid);
                // 31021 and 31018 tables also complete the pending request. 31019 and 31022 do
                // not, and only notify the screen when no request is pending.
                applyTable(tableResponse);
                responseReceived
                        = true;
                break;
            }
            case 31018: {

                tableResponse.clear();
                tableResponse.parse(buff);
                tableResponse.setType
                        (pid);
                applyTable(tableResponse);
                responseReceived
                        = true;
                break;
            }
            case 31019: {
                tableResponse.clear();
                tableResponse.parse(buff);
                tableResponse.setType
                        (pid);
                applyTable(tableResponse);
                if (requestCode == 0) {
                    Activity currentActivity = BaseActivity.getCurrentActivity();
                    if (currentActivity != null && currentActivity instanceof TradeBaseActivity) {
                        ((TradeBaseActivity) currentActivity).onStatus("push_cash_accesss");
                        Log.d("TAG", "receiveResponse_PUSH_CASH_ACCESS_KEY");
                    }
                }
                break;
            }
            case 31022: {
                tableResponse.clear();
                tableResponse.parse(buff);
                tableResponse.setType
                        (pid);
                applyTable(tableResponse);
                if (requestCode == 0) {
                    Activity currentActivity = BaseActivity.getCurrentActivity();
                    if (currentActivity != null && currentActivity instanceof TradeBaseActivity) {
                        ((TradeBaseActivity) currentActivity).onStatus("push_stock_accesss");
                        Log.d("TAG", "receiveResponse_PUSH_STOCK_ACCESS_KEY");
                    }
                }
                break;
            }
            case 31027: {

                //去除前11位
                byte[] tabledata = Domain.subBytes(buff, 11, buff.length - 11);

                Log.i("info", "多币种请求已经收到");
                tableResponse.clear();
                tableResponse.parse(tabledata);
                tableResponse.setType(pid);
                System.out.println("===============================");
                System.out.println("11111" + tableResponse.toString());
                System.out.println("===============================");
                Log.i("info", "多币种请求已经打包");
                applyTable(tableResponse);
                responseReceived = true;
                break;
            }

            case 31200: {
                domainResponse.clear();
                domainResponse.parse(buff);
                domainResponse.setType
                        (pid);
                System.out.println("11111" + domainResponse);
                // 31200 carries one named record. Whether it ends the wait depends on the record
                // name, as handled in handlePush.
                handlePush(domainResponse);
                break;
            }
            case 31404:
                responseReceived = true;
                break;
            case 31402:
                responseReceived = true;
                break;
            case 31003:
                // 31003 reads a 2-byte code at offset 6. Codes of 10000 or below are server
                // errors, mapped here. 31010, 31402, 31404, 31406 and 31408 are acknowledgements.
                // Both kinds end the wait; any other code is ignored.
                String codee = String.valueOf(NumberUtils.readSignedIntLittleEndian(content, 6, 2));
                Integer EC = NumberUtils.parseIntOrDefault(codee, 0);

                if (EC <= 10000) {
                    //解析错误码
                    errorCode = PacketBuilder.mapErrorCode(codee);
                    responseReceived = true;
                } else if (31010 == EC || 31402 == EC || 31404 == EC || 31406 == EC || 31408 == EC) {
                    responseReceived = true;
                }
                break;
            case 31010:

                responseReceived = true;
                break;

            case 31002: {
                // 31002 layout: 4-byte status at 6, 4-byte sequence number at 10, then two 20-byte
                // GBK strings at 14 and 34. A nonzero status leaves responseReceived false, so
                // login waits out its timeout and reports "-64" unless an error packet arrives.
                int codestatus = NumberUtils.readSignedIntLittleEndian(content, 6, 4);
                sequenceNo = NumberUtils.readSignedIntLittleEndian(content, 10, 4);
                statusText = NumberUtils.readCString(content, 14, 20, "gbk");
                statusDetail = NumberUtils.readCString(content, 34, 20, "gbk");
                if (codestatus == 0) {
                    changeSuccess = true;
                    responseReceived = true;
                } else {
                    changeSuccess = false;
                }
                break;
            }
            default:
                break;
        }
    }


    /**
     * 批量获取证券名称
     *
     * @param stocks 证券列表
     * @return 证券名称列表
     */
    public final String[] queryNamesBatched(String[] stocks) {
        //当证券数量不超过50只时，直接调用queryStockNames获取名称
        if (stocks == null || stocks.length == 0)
            return null;
        // Splits the codes into batches of at most 50 for queryStockNames and merges the names
        // back by index. 120 codes go as 50, 50 and 20, landing at re[0..49], re[50..99] and
        // re[100..119]. 50 or fewer go in a single call.
        String[] re = new String[stocks.length];
        if (stocks.length > 50) {
            //把所有需要获取名称的证券分成若干批次，不足50只的一起处理
            int batchCount = stocks.length / 50;
            if (stocks.length % 50 != 0)
                batchCount += 1;
            String[] list = null;
            for (int i = 0; i < batchCount; i++) {
                //设置每组证券个数
                if (i == batchCount - 1 && stocks.length % 50 != 0)
                    list = new String[stocks.length % 50];//最后一组不够50个
                else
                    list = new String[50];
                //将本批次需要查询的所有证券代码取出
                for (int j = 0; j < list.length; j++) {
                    list[j] = stocks[i * 50 + j];
                }
                //获取本批次证券名称
                String[] batchNames = queryStockNames(list);
                //将结果合并
                for (int j = 0; j < batchNames.length; j++) {
                    re[i * 50 + j] = batchNames[j];
                }
            }
        } else
            re = queryStockNames(stocks);

        return re;
    }

    /**
     * Fetches orders for FD startDate to TD oid with request 31415. Because requestCode is 31415,
     * handlePush collects the "LOI" records into a freshly emptied todayOrderList rather than
     * orderList. Returns a deep copy with status "1", "-64", "-1" or a mapped code.
     */
    @Override
    public final OrderGroup queryPosition(String startDate, String
            oid) {
        todayOrderList = new OrderGroup();
        getPacketBuilder();
        final Domain domain = new Domain("RRI", null);

        domain.put("TY", 0);
        domain.put("FD", startDate); //起始日期
        domain.put("TD", oid); //结束日期
        domain.put("OR", null);
        domain.put("SN", null);
        domain.put("CC", null);
        byte[] buff = packetBuilder.buildPacket(domain, sessionKey, 31415);
        try {
            requestCode = 31415;
            responseReceived = false;
            connection.send(buff);
            waitForResponse();
            if (!responseReceived) {
                todayOrderList.status = "-64";
                return (OrderGroup) copy(todayOrderList);
            }
            //查看错误码，如果不为空，说明请求处理失败
            if (errorCode != null) {
                String code = errorCode;
                todayOrderList.status = PacketBuilder.mapErrorCode(code);
                errorCode = null;
                return (OrderGroup) copy(todayOrderList);

            }
            requestCode = 0;
            responseReceived = false;
        } catch (Exception err) {
            Log.e(getClass().getName(),
                    "execute login mehtod error info:" + err.getMessage());
            if (err instanceof SocketTimeoutException)
                todayOrderList.status = "-64";
            else
                todayOrderList.status = "-1";
            return (OrderGroup) copy(todayOrderList);
        } finally {
            requestCode = 0;
            responseReceived = false;
            errorCode = null;
        }
        todayOrderList.status = "1";
        return (OrderGroup) copy(todayOrderList);
    }


    /**
     * Returns the cached holdings priced from live quotes. istr 1 returns the cache as it is with
     * status "1". istr 2 first fetches holdings again with 31411; any other value skips that fetch
     * but still requests quotes. Status is "-64" on a fetch or quote timeout, "-1" on other fetch
     * errors, or a mapped code.
     */
    @Override
    public final StockRecord getOrderById(int istr) {
        if (istr != 1) {
            if (istr == 2) {
                holdings = new StockRecord();
                PacketBuilder build = packetBuilder;
                byte[] buff = build.buildPacket(baseRequest, sessionKey, 31411);
                try {
                    responseReceived = false;
                    requestCode = 31411;
                    connection.send(buff);
                    waitForResponse();
                    if (!responseReceived) {
                        holdings.status = "-64";
                        return holdings;
                    }
                    //查看错误码，如果不为空，说明请求处理失败
                    if (errorCode != null) {
                        String code = errorCode;
                        holdings.status = PacketBuilder.mapErrorCode(code);
                        errorCode = null;
                        return holdings;
                    }
                    responseReceived = false;
                } catch (Exception err) {
                    Log.e(getClass().getName(),
                            "execute getStockInfo mehtod error info:" +
                                    err.getMessage());

                    if (err instanceof SocketTimeoutException) {
                        holdings.status = "-64";
                    } else {
                        holdings.status = "-1";
                    }
                    return holdings;
                } finally {
                    responseReceived = false;
                    requestCode = 0;
                    errorCode = null;
                }
                holdingsReady = true;//处理结果接收标识
            }
            List slist = holdings.items;
            HoldingStock s = new HoldingStock();
            // One market code is built per holding, in list order, with the same padding and
            // prefixes as refreshHoldingQuotes.
            String[] codes = new String[slist.size()];
            for (int i = 0; i < slist.size(); i++) {
                s = (HoldingStock) slist.get(i);
                String st = s.stockCode;
                String dirExc = s.exchange;//证券交易所
                if ("HKG".equals(dirExc)) {
                    int j = 5 - st.length();
                    for (int k = 0; k < j; k++) {
                        st = "0" + st;
                    }
                    codes[i] = "E" + st;
                } else if ("CNY".equals(dirExc)) {
                    int j = 6 - st.length();
                    for (int k = 0; k < j; k++) {
                        if (st.length() == 5) {
                            st = "6" + st;
                        } else {
                            st = "0" + st;
                        }

                    }
                    codes[i] = "B" + st;
                } else if ("SGT".equals(dirExc)) {
                    int j = 6 - st.length();
                    for (int k = 0; k < j; k++) {
                        st = "0" + st;
                    }
                    codes[i] = "A" + st;
                } else if ("USA".equals(s.exchange)) {
                    codes[i] = "N" + st;
                } else
                    codes[i] = st;
            }


            //对接行情
            marketClient = HistoryDownloader.getInstance(0);
            CodeList2 codeList = null;
            // Quotes are fetched only when MarketConfig.currentIndex is 0 and there is at least
            // one holding. Otherwise the holdings come back unpriced with status "1".
            if (MarketConfig.currentIndex == 0 && codes.length > 0) {
                codeList = new CodeList2();
                codeList.codes = codes;
                codeList.count = codes.length;
                codeList.state = 0;
                // The list is pre-filled with one QuoteItem per code, which requestCodeList then
                // completes.
                for (int i = 0; i < codes.length; i++) {
                    QuoteItem item = new QuoteItem();
                    item.code = codes[i];
                    codeList.entries.add(item);
                }
                marketClient.requestCodeList(codeList); //发送证券代码列表
                int waited = 5;
                try {
                    while (waited < 5 * 1000 &&
                            marketClient.pendingRequest != null
                            && marketClient.pendingRequest.state == 0) {
                        Thread.sleep(5L);
                        waited = waited + 5;
                    }
                } catch (InterruptedException err) {
                    err.printStackTrace();
                }
                if (marketClient.pendingRequest != null &&
                        marketClient.pendingRequest.state == 0) {
                    holdings.status = "-64";
                    return holdings;
                }
                Vector quoteList = ((CodeList2) marketClient.pendingRequest).entries;
                // Each quote is matched to a holding by exchange prefix plus the cached code. The
                // first match is updated and the inner loop stops.
                for (int i = 0; i < quoteList.size(); i++) {
                    QuoteItem quote = (QuoteItem) quoteList.get(i);
                    for (int j = 0; j < slist.size(); j++) {
                        s = (HoldingStock) slist.get(j);
                        String sc = s.stockCode;
                        String exc = s.exchange;
                        if ("HKG".equals(exc))//港股
                            sc = "E" + sc;
                        else if ("CNY".equals(exc))//沪市股票
                            sc = "B" + sc;
                        else if ("SGT".equals(exc))//新加坡
                            sc = "A" + sc;
                        else if ("USA".equals(exc))//美股
                            sc = "N" + sc;
                        if (!sc.equals(quote.code))
                            continue;
                        int qty1 = 0, qty2 = 0, qty3 = 0;
                        try {
                            qty1 = NumberUtils.parseIntOrDefault(s.quantity, 0);
                        } catch (Exception e) {

                        }
                        try {
                            qty2 = NumberUtils.parseIntOrDefault(s.t1Quantity, 0);
                        } catch (Exception e) {

                        }
                        try {
                            qty3 = NumberUtils.parseIntOrDefault(s.t2Quantity, 0);
                        } catch (Exception e) {

                        }
                        int qty = qty3 + (qty2 + qty1);
                        // The price falls back from the last price to the previous close, and to
                        // the holding's own closePrice when both are 0.
                        double price = quote.lastPrice;
                        if (price == 0) {
                            if (quote.prevClose == 0f)
                                price = NumberUtils.parseDoubleOrDefault(
                                        s.closePrice, 0.0);

                            else
                                price = quote.prevClose;
                        }
                        s.stockName = quote.name;
                        // HKD holdings are valued at the quote price. Others use the currentPrice
                        // that parseHolding took from PC. For example, 1500 shares at 12 give
                        // marketValue 18000.0.
                        if (s.currency.equals("HKD")) {
                            s.currentPrice = String.valueOf(price);
                            s.marketValue = String.valueOf(qty * price);
                        } else
                            s.marketValue = String.valueOf(qty * NumberUtils.parseDoubleOrDefault(s.currentPrice, 0.0));
                        // Profit is qty times (price minus averagePrice). The rate is (price -
                        // avg) / avg * 100 to two decimals, or "0" when avg is near zero. avg 10
                        // and price 12 give profit 3000.0 for 1500 shares and a rate of 20.
                        s.profitLoss = String.valueOf(qty * (price - NumberUtils.parseDoubleOrDefault(s.averagePrice, 0.0)));
                        //盈亏率=(市价-买入价)/买入价
                        Double jvalue = NumberUtils.parseDoubleOrDefault(s.averagePrice, 0.0);
                        if (jvalue > 0.00001)
                            s.profitLossRate = NumberUtils.formatDecimal(
                                    NumberUtils.parseDoubleOrDefault(
                                            String.valueOf((price - jvalue) / jvalue * 100), 0.0), 2);
                        else
                            s.profitLossRate = "0";
                        break;
                    }
                }
            }
            holdings.status = "1";
            return holdings;
        } else {
            holdings.status = "1";
        }
        return holdings;
    }

    /**
     * Sends a "CTR" domain (31423) covering today with requestCode 1. The outcome is recorded in a
     * freshly emptied orderList.status, and nothing is returned. The connection stays open.
     */
    @Override
    public final void disconnect() {
        orderList = new OrderGroup();
        final Domain md = new Domain("CTR", null);
        md.put("TY", 0);//交易范围
        md.put("FD", todayDate());//起始日期
        md.put("TD", todayDate());//结束日期
        md.put("OR", null);
        md.put("SN", null);
        md.put("CC", null);
        final byte[] buff = packetBuilder.buildPacket(md, sessionKey, 31423);
        try {
            responseReceived = false;
            requestCode = 1;
            connection.send(buff);
            waitForResponse();
            if (!responseReceived) {
                orderList.status = "-64";
            } else if (errorCode != null) {
                final String code = errorCode;
                orderList.status = PacketBuilder.mapErrorCode(code);
                errorCode = null;
            }
            responseReceived = false;
            orderReady = true;
        } catch (Exception err) {
            Log.e(getClass().getName(),
                    "execute login mehtod error info:" + err.getMessage());
            if (err instanceof SocketTimeoutException)
                orderList.status = "-64";
            else
                orderList.status = "-1";
            return;
        } finally {
            requestCode = 0;
            responseReceived = false;
            errorCode = null;
        }
    }

    /**
     * Loads today's orders through getEntrustRecord and keeps only entries whose settledQuantity
     * parses above 0. The status is copied over from that result.
     */
    @Override
    public final OrderGroup getTradeRecord(int entrustType) {
        OrderGroup tradeRecord = new OrderGroup();
        OrderGroup gd = getEntrustRecord(entrustType);
        if (gd != null) {
            tradeRecord.status = gd.status;
            ArrayList<OrderEntry> hd = new ArrayList<OrderEntry>();
            int len = gd.items.size();
            for (int i = 0; i < len; i++) {
                if (NumberUtils.parseDoubleOrDefault(((OrderEntry) gd.items.get(i)).settledQuantity, 0.0) > 0)

                    hd.add((OrderEntry) gd.items.get(i));
            }
            tradeRecord.items = hd;
            return tradeRecord;
        }
        return tradeRecord;
    }

    /**
     * Fetches order history from startDate to endDate with request 31417. "THI" records received
     * during the wait fill a freshly emptied historyInfo. Returns a deep copy with status "1",
     * "-64", "-1" or a mapped code.
     */
    @Override
    public final HistoryListResponse queryLimit(String startDate, String endDate) {
        historyInfo = new HistoryListResponse();
        Domain dmain = new Domain("RRI", null);
        dmain.put("TY", 0);
        dmain.put("FD", startDate); //起始日期
        dmain.put("TD", endDate); //结束日期
        dmain.put("OR", null);
        dmain.put("SN", null);
        dmain.put("CC", null);
        byte[] buff = packetBuilder.buildPacket(dmain, sessionKey, 31417);
        try {
            //记录回执代码，解析结果时通过此标志判断本次请求处理的结果
            requestCode = 31417;
            //设置标志，当返回结果后，会将此标志置为true
            responseReceived = false;
            //发送
            connection.send(buff);
            //等待返回处理结果
            waitForResponse();

            //判断结果
            if (!responseReceived) {
                historyInfo.status = "-64";
                return (HistoryListResponse) copy(historyInfo);
            }


            //查看错误码，如果不为空，说明请求处理失败
            if (errorCode != null) {
                String code = errorCode;
                historyInfo.status = PacketBuilder.mapErrorCode(code);
                errorCode = null;
                return (HistoryListResponse) copy(historyInfo);
            }
            requestCode = 0;

            responseReceived = false;
        } catch (Exception err) {
            Log.e(getClass().getName(),
                    "execute login mehtod error info:" + err.getMessage());
            if (err instanceof SocketTimeoutException)
                historyInfo.status = "-64";
            else
                historyInfo.status = "-1";
            return (HistoryListResponse) copy(historyInfo);
        } finally {
            requestCode = 0;
            responseReceived = false;
            errorCode = null;
        }
        historyInfo.status = "1";
        return (HistoryListResponse) copy(historyInfo);
    }

    /**
     * Returns today's orders. It fetches them again when entrustType is 1 or the cached list's
     * status is not "1"; otherwise it returns the cache, which pushes keep current.
     */
    @Override
    public final OrderGroup getEntrustRecord(int entrustType) {
        if (entrustType == 1 || !"1" .equals(orderList.status)) {
            orderList = new OrderGroup();
            final Domain md = new Domain("RRI", null);
            md.put("TY", 0);//交易范围
            md.put("FD", todayDate());//起始日期
            // TD is today's yyyyMMdd parsed as an integer plus one, so only its last digit
            // position grows by one.
            String stime = String.valueOf(NumberUtils.parseIntOrDefault
                    (todayDate(), 0) + 1);
            md.put("TD", stime);//结束日期
            md.put("OR", null);
            md.put("SN", null);
            md.put("CC", null);
            final byte[] buff = packetBuilder.buildPacket(md, sessionKey, 31415);
            try {
                responseReceived = false;
                // requestCode 1 sends the "LOI" replies into orderList without screen notices.
                requestCode = 1;
                connection.send(buff);
                waitForResponse();
                if (!responseReceived) {
                    orderList.status = "-64";
                    return (OrderGroup) copy(orderList);
                }
                if (errorCode != null) {
                    final String code = errorCode;
                    orderList.status = PacketBuilder.mapErrorCode(code);
                    errorCode = null;
                    return (OrderGroup) copy(orderList);
                }
                responseReceived = false;
                orderReady = true;
            } catch (Exception err) {
                Log.e(getClass().getName(),
                        "execute login mehtod error info:" + err.getMessage());
                if (err instanceof SocketTimeoutException)
                    orderList.status = "-64";
                else
                    orderList.status = "-1";
                return (OrderGroup) copy(orderList);
            } finally {
                requestCode = 0;
                responseReceived = false;
                errorCode = null;
            }
        }
        // On the cached path, status is set to "1" before the copy is taken.
        orderList.status = "1";
        return (OrderGroup) copy(orderList);

    }

    /**
     * Works like getTradeRecord, but keeps entries whose filledQuantity parses above 0.
     */
    @Override
    public final OrderGroup getHoldingRecord(int entrustType) {
        OrderGroup holdRecord = new OrderGroup();
        OrderGroup md = getEntrustRecord(entrustType);
        if (md != null) {
            holdRecord.status = md.status;
            ArrayList<OrderEntry> ho = new ArrayList<OrderEntry>();
            int len = md.items.size();
            for (int i = 0; i < len; i++) {
                if (NumberUtils.parseDoubleOrDefault(((OrderEntry) md.items.get(i)).filledQuantity, 0.0) > 0)

                    ho.add((OrderEntry) md.items.get(i));
            }
            holdRecord.items = ho;
            return holdRecord;
        }
        return holdRecord;
    }


    /**
     * Returns the cash movement list built from "CM" table rows. It sends 31413 only when none has
     * been loaded yet or istr is 1; otherwise it returns the cache, which pushes keep extending.
     */
    @Override
    public final AccountBalanceResponse getTradeSession(int istr) {
        if (!cashListReady || istr == 1) {
            cashList = new AccountBalanceResponse();
            PacketBuilder buid = packetBuilder;
            byte[] data = buid.buildPacket(baseRequest, sessionKey, 31413);
            try {
                requestCode = 31413;
                responseReceived = false;
                connection.send(data);
                waitForResponse();
                requestCode = 0;
                if (!responseReceived) {
                    cashList.status = "-64";
                    return (AccountBalanceResponse) copy(cashList);
                }
                if (errorCode != null) {
                    String orgicode = errorCode;
                    cashList.status = PacketBuilder.mapErrorCode(orgicode);
                    errorCode = null;
                    return (AccountBalanceResponse) copy(cashList);
                }
                cashListReady = true;
            } catch (Exception err) {
                Log.e(getClass().getName(),
                        "execute getCashList mehtod error info:" + err.getMessage());
                if (err instanceof SocketTimeoutException)
                    cashList.status = "-64";
                else
                    cashList.status = "-1";
                return (AccountBalanceResponse) copy(cashList);
            } finally {
                requestCode = 0;
                responseReceived = false;
                errorCode = null;
            }
        }
        cashList.status = "1";
        return (AccountBalanceResponse) copy(cashList);
    }

    /**
     * Uses the same pattern for the stock movement list built from "SM" rows, sending 31414 and
     * guarded by stockListReady.
     */
    @Override
    public final CashListResponse getSettlementRecord(int istr) {
        if (!stockListReady || istr == 1) {
            stockAccessList = new CashListResponse();
            PacketBuilder buid = packetBuilder;
            byte[] data = buid.buildPacket(baseRequest, sessionKey, 31414);
            try {
                requestCode = 31414;
                responseReceived = false;
                connection.send(data);
                waitForResponse();
                requestCode = 0;
                if (!responseReceived) {
                    stockAccessList.status = "-64";
                    return (CashListResponse) copy(stockAccessList);
                }
                //查看错误码，如果不为空，说明请求处理失败
                if (errorCode != null) {
                    String code = errorCode;
                    stockAccessList.status = PacketBuilder.mapErrorCode(code);
                    errorCode = null;
                    return (CashListResponse) copy(stockAccessList);
                }
                stockListReady = true;
            } catch (Exception err) {
                Log.e(getClass().getName(),
                        "execute getStockRecordList mehtod error info:" +
                                err.getMessage());

                if (err instanceof SocketTimeoutException) {
                    stockAccessList.status = "-64";
                } else {
                    stockAccessList.status = "-1";
                }
                return (CashListResponse) copy(stockAccessList);
            } finally {
                requestCode = 0;
                responseReceived = false;
            }
        }
        stockAccessList.status = "1";
        return (CashListResponse) copy(stockAccessList);
    }

    /**
     * Creates the PacketBuilder on first use. The static field is shared by every TradeSession.
     */
    private static PacketBuilder getPacketBuilder() {
        if (packetBuilder == null)
            packetBuilder = new PacketBuilder();
        return packetBuilder;
    }
}
