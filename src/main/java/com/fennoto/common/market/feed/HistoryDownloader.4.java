package com.fennoto.common.market.feed;

import android.os.Handler;
import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.market.data.BoardList;
import com.fennoto.common.market.data.CodeList2;
import com.fennoto.common.market.data.ResultGroup;
import com.fennoto.common.market.data.IdLabel;
import com.fennoto.common.market.data.KLineList;
import com.fennoto.common.market.data.ListResult;
import com.fennoto.common.market.data.MarketItem;
import com.fennoto.common.market.data.PendingRequest;
import com.fennoto.common.market.data.PriceRange;
import com.fennoto.common.market.data.QuoteItem;
import com.fennoto.common.market.data.RankList2;
import com.fennoto.common.market.data.StockId;
import com.fennoto.common.market.data.StockInfo;
import com.fennoto.common.market.data.TimeSeries;
import java.util.Vector;

//-----------------------------------------------------------------------------
/**
 * Parses market data responses into the pending request.
 * 
 */
public final class HistoryDownloader implements Runnable {

    public static HistoryDownloader     instance;

    public SocketConnection             connection      = null;

    private Handler                     handler;

    public PendingRequest               pendingRequest;

    private byte[]                      buffer;

    private int                         status;

    // ---------------------------------------------------------------------------
    // private

    private void parseTickList(byte[] buffer) {
        PendingRequest data = pendingRequest;
        int errorCode = NumberUtils.readSignedIntLittleEndian(buffer, 52, 4);
        if(data != null && data instanceof BoardList && data.state == 0) {
            if(errorCode == 0) {
                // parse price list from buffer
                BoardList board = (BoardList) data;
                Vector<PriceRange> prices = new Vector<PriceRange>();
                NumberUtils.copyBytesFrom(buffer, MarketConfig.keyBuffer, 2);
                for(int k = 56; k + 28 <= buffer.length;) {
                    PriceRange label = new PriceRange();
                    label.index = NumberUtils.readSignedIntLittleEndian(buffer, k, 4);
                    k += 4;
                    label.open = NumberUtils.readFloatLittleEndian(buffer, k);
                    k += 4;
                    label.close = NumberUtils.readFloatLittleEndian(buffer, k);
                    k += 4;
                    label.high = NumberUtils.readFloatLittleEndian(buffer, k);
                    k += 4;
                    label.low = NumberUtils.readFloatLittleEndian(buffer, k);
                    k += 4;
                    label.change = NumberUtils.readFloatLittleEndian(buffer, k);
                    k += 4;
                    label.changeRate = NumberUtils.readFloatLittleEndian(buffer, k);
                    k += 4;
                    prices.add(label);
                }
                // replace label items with 'prices'
                Vector<PriceRange> sections = board.entries;
                // 'N' boards get an empty list unless loaded or a status code is set
                if(!MarketConfig.isLoaded && !MarketConfig.hasStatusCode() && board.name.startsWith("N")) {
                    prices = new Vector<PriceRange>();
                }
                board.entries = prices;
                board.state = 1;
                sections.removeAllElements();
                if(!MarketConfig.isRunning) {
                    pendingRequest = board;
                }
            } else {
                if(errorCode == -1) {
                    data.state = 1;
                }
            }
        }
    }

    // ---------------------------------------------------------------------------
    // private

