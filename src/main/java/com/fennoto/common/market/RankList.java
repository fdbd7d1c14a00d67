/*
 * A ranking screen that fills the shared table template with one market's ranked instruments.
 * onResume picks the market, group and sort type from the intent before delegating to the
 * template. createDataModel writes a fixed 46-byte request packet, queues it on the shared
 * connection and waits for the reply list. The reply is then turned into rows, per-row colours and
 * up/down cell icons by buildRows and createDefaultColors. The selection helpers read the same
 * list back to report the chosen row or every code. The connection's pendingRequest slot is shared
 * with other screens: a new request is only made while it is empty, and it is cleared after the
 * wait.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fennoto.common.common.component.CellIcons;
import com.fennoto.common.common.component.CellPosition;
import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.util.ChangeFormatter;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.data.KLineList;
import com.fennoto.common.market.data.MarketItem;
import com.fennoto.common.market.util.QueryTimeoutException;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 排行结果界面
 */
public class RankList extends MarketDataTableUITemplate {

    /**
     * channel connecting with back end
     */
    private HistoryDownloader connection;
    /**
     * 市场参数
     */
    private char marketCode;
    /**
     * 商品组参数
     */
    private char marketGroup;
    /**
     * 排行方式
     */
    private int sortType;
    /**
     * Reused across refreshes; it is both the outgoing request and the container the reply fills.
     */
    private KLineList rankRequest;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final int getColumnTitleArrayId() {
        int res;
        // Sort types map to column title sets in pairs: 0 and 1 use the rise set, 3 and 4 the fall
        // set, and 2 and 5 the commission set. Types 6, 7 and 8 each have their own set, and
        // anything else uses the default titles.
        switch (this.sortType) {
            case 0:
            case 1:
                // 涨幅榜
                res = MarketConfig.getResourceId(this.resources, "rank_titles_upExtent",
                        "array");
                break;
            case 3:
            case 4:
                // 跌幅榜
                res = MarketConfig.getResourceId(this.resources,
                        "rank_titles_downExtent", "array");
                break;
            case 2:
            case 5:
                // 委比
                res = MarketConfig.getResourceId(this.resources,
                        "rank_titles_commission", "array");
                break;
            case 8:
                res = MarketConfig.getResourceId(this.resources,
                        "rank_titles_totalValue", "array");
                break;
            case 6:
                res = MarketConfig
                        .getResourceId(this.resources, "rank_titles_amplitude", "array");
                break;
            case 7:
                res = MarketConfig.getResourceId(this.resources,
                        "rank_titles_volumeRatio", "array");
                break;
            default:
                res = MarketConfig.getResourceId(this.resources, "rank_titles_default",
                        "array");
                break;
        }
        return res;
    }


    @Override
    protected final void fillColors(final int[] colorArray) {

        // Index 0 gets sampleWidthCjk8; every other index gets sampleWidth9.
        for (int i = 0; i < colorArray.length; i++) {
            if (i == 0) {
                colorArray[i] = this.sampleWidthCjk8;
            } else {
                colorArray[i] = this.sampleWidth9;
            }
        }

    }

    @Override
    protected void onResume() {

        // 设置市场参数
        this.marketCode = 'E';
        // 设置商品组参数
        this.marketGroup = 'A';
        // 设置排行方式
        this.sortType = 0;

        final Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            this.marketCode = bundle.getChar("code");
            this.marketGroup = bundle.getChar("group");
            this.sortType = bundle.getInt("sort");
        }

