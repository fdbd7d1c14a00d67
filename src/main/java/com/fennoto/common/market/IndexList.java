/*
 * Shows a table of market index quotes for a fixed list of index codes, with a row of tab labels
 * above it and a bottom toolbar. On resume the tab row is built by stopRefreshThread and inserted
 * at the top of the centre layout, and a background IndexDelayTask is started. createDataModel
 * fills a reused CodeList2 with the current codes and fetches quotes. buildRows,
 * createDefaultColors and getColumnTitleArrayId then turn that list into cell text, row colours
 * and column titles. The current tab index, sortColumn, picks the column layout and the toolbar
 * market.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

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

public class IndexList extends MarketDataTableUITemplate {

    LinearLayout sortHeader;
    /**
     * Shared quote downloader; its pendingRequest field is checked and cleared by createDataModel.
     */
    private HistoryDownloader dataCache = HistoryDownloader.getInstance(0);
    /**
     * Codes queried by createDataModel and returned by getSelectedStocks; the Hong Kong list is
     * the starting value.
     */
    String[] codes = hkIndexCodes;
    /**
     * Index of the selected tab label; it also chooses the column layout in buildRows and
     * getColumnTitleArrayId.
     */
    int sortColumn = 0;
    private final int mode = 0;
    /**
     * Reused between loads: createDataModel creates it once and then only overwrites its fields.
     */
    private CodeList2 indexData;
    final static String[] usIndexCodes = {"NDJI", "NNASDAQ", "NSP500"};
    final static String[] hkIndexCodes = {"EHSI", "EHSCEI", "EHSCCI"};
    final static String[] cnIndexCodes = {"B1A0001", "B1A0002", "A399001", "A399300", "A399005", "A399002", "A399003", "A399006"};
    final static String[] globalIndexCodes = {"EDJ", "ENDX", "ESP", "EFTSE", "EDAX", "ECAC", "ENIK", "ESEOUL", "ETWWI", "ESST", "EAAOI", "EBKS", "EMANILA", "EJKTC", "EKLC"};
    public final static String[] fxIndexCodes = {"EHIFC", "EHMFC", "EHCFC", "EHEFC", "ECUFC"};

    /**
     * Handler created with this activity passed in, so it can call back into this screen.
     */
    Handler refreshHandler = new IndexListHandler(this);


    public IndexList() {
    }

    @Override
    protected final void setupToolBar(ToolBar tb) {
        tb.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_rank", "string"),
                MarketConfig.getResourceId(resources, "menu_paihangbang1", "drawable"),
                MarketConfig.getResourceId(resources, "menu_paihangbang2", "drawable")));
        tb.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_choice", "string"),
                MarketConfig.getResourceId(resources, "menu_zixuan1", "drawable"),
                MarketConfig.getResourceId(resources, "menu_zixuan2", "drawable")));
        tb.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_price", "string"),
                MarketConfig.getResourceId(resources, "menu_baojia1", "drawable"),
                MarketConfig.getResourceId(resources, "menu_baojia2", "drawable")));
        tb.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_refresh", "string"),
                MarketConfig.getResourceId(resources, "menu_shuanxin1", "drawable"),
                MarketConfig.getResourceId(resources, "menu_shuanxin2", "drawable")));
        tb.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_more", "string"),
                MarketConfig.getResourceId(resources, "menu_caidan1", "drawable"),
                MarketConfig.getResourceId(resources, "menu_caidan2", "drawable")));
        tb.addItem(new MenuItemData(MarketConfig.getResourceId(resources, "bottom_back", "string"),
                MarketConfig.getResourceId(resources, "menu_fanhui1", "drawable"),
                MarketConfig.getResourceId(resources, "menu_fanhui2", "drawable")));
        tb.setListener(new IndexMenuListener(this));
    }


    /**
     * Builds the tab row from the "index_sort" string array: one equal-weight TextView per label,
     * skipping some labels according to MarketConfig, and inserts the row at child index 0 of the
     * centre layout.
     */
    private void stopRefreshThread() {
//刷新表头
        sortHeader = new LinearLayout(this);
        sortHeader.setBackgroundResource(MarketConfig.getResourceId(resources, "markettableheaderbg", "drawable"));
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        sortHeader.setLayoutParams(lp);

        final String[] label = resources.getStringArray(MarketConfig.getResourceId(resources, "index_sort", "array"));
        final TextView tview = new TextView(this);
        Paint.FontMetrics fm = tview.getPaint().getFontMetrics();
        // The cast applies to the ceil result before the shift, so this is half the text height
        // rounded down. For example, descent minus top of 20.4 gives 21, and 21 >> 1 gives 10.
        int padding = (int) Math.ceil(fm.descent - fm.top) >> 1;//ceil
        int count = label.length;
        // Skipped labels keep their original index as view id. The ids, and so sortColumn, always
        // match positions in the label array, not positions in the row.
        for (int i = 0; i < count; i++) {

            // Some tabs are hidden depending on the market configuration
            if (MarketConfig.marketSwitchEnabled == false && i == count - 2) {
                continue;
            }
            if (MarketConfig.showIndexes == false && MarketConfig.lockLevel == 0 && i == count - 3) {
                continue;
            }
            if (MarketConfig.isLoaded && i == count - 4) {
                continue;
            }

            final TextView item = new TextView(this);
            item.setId(i);

            item.setText(label[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, padding, 1, padding);

            item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

            // Each label gets its own listener, which receives the same vertical padding.
            item.setOnClickListener(new IndexTypeClickListener(this, padding));
            // The current tab is drawn on the "shape" background with black text, and all others
            // have no background and white text.
            if (sortColumn == i) {
                item.setBackgroundResource(MarketConfig.getResourceId(resources, "shape", "drawable"));
                item.setTextColor(Color.BLACK);
            } else {
                item.setBackgroundDrawable(null);
                item.setTextColor(Color.WHITE);
            }
            // When tab 3 is current, the delay tip is switched on as each label is added.
            if (sortColumn == 3) {
                invalidateTable();
            }

            sortHeader.addView(item);
        }
        // Index 0 is relied on by onResume, which removes the child at that index before
        // rebuilding the row.
        this.getCenterLayout().addView(sortHeader, 0);
    }

    final void selectHkMarket() {
        // Hong Kong quotes enable the delay tip; selectOtherMarket below clears the market and
        // disables it.
        getTopToolBar().setDelayTipEnabled(true);
        getTopToolBar().setMarket("HKG");
    }

    final void selectOtherMarket() {
        getTopToolBar().setDelayTipEnabled(false);
        getTopToolBar().setMarket("");
    }

    /**
     * Does nothing once MarketConfig.isLoaded is set; otherwise it shows the delay tip and
     * requests a redraw from any thread via postInvalidate.
     */
    final void invalidateTable() {
        if (!MarketConfig.isLoaded) {
            getTopToolBar().setShowDelayTip(true);
            getTopToolBar().postInvalidate();
        }
    }

    // Tabs 0 and 1 show Hong Kong quotes, the others no market
    final void updateMarketForTab() {
        // For example, sortColumn 1 selects "HKG" with the tip enabled, and 4 clears the market;
        // values above 4 leave the toolbar unchanged.
        switch (sortColumn) {
            case 0:
            case 1:
                selectHkMarket();
                break;
            case 2:
            case 3:
            case 4:
                selectOtherMarket();
                break;
            default:
                break;
        }
    }

    /**
     * The counterpart of invalidateTable: it hides the delay tip, again only while
     * MarketConfig.isLoaded is false.
     */
    final void hideDelayTip() {
        if (!MarketConfig.isLoaded) {
            getTopToolBar().setShowDelayTip(false);
            getTopToolBar().postInvalidate();
        }
    }


     /**
      * Returns the quote of the selected table row, falling back to row 0 when nothing is
      * selected. It returns null when the data source is not a CodeList2, and also when any
      * exception occurs (such as an index past the end of the entries), after logging it.
      */
     private QuoteItem getSelectedItem2() {
        QuoteItem item = null;
        try {
            int index = getTable().getSelectedRow();
            if (index == -1) {
                index = 0;
            }
            Object data = this.getDataSource();
            if (data == null || !(data instanceof CodeList2)) {
                return null;
            }
            item = ((CodeList2) data).entries.get(index);
        } catch (Exception e) {
            Log.e(logTag, "getSelectedItem():" + e);
            e.printStackTrace();
        }
        return item;
    }
    
   
    @Override
    protected final Object createDataModel() {
        // Loads only when no request is pending. Otherwise the current indexData is returned as it
        // is, which may be null or hold older values.
        if (dataCache.pendingRequest == null) {
            if (codes != null && codes.length > 0) {
                if (indexData == null) {
                    indexData = new CodeList2();
                }
                // The code list, its count and its state are reset on every load, because the same
                // object is reused.
                indexData.codes = codes;
                indexData.count = codes.length;
                indexData.state = 0;
                MarketConfig.isRunning = false;
                // The order is batch request, fetch, then code-list request and fetch again, with
                // state and the running flag reset before the second request.
                this.dataCache.sendBatchRequest(indexData);
                try {
                    QuoteService.fetch(indexData);
                    indexData.state = 0;
                    MarketConfig.isRunning = false;
                    this.dataCache.requestCodeList(indexData);
                    QuoteService.fetch(indexData);
                } catch (QueryTimeoutException exp) {
                    buildRows(indexData);
                } finally {
                    // Cleared whether the fetches succeed or throw, so the next call can start a
                    // new load.
                    dataCache.pendingRequest = null;
                }
            } else {
                // A null or empty code list drops any earlier data, so null is returned.
                indexData = null;
            }
        }
        return indexData;
    }


    @Override
    protected final void fillColors(int[] width) {
        for (int i = 0; i < width.length; i++) {
            if (i == 0) {
                width[i] = sampleWidthCjk8;
            } else {
                width[i] = sampleWidth9;
            }
        }
    }

    @Override
    protected final CharSequence[][] buildRows(Object data) {
        CharSequence[][] rows = null;
        if (data == null || !(data instanceof CodeList2)) {
            return rows;
        }
        CodeList2 codeList2 = (CodeList2) data;
        Map<CellPosition, CellIcons> cellMap = new HashMap<CellPosition, CellIcons>();
        rows = new CharSequence[codeList2.entries.size()][11];
        for (int i = 0; i < codeList2.entries.size(); i++) {
            QuoteItem item = codeList2.entries.get(i);
            // An empty name falls back to a name looked up from the code.
            if ("".equals(item.name)) {
                rows[i][0] = QuoteService.getName(item.code);
            } else {
                rows[i][0] = item.name;
            }
            rows[i][1] = NumberUtils.formatDecimal(item.lastPrice, item.decimals);
            // The percent sign is stripped here; the sign test below reads this text.
            rows[i][2] = ChangeFormatter.formatChangePercent(item.lastPrice, item.prevClose).replace("%", "");
            rows[i][3] = ChangeFormatter.formatChange(item.lastPrice, item.prevClose, item.decimals);
            switch (this.sortColumn) {
                // Tab 3 has no volume or amount columns, so the later fields shift left by two and
                // slots 9 and 10 stay null.
                case 3:
                    rows[i][4] = NumberUtils.formatDecimal(item.prevClose, item.decimals);
                    rows[i][5] = NumberUtils.formatDecimal(item.high, item.decimals);
                    rows[i][6] = NumberUtils.formatDecimal(item.low, item.decimals);
                    rows[i][7] = NumberUtils.formatDecimal(item.open, item.decimals);
                    rows[i][8] = QuoteService.getName(item.code);
                    break;
                default:
                    rows[i][4] = NumberUtils.formatAbbreviated(item.volume, true);
                    rows[i][5] = NumberUtils.formatAbbreviated(item.amount, true);
                 
                    rows[i][6] = NumberUtils.formatDecimal(item.prevClose, item.decimals);
                    rows[i][7] = NumberUtils.formatDecimal(item.high, item.decimals);
                    rows[i][8] = NumberUtils.formatDecimal(item.low, item.decimals);
                    rows[i][9] = NumberUtils.formatDecimal(item.open, item.decimals);
                    rows[i][10] = QuoteService.getName(item.code);
                    break;
            }
            boolean flag = true;
            // A leading minus marks a fall; zero or positive keeps the rising drawables.
            if (rows[i][2].toString().startsWith("-")) {
                flag = false;

            }
            CellIcons cell = new CellIcons(
                    this.getButtonDrawable(MarketConfig.sortMode, flag, false),
                    this.getButtonDrawable(MarketConfig.sortMode, flag, true));
            cellMap.put(new CellPosition(i, 2), cell);
        }
        // The map is rebuilt on every call, so the table receives backgrounds for the current rows
        // only.
        this.getTable().setCellBackgrounds(cellMap);
        return rows;
    }


    @Override
    protected final int getColumnTitleArrayId() {

        // Tab 3 uses its own title array to match the shorter row layout built in buildRows; all
        // other tabs share "stock_titles".
        switch (this.sortColumn) {
            case 3:
                return MarketConfig.getResourceId(resources, "global_index_stock_titles", "array");
            default:
                return MarketConfig.getResourceId(resources, "stock_titles", "array");
        }
    }

    @Override
    protected final int[] createDefaultColors(Object data) {
        int[] colors = super.createDefaultColors(data);
        if (data == null || !(data instanceof CodeList2)) {
            return colors;
        }
        CodeList2 codeList2 = (CodeList2) data;
        colors = new int[codeList2.entries.size()];
        for (int i = 0; i < colors.length; i++) {
            QuoteItem item = codeList2.entries.get(i);
            double diff = ChangeFormatter.difference(item.lastPrice, item.prevClose);
            if (diff > 0) {
                colors[i] = MarketConfig.getColorByType(resources, MarketConfig.sortMode, 0);
            } else if (diff < 0) {
                colors[i] = MarketConfig.getColorByType(resources, MarketConfig.sortMode, 1);
            } else {
                colors[i] = MarketConfig.getColorByType(resources, MarketConfig.sortMode, 2);
            }
        }
        return colors;
    }

    @Override
    protected final String getSortKey() {
        return resources.getString(MarketConfig.getResourceId(resources, "index_label", "string"));
    }

    @Override
    protected final void onDataChanged() {
        // Brings InquiryActivity to the front with FLAG_ACTIVITY_REORDER_TO_FRONT, which reuses an
        // existing instance instead of stacking a new one.
        Intent intent = new Intent();
        intent.setClass(this, InquiryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    protected final int getDisplayMode() {
        // Returns a string resource id, not a mode value.
        return MarketConfig.getResourceId(resources, "inquiry_text", "string");
    }

    
      @Override
    protected final String[] getSelectedStock() {
        QuoteItem item = this.getSelectedItem2();
        // Gives the code and name of the selected quote as a two-element array, or null when no
        // quote can be read.
        return ((item != null) ? new String[]{item.code, item.name} : null);
    }

    @Override
    protected final String[] getSelectedStocks() {
        return codes;
    }

    @Override
    protected void onResume() {
        // The reload flag is read before super.onResume runs, so the value used is the one from
        // before the superclass resume logic.
        boolean flag = this.needsReloadFlag();
        super.onResume();
        // On the first resume the tab row does not exist yet. Later it is rebuilt only when a
        // reload is needed, which first removes the old row at index 0 so two rows never stack.
        if (sortHeader == null) {
            this.stopRefreshThread();
        } else if (flag) {//重新加载股票列表需要强制刷新
            this.getCenterLayout().removeViewAt(0);
            this.stopRefreshThread();
        }
        // A new background task is started on every resume.
        new Thread(new IndexDelayTask(this)).start();
    }
  
    
    
}
