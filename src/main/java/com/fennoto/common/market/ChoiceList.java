/*
 * Watch-list screen built on MarketDataTableUITemplate. createDataModel loads the watched codes,
 * requests their quotes in two rounds and returns the shared CodeList2. buildRows turns its
 * entries into eleven-column text rows, drops index codes when they are hidden and sets
 * backgrounds for the change column. createDefaultColors gives each row a color by the sign of its
 * change. The selection helpers read that same list, and getSelectedStocks returns the code array
 * from the last load.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.util.Log;

import com.fennoto.common.common.component.CellIcons;
import com.fennoto.common.common.component.CellPosition;
import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.util.ChangeFormatter;
import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.data.CodeList2;
import com.fennoto.common.market.data.QuoteItem;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.common.market.util.QueryTimeoutException;

import java.util.HashMap;
import java.util.Map;

/** 自选页面 */
public class ChoiceList extends MarketDataTableUITemplate {

    /**
     * 获取当前选中的行情项
     * 
     * @return 当前选中的行情项，出错时为<code>null</code>
     */
    private QuoteItem buildMenuDialog() {
        // Reads the entry at the table's selected row and uses row 0 when nothing is selected. Any
        // exception while reading is logged and gives null, and so does a data source that is not
        // a CodeList2.
        QuoteItem item = null;
        try {
            int selectedRow = this.getTable().getSelectedRow();
            if (selectedRow == -1) {// 无选择任何项目
                selectedRow = 0;
            }
            Object obj = getDataSource();
            if (obj != null && obj instanceof CodeList2) {
                item = ((CodeList2) obj).entries.get(selectedRow);
            }
        } catch (Exception e) {
            Log.e(logTag, "getSelectedItem():" + e);
            e.printStackTrace();
        }
        return item;
    }

    /** 自选股数据 */
    private CodeList2 choiceList;

    /** 自选股代码列表 */
    private String[] choiceNames;

    /** 行情数据请求器 */
    private HistoryDownloader quoteLoader = HistoryDownloader.getInstance(0);

    @Override
    protected final Object createDataModel() {
        // While a request is still pending, the list from the previous call is returned unchanged
        // instead of starting another.
        if (quoteLoader.pendingRequest != null) {
            return choiceList;
        }
        choiceNames = QuoteService.loadChoiceNames(this);
        // With no watched codes the list is set to null, which buildRows turns into null rows.
        if (choiceNames == null || choiceNames.length <= 0) {
            choiceList = null;
            return choiceList;
        }
        if (choiceList == null) {
            choiceList = new CodeList2();
        }
        // Resets the list to cover every watched code, unanswered.
        choiceList.codes = choiceNames;
        choiceList.count = choiceNames.length;
        choiceList.state = 0;
        MarketConfig.isRunning = false;
        quoteLoader.sendBatchRequest(choiceList);
        try {
            QuoteService.fetch(choiceList);
            // Set back to 0 (unanswered) so the second reply is taken in and waited for.
            choiceList.state = 0;// 从头获取
            MarketConfig.isRunning = false;
            quoteLoader.requestCodeList(choiceList);
            QuoteService.fetch(choiceList);
        } catch (QueryTimeoutException e) {
            // On a timeout the rows are built anyway, which sets the table's cell backgrounds and
            // removes hidden index entries from the list before it is returned.
            buildRows(choiceList);
        } finally {
            // The pending marker is cleared in every outcome, timeout included, so the next call
            // sends a fresh request.
            quoteLoader.pendingRequest = null;
        }

        return choiceList;
    }