        // Only market E turns on the delay tip on the top toolbar.
        if (String.valueOf(this.marketCode).equals("E")) {
            this.getTopToolBar().setDelayTipEnabled(true);
            this.getTopToolBar().postInvalidate();
        }
        // The market fields are set first, so they are already in place when the template's
        // onResume runs.
        super.onResume();
    }


    /**
     * 排行榜底部功能栏
     *
     * @param toolbar toolbar to be setup
     */
    @Override
    protected final void setupToolBar(final ToolBar toolbar) {
        toolbar.addItem(new MenuItemData(MarketConfig.getResourceId(this.resources,
                "bottom_choice", "string"), MarketConfig.getResourceId(this.resources,
                "menu_zixuan1", "drawable"), MarketConfig.getResourceId(this.resources,
                "menu_zixuan2", "drawable")));


        toolbar.addItem(new MenuItemData(MarketConfig.getResourceId(this.resources,
                "bottom_index", "string"), MarketConfig.getResourceId(this.resources,
                "menu_zhishu1", "drawable"), MarketConfig.getResourceId(this.resources,
                "menu_zhishu2", "drawable")));

        toolbar.addItem(new MenuItemData(MarketConfig.getResourceId(this.resources,
                "bottom_price", "string"), MarketConfig.getResourceId(this.resources,
                "menu_baojia1", "drawable"), MarketConfig.getResourceId(this.resources,
                "menu_baojia2", "drawable")));

        toolbar.addItem(new MenuItemData(MarketConfig.getResourceId(this.resources,
                "bottom_refresh", "string"), MarketConfig.getResourceId(this.resources,
                "menu_shuanxin1", "drawable"), MarketConfig.getResourceId(this.resources,
                "menu_shuanxin2", "drawable")));

        toolbar.addItem(new MenuItemData(MarketConfig.getResourceId(this.resources,
                "bottom_more", "string"), MarketConfig.getResourceId(this.resources,
                "menu_caidan1", "drawable"), MarketConfig.getResourceId(this.resources,
                "menu_caidan2", "drawable")));
        toolbar.addItem(new MenuItemData(MarketConfig.getResourceId(this.resources,
                "bottom_back", "string"), MarketConfig.getResourceId(this.resources,
                "menu_fanhui1", "drawable"), MarketConfig.getResourceId(this.resources,
                "menu_fanhui2", "drawable")));
        final RankBottomBarListener listener = new RankBottomBarListener(this);
        toolbar.setListener(listener);

    }

    /**
     * 构造排行结果展示列表
     *
     * @param dataModel datamodel for holding data
     * @return table rows
     */
    @Override
    protected final CharSequence[][] buildRows(final Object dataModel) {
        final CharSequence[][] items;
        // Each reply item becomes four cells: name, change, changeRate and code. The change uses
        // item.type as its decimal setting, and the rate uses two decimals except for sort type 8,
        // which uses the abbreviated format.
        if (dataModel != null && dataModel instanceof KLineList) {
            KLineList result = (KLineList) dataModel;
            final Map<CellPosition, CellIcons> iconMap = new HashMap<CellPosition, CellIcons>();
            items = new CharSequence[result.bars.size()][4];
            for (int i = 0; i < result.bars.size(); i++) {
                final MarketItem item = (MarketItem) result.bars.get(i);
                items[i][0] = item.name;
                // 更新报价
                items[i][1] = NumberUtils
                        .formatDecimal(item.change, item.type);
                switch (this.sortType) {
                    case 8:
                        items[i][2] = NumberUtils
                                .formatAbbreviated(item.changeRate, true);
                        break;
                    default:
                        items[i][2] = NumberUtils
                                .formatDecimal(item.changeRate, 2);
                        break;
                }

                String stockcode = item.code;
                // A leading E is stripped, then a leading N is stripped from the result. For
                // example, "E00700" shows as "00700".
                if (stockcode != null && stockcode.startsWith("E")) {
                    stockcode = stockcode.substring(1);
                }
                if (stockcode != null && stockcode.startsWith("N")) {
                    stockcode = stockcode.substring(1);
                }
                items[i][3] = stockcode;
                // The direction is read from the formatted rate text: "-1.25" gives a down icon,
                // while "0.00" and "1.25" give up icons. A normal and a pressed drawable are
                // registered for column 2 of each row.
                final boolean isUp = !items[i][2]
                        .toString().startsWith("-");
                iconMap.put(new CellPosition(i, 2),
                        new CellIcons(RankList.this.getButtonDrawable(MarketConfig.sortMode,
                                isUp, false), RankList.this.getButtonDrawable(
                                MarketConfig.sortMode, isUp, true)));
            }
            getTable().setCellBackgrounds(iconMap);
        } else {
            // Returns null for any other data model, and the cell icons are left as they were.
            items = null;
        }
        return items;
    }

    /**
     * 构造对盘口数据依据预定义颜色的绘制，默认盘口同样色
     *
     * @param dataModel datamodel for holding data
     * @return colors
     */
    @Override
    protected final int[] createDefaultColors(final Object dataModel) {
        // The template's colours are kept unless the model is a KLineList. In that case there is
        // one colour per row, chosen by the sign of ChangeFormatter.difference(change, price):
        // positive gives type 0, negative type 1 and zero type 2.
        int[] colors = super.createDefaultColors(dataModel);
        if (dataModel != null && dataModel instanceof KLineList) {
            final KLineList result = (KLineList) dataModel;
            colors = new int[result.bars.size()];
            for (int i = 0; i < colors.length; i++) {
                final MarketItem item = (MarketItem) result.bars.get(i);
                final double diff = ChangeFormatter.difference(item.change, item.price);
                if (diff > 0.0) {
                    colors[i] = MarketConfig
                            .getColorByType(this.resources, MarketConfig.sortMode, 0);
                } else if (diff < 0.0) {
                    colors[i] = MarketConfig
                            .getColorByType(this.resources, MarketConfig.sortMode, 1);
                } else {
                    colors[i] = MarketConfig
                            .getColorByType(this.resources, MarketConfig.sortMode, 2);
                }
            }
        }
        return colors;
    }

    @Override
    protected final String getSortKey() {
        return this.resources.getString(MarketConfig.getResourceId(this.resources,
                "rank_title", "string"));
    }

    private MarketItem buildMenuDialog() {
        MarketItem result = null;
        try {
            // With no selection (-1) the first row is used.
            int touchRow = this.getTable().getSelectedRow();
            if (touchRow == -1) {
                touchRow = 0;
            }
            final Object dataModel = this.getDataSource();
            if (dataModel != null && dataModel instanceof KLineList) {
                result = (MarketItem) ((KLineList) dataModel).bars.get(touchRow);
            }
        } catch (final Exception e) {
            Log.e(this.logTag, "getSelectedItem():" + e);
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    @Override
    protected final void onDataChanged() {
        // Opens RankSpinner, bringing an existing instance to the front instead of stacking a new
        // one, then flags this screen to reload.
        final Intent intent = new Intent();
        intent.setClass(this, RankSpinner.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.startActivity(intent);
        this.markNeedsReload();
    }

    @Override
    protected final Object createDataModel() {
        this.connection = HistoryDownloader.getInstance(0);
        // A new request is only built while no other request holds the connection's pending slot;
        // otherwise the previous rankRequest is returned unchanged, which is null before the first
        // successful build.
        if (this.connection.pendingRequest == null) {
            if (this.rankRequest == null) {
                this.rankRequest = new KLineList();
            }
            this.rankRequest.openFlag = this.marketCode;
            this.rankRequest.closeFlag = this.marketGroup;
            // The count and offset fields carry the sort type and the refresh interval.
            this.rankRequest.count = this.sortType;
            this.rankRequest.offset = MarketConfig.refreshSecondsK;
            this.rankRequest.state = 0;
            MarketConfig.isRunning = false;
            final HistoryDownloader connection = this.connection;
            final KLineList request = this.rankRequest;
            request.type = MarketConfig.languageIndex;
            // 46-byte packet: length, request type 15016, session, client id, market, group, sort, offset
            final byte[] lengthBytes = NumberUtils.intToBytes(46, 4);
            final byte[] typeBytes = NumberUtils.intToBytes(15016, 2);
            final byte[] sessionBytes = MarketConfig.keyBuffer;
            final byte[] clientBytes = NumberUtils.intToBytes(request.type, 2);
            final byte[] codeBytes = NumberUtils.intToBytes(request.openFlag, 1);
            final byte[] groupBytes = NumberUtils.intToBytes(request.closeFlag, 1);
            final byte[] sortBytes = NumberUtils.intToBytes(request.count, 1);
            final byte[] offsetBytes = NumberUtils.intToBytes(request.offset, 2);
            final byte[] packet = new byte[46];
            NumberUtils.copyBytesTo(lengthBytes, packet, 0);
            NumberUtils.copyBytesTo(typeBytes, packet, 4);
            // The session buffer starts at byte 6 and the client id at byte 39, leaving 33 bytes
            // for the session. The one-byte market, group and sort fields sit at 41, 42 and 43,
            // and the two-byte offset fills 44–45.
            NumberUtils.copyBytesTo(sessionBytes, packet, 6);
            NumberUtils.copyBytesTo(clientBytes, packet, 39);
            NumberUtils.copyBytesTo(codeBytes, packet, 41);
            NumberUtils.copyBytesTo(groupBytes, packet, 42);
            NumberUtils.copyBytesTo(sortBytes, packet, 43);
            NumberUtils.copyBytesTo(offsetBytes, packet, 44);
            // isRunning was cleared above, so this normally claims the pending slot. The packet is
            // only queued when the socket is connected; otherwise fetch runs with nothing sent.
            if (!MarketConfig.isRunning) {
                connection.pendingRequest = request;
                if (connection.connection != null && connection.connection.isConnected()) {
                    connection.connection.enqueue(packet);
                }
            }
            try {
                QuoteService.fetch(this.rankRequest);
            } catch (final QueryTimeoutException ex) {
                // On timeout the partially filled request is still turned into rows and returned.
                this.buildRows(this.rankRequest);
                return this.rankRequest;
            } finally {
                // Always frees the pending slot, so the next refresh, or another screen's request,
                // can proceed.
                this.connection.pendingRequest = null;
            }
        }
        return this.rankRequest;
    }

    @Override
    protected final String[] getSelectedStock() {
        final MarketItem item = this.buildMenuDialog();
        // Returns {code, name} for the selected or first row, or null when there is none.
        return item != null ? new String[]{item.code, item.name} : null;
    }

    @Override
    protected final String[] getSelectedStocks() {
        final Object dataModel = this.getDataSource();
        String[] result = null;
        // Codes are returned in row order with their market prefix kept, unlike the code column
        // shown in the table.
        if (dataModel != null && dataModel instanceof KLineList) {
            final KLineList list = (KLineList) dataModel;
            result = new String[list.bars.size()];
            for (int i = 0; i < result.length; ++i) {
                result[i] = ((MarketItem) list.bars.get(i)).code;
            }
        }
        return result;
    }

    @Override
    protected final int getDisplayMode() {
        // The display mode comes back as the resource id of the "menu_systemsetting" string.
        return MarketConfig.getResourceId(this.resources, "menu_systemsetting", "string");
    }

    @Override
    protected void onDestroy() {
        // References to the shared connection and the reply list are dropped before the template
        // tears down; a collection is then requested.
        connection = null;
        rankRequest = null;
        super.onDestroy();
        System.gc();
    }
    

}
