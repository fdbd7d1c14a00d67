package com.fennoto.common.market.feed;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.market.DetailList;
import com.fennoto.common.market.DetailTrend;
import com.fennoto.common.market.TeletextActivity;
import com.fennoto.common.market.data.ChartSeries;
import com.fennoto.common.market.data.NewsList;
import com.fennoto.common.market.data.MemberInfo;
import com.fennoto.common.market.data.PendingRequest;
import com.fennoto.common.market.data.PriceBand;
import com.fennoto.common.market.data.SearchPage;
import com.fennoto.common.market.data.TickData;
import com.fennoto.common.market.util.NetworkException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

/**
 * Parses reply packets into pendingRequest or the current activity. A request is filled only while
 * its state is 0 and is set to 1 when done.
 */
public final class HistoryDownloader
implements Runnable {
    public Activity activity;
    public int count;
    public SocketConnection connection = null;
    public PendingRequest pendingRequest;
    public long lastUpdate;
    private int status;
    private Handler handler;
    public static HistoryDownloader instance;

    private int login() {
        byte[] resource;
        // The 54-byte request holds the length 54 at 0, the 2-byte 15000 at 4, a 20-byte name at 6
        // and 8 bytes at 26. Two 10-byte inverted fields follow at 34 and 44. Offsets must stay in
        // step with these sizes.
        byte[] reader = NumberUtils.intToBytes(54, 4);
        byte[] visibleBounds = NumberUtils.intToBytes(15000, 2);
        byte[] selection = NumberUtils.resizeBytes("ThirdPartyProxy".getBytes(), 20);
        byte[] firstLine = NumberUtils.pointZeroOneBytes();
        byte[] interactive = NumberUtils.invertBytes(NumberUtils.resizeBytes("test".getBytes(), 10));
        byte[] asBoolean = NumberUtils.invertBytes(NumberUtils.resizeBytes("YOUR_PASSWORD".getBytes(), 10));
        byte[] message = new byte[54];
        NumberUtils.copyBytesTo(reader, message, 0);
        NumberUtils.copyBytesTo(visibleBounds, message, 4);
        NumberUtils.copyBytesTo(selection, message, 6);
        NumberUtils.copyBytesTo(firstLine, message, 26);
        NumberUtils.copyBytesTo(interactive, message, 34);
        NumberUtils.copyBytesTo(asBoolean, message, 44);
        try {
            // Any previous socket is closed before a new one is opened, so one connection is held
            // at a time.
            if (this.connection != null) {
                this.connection.close();
            }
            this.connection = new SocketConnection(this.status, this);
        }
        catch (NetworkException e) {
            e.printStackTrace();
        }
        if (this.connection != null && this.connection.isConnected()) {
            this.connection.setMode(0);
            resource = this.connection.sendAndReceive2(message);
        } else {
            // -100 means the socket is not connected and nothing was sent.
            return -100;
        }
        // The result code sits in the last four bytes of the reply
        return NumberUtils.readSignedIntLittleEndian(resource, resource.length - 4, 4);
    }

    private static void parseServices(byte[] data) {
        // The header is 40 bytes, and the entry count is the 2-byte value at offset 38.
        if (data == null || data.length < 40) {
            return;
        }
        NumberUtils.readCString(data, 6, 30, "UTF-8").trim();
        int count = NumberUtils.readSignedIntLittleEndian(data, 38, 2);
        // Entries are 12 bytes from offset 40, and only their first 4 bytes are read. At most 5
        // are stored, each only if it fits: entry 1 needs 56 bytes. Slots beyond the count keep
        // their earlier values.
        for (int i = 0; i < count && i < 5 && 12 * i + 44 <= data.length; ++i) {
            MarketConfig.statusCodes[i] = NumberUtils.readSignedIntLittleEndian(data, 12 * i + 40, 4);
            System.out.println("analys    GlobalUtil.servicePkg[i]" + MarketConfig.statusCodes[i]);
        }
    }

    private void handleDetailPacket(byte[] data, int type) {
        // Replies have a 54-byte header with the error code at offset 50.
        if (data == null || data.length < 54) {
            return;
        }
        int errno = NumberUtils.readSignedIntLittleEndian(data, 50, 4);
        // Only a ChartSeries still waiting in state 0 is filled; other replies are dropped.
        if (this.pendingRequest == null || !(this.pendingRequest instanceof ChartSeries)) {
            return;
        }
        if (this.pendingRequest.state != 0) {
            return;
        }
        // The reply type is recorded even when errno reports a failure.
        this.pendingRequest.requestType = type;
        if (errno == 0) {
            ChartSeries series = (ChartSeries)this.pendingRequest;
            NumberUtils.copyBytesFrom(data, MarketConfig.keyBuffer, 2);
            Vector<TickData> list = new Vector<TickData>();
            int index = 54;
            // Records are 18 bytes: index 4, type 1, three floats, volume 1. Type 15070 adds a
            // 2-byte amount, making 20.
            while (index + 18 <= data.length) {
                TickData item = new TickData();
                item.index = NumberUtils.readSignedIntLittleEndian(data, index, 4);
                index += 4;
                item.type = NumberUtils.readSignedIntLittleEndian(data, index, 1);
                index += 1;
                item.price = NumberUtils.readFloatLittleEndian(data, index);
                index += 4;
                item.high = NumberUtils.readFloatLittleEndian(data, index);
                index += 4;
                item.low = NumberUtils.readFloatLittleEndian(data, index);
                index += 4;
                if (type == 15070) {
                    item.volume = NumberUtils.readSignedIntLittleEndian(data, index, 1);
                    index += 1;
                    item.amount = NumberUtils.readSignedIntLittleEndian(data, index, 2);
                    index += 2;
                } else {
                    item.volume = NumberUtils.readSignedIntLittleEndian(data, index, 1);
                    index += 1;
                }
                // Entries for "N" codes are skipped unless enabled
                if (!MarketConfig.isLoaded && !MarketConfig.hasStatusCode() && series.name.startsWith("N")) {
                    continue;
                }
                list.add(item);
            }
            Vector existing = series.points;
            if (MarketConfig.isLoaded && series.name.charAt(0) == 'E') {
                // Only the last four points are kept. With 7 parsed, the first 3 are removed.
                if (list.size() > 4) {
                    int n2 = list.size() - 4;
                    int n3 = 0;
                    while (n3 < n2) {
                        list.remove(0);
                        ++n3;
                    }
                    series.points = list;
                } else {
                    series.points = list;
                }
            } else {
                series.points = list;
            }
            // An optional float after the records becomes the series ratio.
            if (index + 4 <= data.length) {
                series.ratio = NumberUtils.readFloatLittleEndian(data, index);
            }
            series.state = 1;
            // The old vector is emptied after the swap, so code still holding the previous points
            // reference sees it cleared.
            existing.removeAllElements();
            if (!MarketConfig.isRunning) {
                this.pendingRequest = series;
            }
        } else if (errno == -1) {
            this.pendingRequest.state = 1;
        }
    }

    private void handleSearchResult(byte[] data) {
        Log.i("smx", "search result: " + Arrays.toString(data));
        if (data == null || data.length < 54) {
            return;
        }
        int errno = NumberUtils.readSignedIntLittleEndian(data, 50, 4);
        if (errno != 0) {
            return;
        }
        if (this.pendingRequest == null || !(this.pendingRequest instanceof NewsList)) {
            return;
        }
        if (this.pendingRequest.state != 0) {
            return;
        }
        NumberUtils.copyBytesFrom(data, MarketConfig.keyBuffer, 2);
        // The 11-byte title at offset 35 must match the request; a reply for another title is
        // ignored.
        String title = NumberUtils.readCString(data, 35, 11, "UTF-8");
        NewsList container = (NewsList)this.pendingRequest;
        if (!title.equals(container.title)) {
            return;
        }
        Vector list = new Vector();
        int offset = 54;
        // Records are 45 bytes: name 11, code 32, level 1, count 1. A trailing partial record is
        // ignored.
        while (offset + 45 <= data.length) {
            MemberInfo m = new MemberInfo();
            m.name = NumberUtils.readCString(data, offset, 11, "UTF-8").trim();
            offset += 11;
            m.code = NumberUtils.readCString(data, offset, 32, "UTF-8").trim();
            offset += 32;
            m.level = NumberUtils.readSignedIntLittleEndian(data, offset, 1);
            offset += 1;
            m.count = NumberUtils.readSignedIntLittleEndian(data, offset, 1);
            offset += 1;
            // A member is kept in four cases: it is an N name in realtime mode, indexes are hidden
            // under lock level 1, it is an E name under any other lock level, or indexes are
            // shown.
            if (MarketConfig.isRealtime && 'N' == m.name.charAt(0)) {
                list.add(m);
                continue;
            }
            if (!MarketConfig.showIndexes && MarketConfig.lockLevel == 1) {
                list.add(m);
                continue;
            }
            if (MarketConfig.lockLevel != 1 && 'E' == m.name.charAt(0)) {
                list.add(m);
                continue;
            }
            if (MarketConfig.showIndexes) {
                list.add(m);
            }
        }
        Vector oldItems = container.items;
        container.items = list;
        container.source = title;
        container.state = 1;
        // The previous items vector is cleared after the swap, so old references see it empty.
        oldItems.removeAllElements();
        if (!MarketConfig.isRunning) {
            this.pendingRequest = container;
        }
    }

    /**
     * A live tick goes to whichever screen shows the same code. The name is the 11-byte string at
     * offset 8, and the time code is the 2 bytes at offset 6.
     */
    private void handleTickPacket(byte[] data, int type) {
        boolean isAddition = type == 11040;
        // Type 11040 carries a 2-byte amount at offset 35, so its packets need 37 bytes instead of
        // 35.
        if (data == null || data.length < (isAddition ? 37 : 35)) {
            return;
        }
        if (this.activity instanceof TeletextActivity) {
            TeletextActivity act = (TeletextActivity)this.activity;
            String name = NumberUtils.readCString(data, 8, 11, "UTF-8");
            ChartSeries dl = act.getTradeList();
            if (dl != null && dl.name.equals(name)) {
                TickData tick = new TickData();
                int code = NumberUtils.readSignedIntLittleEndian(data, 6, 2);
                // Convert the packed time code into an hhmmss-style value
                int timePart = code / 1800 * 10000 + code % 1800 / 30 * 100;
                // Example: code 17100 gives 9*10000 + 30*100 + 0 = 93000.
                tick.index = code % 30 + timePart;
                tick.type = NumberUtils.readSignedIntLittleEndian(data, 19, 1);
                tick.price = NumberUtils.readFloatLittleEndian(data, 20);
                tick.high = NumberUtils.readSignedIntLittleEndian(data, 24, 4);
                tick.low = NumberUtils.readFloatLittleEndian(data, 28);
                tick.volume = NumberUtils.readSignedIntLittleEndian(data, 34, 1);
                // Any volume flag other than 0 or 1 is folded into 2.
                if (tick.volume != 0 && tick.volume != 1) {
                    tick.volume = 2;
                }
                if (isAddition) {
                    tick.amount = NumberUtils.readSignedIntLittleEndian(data, 35, 2);
                }
                act.addTick(tick);
            }
        }
        if (this.activity instanceof DetailList) {
            DetailList act = (DetailList)this.activity;
            String name = NumberUtils.readCString(data, 8, 11, "UTF-8");
            ChartSeries dl = act.getTrade();
            if (dl != null && dl.name.equals(name)) {
                TickData tick = new TickData();
                int code = NumberUtils.readSignedIntLittleEndian(data, 6, 2);
                int timePart = code / 1800 * 10000 + code % 1800 / 30 * 100;
                tick.index = code % 30 + timePart;
                tick.type = NumberUtils.readSignedIntLittleEndian(data, 19, 1);
                tick.price = NumberUtils.readFloatLittleEndian(data, 20);
                tick.high = NumberUtils.readSignedIntLittleEndian(data, 24, 4);
                tick.low = NumberUtils.readFloatLittleEndian(data, 28);
                tick.volume = NumberUtils.readSignedIntLittleEndian(data, 34, 1);
                if (tick.volume != 0 && tick.volume != 1) {
                    tick.volume = 2;
                }
                if (isAddition) {
                    tick.amount = NumberUtils.readSignedIntLittleEndian(data, 35, 2);
                }
                act.addTick(tick);
            }
        } else if (this.activity instanceof DetailTrend) {
            DetailTrend act = (DetailTrend)this.activity;
            String name = NumberUtils.readCString(data, 8, 11, "UTF-8");
            SearchPage page = act.getTimeGraphics();
            if (page != null && page.indices != null && page.title.equals(name)) {
                PriceBand band = new PriceBand();
                int code = NumberUtils.readSignedIntLittleEndian(data, 6, 2);
                int timePart = code / 1800 * 10000 + code % 1800 / 30 * 100;
                band.level = code % 30 + timePart;
                band.open = NumberUtils.readFloatLittleEndian(data, 20);
                band.high = NumberUtils.readSignedIntLittleEndian(data, 24, 4);
                band.low = NumberUtils.readFloatLittleEndian(data, 28);
                band.volume = NumberUtils.readSignedIntLittleEndian(data, 34, 1);
                if (band.volume != 0 && band.volume != 1) {
                    band.volume = 2;
                }
                if (isAddition) {
                    band.flag = NumberUtils.readSignedIntLittleEndian(data, 35, 2);
                }
                Calendar calendar = Calendar.getInstance();
                // Pre-open ticks are not added to entries; only their high and low totals are
                // kept.
                if (band.level < page.indices[0]) {
                    // Ticks before the session opens are accumulated for the first slot
                    MarketConfig.chartScale[0] = MarketConfig.chartScale[0] + band.high;
                    MarketConfig.chartScale[1] = MarketConfig.chartScale[1] + band.low;
                } else {
                    // On the first tick at or after opening, a tick at exactly the opening time
                    // absorbs the pre-open totals, which are then reset. A later tick has the
                    // slots before it filled first.
                    if (page.entries.size() == 0) {
                        if (band.level == page.indices[0]) {
                            band.high += MarketConfig.chartScale[0];
                            band.low += MarketConfig.chartScale[1];
                            MarketConfig.chartScale[0] = 0.0F;
                            MarketConfig.chartScale[1] = 0.0F;
                        } else {
                            // Start one minute before the session opening time
                            int start = page.indices[0];
                            calendar.set(11, start / 10000);
                            int startRest = start % 10000;
                            // Calendar is lenient, so minute -1 rolls back into the previous hour.
                            // Reading the fields back turns 93000 into 92900 and 130000 into
                            // 125900, which plain subtraction would get wrong.
                            calendar.set(12, startRest / 100 - 1);
                            calendar.set(13, startRest % 100);
                            int startTime = calendar.get(11) * 10000 + calendar.get(12) * 100 + calendar.get(13);
                            // A first tick in the afternoon needs the whole morning session
                            // filled, then the span from one minute before indices[2].
                            if (band.level >= page.indices[2]) {
                                fillTimeSlots(calendar, minutesBetween(calendar, startTime, page.indices[1]) + 1, startTime, page.ratio, page.entries);
                                int resume = page.indices[2];
                                calendar.set(11, resume / 10000);
                                int resumeRest = resume % 10000;
                                calendar.set(12, resumeRest / 100 - 1);
                                calendar.set(13, resumeRest % 100);
                                int resumeTime = calendar.get(11) * 10000 + calendar.get(12) * 100 + calendar.get(13);
                                fillTimeSlots(calendar, minutesBetween(calendar, resumeTime, band.level), resumeTime, page.ratio, page.entries);
                            } else {
                                fillTimeSlots(calendar, minutesBetween(calendar, startTime, band.level), startTime, page.ratio, page.entries);
                            }
                        }
                    } else {
                        // Ticks in the break or after the close are merged into the last slot
                        if (band.level > page.indices[1] && band.level < page.indices[2] || band.level > page.indices[3]) {
                            // open takes the latest value, while high and low are summed into the
                            // slot.
                            PriceBand last = (PriceBand)page.entries.get(page.entries.size() - 1);
                            last.open = band.open;
                            last.high += band.high;
                            last.low += band.low;
                            act.setTimeGraphics(page);
                            return;
                        }
                        int lastLevel = ((PriceBand)page.entries.get(page.entries.size() - 1)).level;
                        if (band.level <= lastLevel) {
                            // If no slot has the same level, the loop ends and the band is
                            // appended after the last slot.
                            for (int k = page.entries.size() - 1; k >= 0; --k) {
                                PriceBand item = (PriceBand)page.entries.get(k);
                                if (item.level == band.level) {
                                    item.open = band.open;
                                    item.high += band.high;
                                    item.low += band.low;
                                    act.setTimeGraphics(page);
                                    return;
                                }
                            }
                        } else {
                            int gap = minutesBetween(calendar, lastLevel, band.level);
                            // A gap that spans the break is filled in two parts. The morning is
                            // filled up to indices[1] with ratio 0. Then the span from one minute
                            // before indices[2] up to the tick is filled with the page ratio.
                            if (lastLevel <= page.indices[1] && band.level >= page.indices[2]) {
                                int morningGap = minutesBetween(calendar, lastLevel, page.indices[1]);
                                // A one-minute gap needs no filler. Otherwise one extra slot is
                                // requested so that indices[1] itself is covered.
                                if (morningGap > 1) {
                                    morningGap++;
                                    fillTimeSlots(calendar, morningGap, lastLevel, 0.0F, page.entries);
                                }
                                int resume = page.indices[2];
                                calendar.set(11, resume / 10000);
                                int resumeRest = resume % 10000;
                                calendar.set(12, resumeRest / 100 - 1);
                                calendar.set(13, resumeRest % 100);
                                int resumeTime = calendar.get(11) * 10000 + calendar.get(12) * 100 + calendar.get(13);
                                int afternoonGap = minutesBetween(calendar, resumeTime, band.level);
                                if (afternoonGap > 1) {
                                    fillTimeSlots(calendar, afternoonGap, resumeTime, page.ratio, page.entries);
                                }
                            } else if (gap > 1) {
                                fillTimeSlots(calendar, gap, lastLevel, 0.0F, page.entries);
                            }
                        }
                    }
                    page.entries.add(band);
                    act.setTimeGraphics(page);
                }
            }
        }
    }

    /**
     * This uses the same layout as handleSearchResult but with a 74-byte header. The error code is
     * at offset 70 and records start at 74, while the title stays at offset 35.
     */
    private void handleExtendedSearch(byte[] data) {
        if (data == null || data.length < 74) {
            return;
        }
        int errno = NumberUtils.readSignedIntLittleEndian(data, 70, 4);
        if (errno != 0) {
            return;
        }
        if (this.pendingRequest == null || !(this.pendingRequest instanceof NewsList)) {
            return;
        }
        if (this.pendingRequest.state != 0) {
            return;
        }
        NumberUtils.copyBytesFrom(data, MarketConfig.keyBuffer, 2);
        String title = NumberUtils.readCString(data, 35, 11, "UTF-8");
        NewsList container = (NewsList)this.pendingRequest;
        if (!title.equals(container.title)) {
            return;
        }
        Vector list = new Vector();
        int offset = 74;
        while (offset + 45 <= data.length) {
            MemberInfo m = new MemberInfo();
            m.name = NumberUtils.readCString(data, offset, 11, "UTF-8").trim();
            offset += 11;
            m.code = NumberUtils.readCString(data, offset, 32, "UTF-8").trim();
            offset += 32;
            m.level = NumberUtils.readSignedIntLittleEndian(data, offset, 1);
            offset += 1;
            m.count = NumberUtils.readSignedIntLittleEndian(data, offset, 1);
            offset += 1;
            if (MarketConfig.isRealtime && 'N' == m.name.charAt(0)) {
                list.add(m);
                continue;
            }
            if (!MarketConfig.showIndexes && MarketConfig.lockLevel == 1) {
                list.add(m);
                continue;
            }
            if (MarketConfig.lockLevel != 1 && 'E' == m.name.charAt(0)) {
                list.add(m);
                continue;
            }
            if (MarketConfig.showIndexes) {
                list.add(m);
            }
        }
        Vector oldItems = container.items;
        container.items = list;
        container.source = title;
        container.state = 1;
        oldItems.removeAllElements();
        if (!MarketConfig.isRunning) {
            this.pendingRequest = container;
        }
    }
}