    private void parseCodeTable(byte[] buffer) {
        PendingRequest data = pendingRequest;
        int errorCode = NumberUtils.readSignedIntLittleEndian(buffer, 42, 4);
        if(errorCode == 0 && data instanceof KLineList) {
            NumberUtils.copyBytesFrom(buffer, MarketConfig.keyBuffer, 2);
            char openFlag = (char) NumberUtils.readSignedIntLittleEndian(buffer, 37, 1);
            char closeFlag = (char) NumberUtils.readSignedIntLittleEndian(buffer, 38, 1);
            char count = (char) NumberUtils.readSignedIntLittleEndian(buffer, 39, 1);
            KLineList codeTable = (KLineList) data;
            if(data.state == 0 && codeTable.openFlag == openFlag && codeTable.closeFlag == closeFlag && codeTable.count == count) {
                Vector<MarketItem> codes = new Vector<MarketItem>();
                for(int k = 46; k + 57 <= buffer.length;) {
                    MarketItem dataLoad = new MarketItem();
                    dataLoad.code = NumberUtils.readCString(buffer, k, 11, "UTF-8");
                    k += 11;
                    dataLoad.name = NumberUtils.readCString(buffer, k, 32, "UTF-8");
                    k += 32;
                    dataLoad.type = NumberUtils.readSignedIntLittleEndian(buffer, k, 1);
                    k++;
                    dataLoad.market = NumberUtils.readSignedIntLittleEndian(buffer, k, 1);
                    k++;
                    dataLoad.price = NumberUtils.readFloatLittleEndian(buffer, k);
                    k += 4;
                    dataLoad.change = NumberUtils.readFloatLittleEndian(buffer, k);
                    k += 4;
                    dataLoad.changeRate = NumberUtils.readFloatLittleEndian(buffer, k);
                    k += 4;
                    // 'N' codes show no prices unless loaded or a status code is set
                    if(!MarketConfig.isLoaded && !MarketConfig.hasStatusCode() && dataLoad.code.startsWith("N")) {
                        dataLoad.price = 0;
                        dataLoad.change = 0;
                        dataLoad.changeRate = 0;
                    }
                    codes.add(dataLoad);
                }
                Vector<MarketItem> items = codeTable.bars;
                codeTable.bars = codes;
                codeTable.state = 1;
                codeTable.highFlag = openFlag;
                codeTable.lowFlag = closeFlag;
                codeTable.total = count;
                items.removeAllElements();
                if(!MarketConfig.isRunning) {
                    pendingRequest = codeTable;
                }
            }
        }
    }

    // ---------------------------------------------------------------------------
    // private