    @Override
    protected final void setupToolBar(ToolBar toolBar) {
        // Six items are added in this order, each with a label string and two drawables, before
        // the listener is attached.
        toolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_rank", "string"), MarketConfig
                .getResourceId(resources, "menu_paihangbang1", "drawable"), MarketConfig.getResourceId(resources,
                "menu_paihangbang2", "drawable")));
        toolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_index", "string"), MarketConfig
                .getResourceId(resources, "menu_zhishu1", "drawable"),
                MarketConfig.getResourceId(resources, "menu_zhishu2", "drawable")));
        toolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_price", "string"), MarketConfig
                .getResourceId(resources, "menu_baojia1", "drawable"),
                MarketConfig.getResourceId(resources, "menu_baojia2", "drawable")));

        toolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_refresh", "string"),
                MarketConfig.getResourceId(resources, "menu_shuanxin1", "drawable"),
                MarketConfig.getResourceId(resources, "menu_shuanxin2", "drawable")));
        toolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_more", "string"), MarketConfig
                .getResourceId(resources, "menu_caidan1", "drawable"),
                MarketConfig.getResourceId(resources, "menu_caidan2", "drawable")));
        toolBar.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_back", "string"), MarketConfig
                .getResourceId(resources, "menu_fanhui1", "drawable"),
                MarketConfig.getResourceId(resources, "menu_fanhui2", "drawable")));

        toolBar.setListener(new ChoiceListMenuListener(this));
    }

    @Override
    protected final void fillColors(int[] index) {
        // Entry 0, the name column, gets sampleWidthCjk8 and every other entry gets sampleWidth9;
        // an empty array is left untouched.
        for (int i = 0; i < index.length; i++) {
            if (i == 0) {// 第一列为名称
                index[i] = sampleWidthCjk8;
            } else {
                index[i] = sampleWidth9;
            }
        }
    }

    @Override
    protected final CharSequence[][] buildRows(Object dataModel) {
        CharSequence[][] sources = null;
        if (dataModel != null && dataModel instanceof CodeList2) {
            Map<CellPosition, CellIcons> backImages = new HashMap<CellPosition, CellIcons>();
            final CodeList2 codeList = (CodeList2) dataModel;
            // Rows are allocated for the list's size before any removal, eleven columns each.
            sources = new CharSequence[codeList.entries.size()][11];
            int i = 0;
            while (i < codeList.entries.size()) {
                QuoteItem qi = codeList.entries.get(i);

                // 是否显示大盘指数
                if (!MarketConfig.showIndexes && MarketConfig.lockLevel == 0) {
                    if (qi.code.startsWith("A") || qi.code.startsWith("B")) {
                        codeList.entries.remove(i);
                        continue;
                    }
                }
                sources[i][0] = qi.name;
                sources[i][1] = NumberUtils.formatDecimal(qi.lastPrice, qi.decimals);
                sources[i][2] = ChangeFormatter.formatChangePercent(qi.lastPrice, qi.prevClose).replace("%", "");
                sources[i][3] = ChangeFormatter.formatChange(qi.lastPrice, qi.prevClose, qi.decimals);
                sources[i][4] = NumberUtils.formatAbbreviated(qi.volume, true);
                sources[i][5] = NumberUtils.formatAbbreviated(qi.amount, true);
                sources[i][6] = NumberUtils.formatDecimal(qi.prevClose, qi.decimals);
                sources[i][7] = NumberUtils.formatDecimal(qi.high, qi.decimals);
                sources[i][8] = NumberUtils.formatDecimal(qi.low, qi.decimals);
                sources[i][9] = NumberUtils.formatDecimal(qi.open, qi.decimals);
                // 最后一列存股票名称
                sources[i][10] = QuoteService.getName(qi.code);
                // Any text that does not start with a minus sign counts as up, a zero change
                // included.
                boolean isUp = !sources[i][2].toString().startsWith("-");
                int bkFirst = this.getButtonDrawable(MarketConfig.sortMode, isUp, false);
                int bkSecond = this.getButtonDrawable(MarketConfig.sortMode, isUp, true);
                CellIcons ci = new CellIcons(bkFirst, bkSecond);
                // Each row gets a background entry only for column 2, keyed by the row's final
                // index after removals.
                backImages.put(new CellPosition(i, 2), ci);
                i++;
            }
            this.getTable().setCellBackgrounds(backImages);
        }
        // The copy is sized by the list after removals, so rows left empty by removed index codes
        // are dropped. An empty watch list has no rows.
        if (sources == null) {
            return null;
        }
        final CharSequence[][] tmp = new CharSequence[choiceList.entries.size()][11];
        for (int i = 0; i < sources.length; i++) {
            try {
                if (sources[i] != null) {
                    tmp[i] = sources[i];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tmp;
    }

    @Override
    protected final int getColumnTitleArrayId() {
        return MarketConfig.getResourceId(resources, "stock_titles", "array");
    }

    @Override
    protected final int[] createDefaultColors(Object ds) {

        // The base colors are kept only when ds is not a CodeList2; otherwise they are replaced by
        // one color per entry.
        int[] colors = super.createDefaultColors(ds);
        if (ds != null && ds instanceof CodeList2) {
            final CodeList2 codeList = (CodeList2) ds;
            colors = new int[codeList.entries.size()];
            for (int i = 0; i < colors.length; i++) {
                QuoteItem qi = codeList.entries.get(i);
                double diff = ChangeFormatter.difference(qi.lastPrice, qi.prevClose);
                // Rising entries get color type 0, falling ones type 1 and unchanged ones type 2,
                // each looked up for the current sortMode.
                if (diff > 0) {
                    colors[i] = MarketConfig.getColorByType(resources, MarketConfig.sortMode, 0);
                } else if (diff < 0) {
                    colors[i] = MarketConfig.getColorByType(resources, MarketConfig.sortMode, 1);
                } else {
                    colors[i] = MarketConfig.getColorByType(resources, MarketConfig.sortMode, 2);
                }
            }
        }
        return colors;
    }

    @Override
    protected final String getSortKey() {
        return resources.getString(MarketConfig.getResourceId(resources, "choice_label", "string"));
    }

    @Override
    protected final void onDataChanged() {
        Intent intent = new Intent();
        intent.setClass(this, InquiryActivity.class);
        // REORDER_TO_FRONT brings an existing InquiryActivity to the front instead of starting a
        // second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        this.startActivity(intent);
    }

    @Override
    protected final int getDisplayMode() {
        return MarketConfig.getResourceId(resources, "inquiry_text", "string");
    }

    @Override
    protected final String[] getSelectedStock() {
        String[] temp = null;
        QuoteItem item = buildMenuDialog();
        // Returns the code and name of the selected entry, or null when none could be read.
        if (item != null) {
            temp = new String[] { item.code, item.name };
        }
        return temp;
    }

    @Override
    protected final String[] getSelectedStocks() {
        // This is the code array from the latest createDataModel call that got past the pending
        // check, so it is null before the first load and null or empty when nothing is watched.
        return choiceNames;
    }

    @Override
    protected void onResume() {
        // Each resume marks the data for reload and enables the top bar's delay tip before the
        // base class resumes. postInvalidate requests a redraw and may be called from any thread.
        markNeedsReload();
        getTopToolBar().setDelayTipEnabled(true);
        getTopToolBar().postInvalidate();
        super.onResume();
    }
}