    private void parseStockList(byte[] buffer) {
        PendingRequest data = pendingRequest;
        if(data instanceof CodeList2) {
            // parse stock list response
            CodeList2 keys = (CodeList2) data;
            int k = 39 + keys.count * 11;
            int errorCode = NumberUtils.readSignedIntLittleEndian(buffer, k, 4);
            k += 4;
            if(errorCode == 0) {
                NumberUtils.copyBytesFrom(buffer, MarketConfig.keyBuffer, 2);
                if(data.state == 0) {
                    // parse items
                    Vector<QuoteItem> quotes = new Vector<QuoteItem>();
                    for(int j = 0; j < keys.count; j++) {
                        QuoteItem quote = new QuoteItem();
                        quote.code = keys.codes[j];
                        quote.name = NumberUtils.readCString(buffer, k, 32, "UTF-8");
                        k += 32;
                        quote.type = NumberUtils.readSignedIntLittleEndian(buffer, k, 1);
                        k++;
                        quote.market = NumberUtils.readSignedIntLittleEndian(buffer, k, 1);
                        k++;
                        quotes.add(quote);
                    }
                    // copy into keys item
                    Vector<QuoteItem> items = keys.entries;
                    keys.entries = quotes;
                    keys.state = 1;
                    items.removeAllElements();
                    if(!MarketConfig.isRunning) {
                        pendingRequest = keys;
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------------------
    // private

    private void parseStockDetails(byte[] buffer) {
        PendingRequest data = pendingRequest;
        if(data instanceof CodeList2) {
            // parse stock detail response
            CodeList2 keys = (CodeList2) data;
            int k = 39 + 11 * keys.codes.length;
            int errorCode = NumberUtils.readSignedIntLittleEndian(buffer, k, 4);
            k += 4;
            if(errorCode == 0) {
                NumberUtils.copyBytesFrom(buffer, MarketConfig.keyBuffer, 2);
                if(data.state == 0) {
                    for(int j = 0; j < keys.entries.size(); j++) {
                        QuoteItem entry = (QuoteItem) keys.entries.get(j);
                        // 'N' codes are skipped unless loaded or a status code is set
                        if(MarketConfig.isLoaded || MarketConfig.hasStatusCode() || !entry.code.startsWith("N")) {
                            // copy data into stock details item
                            entry.price = NumberUtils.readFloatLittleEndian(buffer, k);
                            k += 4; // f0
                            entry.change = NumberUtils.readFloatLittleEndian(buffer, k);
                            k += 4; // f1
                            entry.changeRate = NumberUtils.readFloatLittleEndian(buffer, k);
                            k += 4; // f2
                            entry.open = NumberUtils.readFloatLittleEndian(buffer, k);
                            k += 4; // f3
                            entry.high = NumberUtils.readFloatLittleEndian(buffer, k);
                            k += 4; // f4
                            entry.low = NumberUtils.readFloatLittleEndian(buffer, k);
                            k += 4; // f5
                            entry.close = NumberUtils.readFloatLittleEndian(buffer, k);
                            k += 4; // f6
                            entry.volume = NumberUtils.readFloatLittleEndian(buffer, k);
                            k += 4; // f7
                            entry.amount = NumberUtils.readFloatLittleEndian(buffer, k);
                            k += 4; // f8
                            entry.ratio = NumberUtils.readFloatLittleEndian(buffer, k);
                            k += 4; // f9
                            entry.value = NumberUtils.readFloatLittleEndian(buffer, k);
                            k += 4; // f10
                            entry.tradeDate = NumberUtils.readSignedIntLittleEndian(buffer, k, 4);
                            k += 4; // f11
                            entry.tradeTime = NumberUtils.readSignedIntLittleEndian(buffer, k, 4);
                            k += 4; // f12
                            entry.flagA = NumberUtils.readSignedIntLittleEndian(buffer, k, 2);
                            k += 2; // f13
                            entry.flagB = NumberUtils.readSignedIntLittleEndian(buffer, k, 2);
                            k += 2; // f14
                            entry.status = NumberUtils.readSignedIntLittleEndian(buffer, k, 4);
                            k += 4; // f15
                            entry.floatA = NumberUtils.readFloatLittleEndian(buffer, k);
                            k += 4; // f16
                            entry.floatB = NumberUtils.readFloatLittleEndian(buffer, k);
                            k += 4; // f17
                        }
                    }
                    keys.state = 1;
                    if(!MarketConfig.isRunning) {
                        pendingRequest = keys;
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------------------
    // private

    private void parseSectorList(byte[] buffer) {
        PendingRequest data = pendingRequest;
        if(data instanceof ListResult) {
            ListResult list = (ListResult) data;
            int errorCode = NumberUtils.readSignedIntLittleEndian(buffer, 37, 4);
            if(errorCode == 0) {
                NumberUtils.copyBytesFrom(buffer, MarketConfig.keyBuffer, 2);
                if(data.state == 0) {
                    // parse key items from buffer
                    Vector<StockId> items = new Vector<StockId>();
                    int count = NumberUtils.readSignedIntLittleEndian(buffer, 41, 2);
                    for(int k = 43, j = 0; j < count && k + 6 <= buffer.length; j++) {
                        StockId item = new StockId();
                        item.id = NumberUtils.readSignedIntLittleEndian(buffer, k, 4);
                        k += 4;
                        int itemNameSize = NumberUtils.readSignedIntLittleEndian(buffer, k, 2);
                        k += 2;
                        if(itemNameSize < 0 || k + itemNameSize > buffer.length) {
                            break;
                        }
                        item.name = NumberUtils.readCString(buffer, k, itemNameSize, "UTF-8");
                        k += itemNameSize;
                        items.add(item);
                    }
                    // swap in the new items
                    Vector<StockId> keyItems = list.items;
                    list.items = items;
                    list.state = 1;
                    keyItems.removeAllElements();
                    if(!MarketConfig.isRunning) {
                        pendingRequest = list;
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------------------
    // private

    private void parseTimeSeries(byte[] buffer) {
        PendingRequest data = pendingRequest;
        if(data instanceof RankList2) {
            RankList2 items = (RankList2) data;
            int errorCode = NumberUtils.readSignedIntLittleEndian(buffer, 47, 4);
            if(errorCode == 0) {
                NumberUtils.copyBytesFrom(buffer, MarketConfig.keyBuffer, 2);
                if(data.state == 0) {
                    // parse RankList items from buffer
                    Vector<StockInfo> stocks = new Vector<StockInfo>();
                    items.total = NumberUtils.readSignedIntLittleEndian(buffer, 51, 4);
                    items.sortField = NumberUtils.readSignedIntLittleEndian(buffer, 55, 4);
                    items.sortOrder = NumberUtils.readSignedIntLittleEndian(buffer, 59, 2);
                    StockInfo item;
                    String left;
                    String right;
                    int size, pos, k, count = items.sortOrder;
                    for(k = 61, pos = 0; pos < count && k + 12 <= buffer.length; pos++) {
                        item = new StockInfo();
                        item.type = NumberUtils.readSignedIntLittleEndian(buffer, k, 4);
                        k += 4;
                        item.lotSize = NumberUtils.readSignedIntLittleEndian(buffer, k, 4);
                        size = item.lotSize % 10000;
                        left = String.valueOf(size / 100);
                        if(left.length() < 2) {
                            left = 0 + left;
                        }
                        right = String.valueOf(size % 100);
                        if(right.length() < 2) {
                            right = 0 + right;
                        }
                        item.name = new StringBuilder(left).append("-").append(right).toString();
                        k += 4;
                        size = NumberUtils.readSignedIntLittleEndian(buffer, k, 2);
                        left = String.valueOf(size / 100);
                        if(left.length() < 2) {
                            left = 0 + left;
                        }
                        right = String.valueOf(size % 100);
                        if(right.length() < 2) {
                            right = 0 + right;
                        }
                        item.pinyin = new StringBuilder(left).append(":").append(right).toString();
                        k += 2;
                        size = NumberUtils.readSignedIntLittleEndian(buffer, k, 2);
                        k += 2;
                        if(size < 0 || k + size + 2 > buffer.length) {
                            break;
                        }
                        item.market = NumberUtils.readCString(buffer, k, size, "UTF-8");
                        k += size;
                        size = NumberUtils.readSignedIntLittleEndian(buffer, k, 2);
                        k += 2;
                        if(size < 0 || k + size > buffer.length) {
                            break;
                        }
                        item.code = NumberUtils.readCString(buffer, k, size, "UTF-8");
                        k += size;
                        stocks.add(item);
                    }
                    // copy items into RankList item
                    Vector<StockInfo> timeSeries = items.entries;
                    items.entries = stocks;
                    items.state = 1;
                    timeSeries.removeAllElements();
                    if(!MarketConfig.isRunning) {
                        pendingRequest = items;
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------------------
    // private

    private void parseMinuteBars(byte[] buffer) {
        PendingRequest data = pendingRequest;
        if(data instanceof TimeSeries) {
            TimeSeries items = (TimeSeries) data;
            int errorCode = NumberUtils.readSignedIntLittleEndian(buffer, 55, 4);
            if(errorCode == 0) {
                NumberUtils.copyBytesFrom(buffer, MarketConfig.keyBuffer, 2);
                if(data.state == 0) {
                    // parse TimeSeries items from buffer
                    Vector<StockInfo> stocks = new Vector<StockInfo>();
                    items.high = NumberUtils.readSignedIntLittleEndian(buffer, 59, 4);
                    items.low = NumberUtils.readSignedIntLittleEndian(buffer, 63, 4);
                    items.volume = NumberUtils.readSignedIntLittleEndian(buffer, 67, 2);
                    StockInfo item;
                    String left;
                    String right;
                    int size, pos, k, count = items.volume;
                    for(k = 69, pos = 0; pos < count && k + 12 <= buffer.length; pos++) {
                        item = new StockInfo();
                        item.type = NumberUtils.readSignedIntLittleEndian(buffer, k, 4);
                        k += 4;
                        item.lotSize = NumberUtils.readSignedIntLittleEndian(buffer, k, 4);
                        size = item.lotSize % 10000;
                        left = String.valueOf(size / 100);
                        if(left.length() < 2) {
                            left = 0 + left;
                        }
                        right = String.valueOf(size % 100);
                        if(right.length() < 2) {
                            right = 0 + right;
                        }
                        item.name = new StringBuilder(left).append("-").append(right).toString();
                        k += 4;
                        size = NumberUtils.readSignedIntLittleEndian(buffer, k, 2);
                        left = String.valueOf(size / 100);
                        if(left.length() < 2) {
                            left = 0 + left;
                        }
                        right = String.valueOf(size % 100);
                        if(right.length() < 2) {
                            right = 0 + right;
                        }
                        item.pinyin = new StringBuilder(left).append(":").append(right).toString();
                        k += 2;
                        size = NumberUtils.readSignedIntLittleEndian(buffer, k, 2);
                        k += 2;
                        if(size < 0 || k + size + 2 > buffer.length) {
                            break;
                        }
                        item.market = NumberUtils.readCString(buffer, k, size, "UTF-8");
                        k += size;
                        size = NumberUtils.readSignedIntLittleEndian(buffer, k, 2);
                        k += 2;
                        if(size < 0 || k + size > buffer.length) {
                            break;
                        }
                        item.code = NumberUtils.readCString(buffer, k, size, "UTF-8");
                        k += size;
                        stocks.add(item);
                    }
                    // copy items into TimeSeries item
                    Vector<StockInfo> timeSeries = items.points;
                    items.points = stocks;
                    items.state = 1;
                    timeSeries.removeAllElements();
                    if(!MarketConfig.isRunning) {
                        pendingRequest = items;
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------------------
    // private

    private void parseTopicList(byte[] buffer) {
        PendingRequest data = pendingRequest;
        if(data instanceof ResultGroup) {
            ResultGroup groups = (ResultGroup) data;
            int errorCode = NumberUtils.readSignedIntLittleEndian(buffer, 48, 4);
            if(errorCode == 0) {
                NumberUtils.copyBytesFrom(buffer, MarketConfig.keyBuffer, 2);
                if(data.state == 0) {
                    // parse key items from buffer
                    Vector<IdLabel> items = new Vector<IdLabel>();
                    int count = NumberUtils.readSignedIntLittleEndian(buffer, 52, 2);
                    for(int k = 54, j = 0; j < count && k + 2 <= buffer.length; j++) {
                        IdLabel item = new IdLabel();
                        item.code = j;
                        int itemNameSize = NumberUtils.readSignedIntLittleEndian(buffer, k, 2);
                        k += 2;
                        if(itemNameSize < 0 || k + itemNameSize > buffer.length) {
                            break;
                        }
                        item.label = NumberUtils.readCString(buffer, k, itemNameSize, "UTF-8");
                        k += itemNameSize;
                        items.add(item);
                    }
                    // swap in the new items
                    Vector<IdLabel> keyItems = groups.items;
                    groups.items = items;
                    groups.state = 1;
                    keyItems.removeAllElements();
                    if(!MarketConfig.isRunning) {
                        pendingRequest = groups;
                    }
                }
            } else {
                data.state = errorCode;
            }
        }
    }
}
//-----------------------------------------------------------------------------
