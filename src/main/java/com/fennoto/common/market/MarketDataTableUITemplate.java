/*
 * Shows a market list in a DataTable placed between a top and a bottom ToolBar, loads its rows on
 * background threads, and sends the selected stock to trend, k-line, detail or price pages.
 * onCreate builds the layout and measures sample text widths. onResume reads column titles and
 * widths from subclass hooks and, when a reload is flagged, shows the progress dialog and starts a
 * load task. An AutoFlushThread refreshes while the screen is in front: onPause, postRefresh and
 * postDialogRequest stop it, and dismissBusyDialog, reloadData and onResume start it again.
 * Subclasses supply the data model, rows, sort key, display mode and the selection, and the
 * navigation methods fall back to getDefaultStockInfo when the selection is missing or too short.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennoto.common.common.component.DataTable;
import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.ProgressDialogHelper;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMenuDialog;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.common.market.data.BoardList;

import java.util.ArrayList;

/**
 * Template base for market list-style activities (watch list, index list, etc).
 */
public abstract class MarketDataTableUITemplate extends BaseActivity {

    /**
     * Simple name of the runtime subclass, so the log lines in forwardToKLine and onResume name
     * the concrete list screen.
     */
    public final String logTag = this.getClass().getSimpleName();

    protected static void resetStaticState() { }
    protected static void releaseStaticState() { }

    // ---- DataTable UI ----
    DataTable table;
    protected ProgressDialogHelper progressDialog;
    private LinearLayout mainLayout;
    private LinearLayout topLayout;
    private LinearLayout centerLayout;
    private LinearLayout bottomLayout;
    private ToolBar topToolBar;
    private ToolBar bottomToolBar;

    // ---- table data ----
    Object dataSource;
    /**
     * Row cells for the table. buildTitleColors and createDefaultColors size their arrays from its
     * length, and reloadData and onDestroy clear it.
     */
    CharSequence[][] rows;
    private CharSequence[] columnTitles;
    /**
     * Filled by fillColors and passed to table.setColWidths in onResume, so it holds column
     * widths; getColumnWidths returns this same array.
     */
    private int[] columnColors;
    /**
     * One-element array passed to setBaseColIndexes on each reload.
     */
    private int[] sortState;
    /**
     * Cached from getDisplayMode in onResume and handed to the top toolbar as its action resource.
     */
    int displayMode;
    private String sortKey;

    // ---- dialogs and refreshing ----
    protected Dialog menuDialog;
    private Paint textPaint;
    /**
     * At most one live refresh thread: startRefreshThread creates one only when this is null or
     * dead, and stopRefreshThread cancels it and drops the reference.
     */
    private AutoFlushThread refreshThread;

    // ---- character-width samples, populated in onCreate() ----
    protected int sampleWidth9;
    protected int sampleWidth10;
    protected int sampleWidth12;
    protected int sampleWidth14;
    protected int sampleWidthCjk8;
    protected int sampleWidthCjk10;

    /**
     * Starts true so the first onResume loads. onResume clears it; markNeedsReload or a locale or
     * mode change sets it again.
     */
    private boolean needsReload = true;
    /**
     * Holds the force argument of the last forwardToKLine call.
     */
    boolean pendingForward = false;

    /**
     * Receives messages for this activity; forwardToKLine hands it to the history downloader.
     */
    Handler updateHandler = new TemplateMessageHandler(this);

    /**
     * Fallback used when nothing valid is selected. Index 0 is the code and index 1 the name,
     * whose spelling is chosen by whether MarketConfig.languageIndex is 2.
     */
    public static String[] getDefaultStockInfo() {
        return MarketConfig.languageIndex == 2
                ? new String[] {"E00001", "長江實業"}
                : new String[] {"E00001", "长江实业"};
    }

    /**
     * Cancels and forgets the thread, so a later startRefreshThread creates a new one.
     */
    private void stopRefreshThread() {
        if (this.refreshThread != null) {
            this.refreshThread.cancel();
            this.refreshThread = null;
        }
    }

    /**
     * Items are added in display order. Buy and sell appear only when lock screen is enabled and
     * this is not an IndexList, delete only for a ChoiceList, then trend, k-line, detail, add and
     * system. The dialog returned by ToolBarMenuDialog.show() becomes menuDialog.
     */
    private Dialog buildMenuDialog() {
        ArrayList items = new ArrayList();
        if (MarketConfig.lockScreenEnabled && !(this instanceof IndexList)) {
            items.add(new MenuItemData(
                    MarketConfig.getResourceId(this.resources, "menu_buy", "string"),
                    MarketConfig.getResourceId(this.resources, "menu_mairu", "drawable"),
                    -1));
            items.add(new MenuItemData(
                    MarketConfig.getResourceId(this.resources, "menu_sell", "string"),
                    MarketConfig.getResourceId(this.resources, "menu_maichu", "drawable"),
                    -1));
        }

        if (this instanceof ChoiceList) {
            items.add(new MenuItemData(
                    MarketConfig.getResourceId(this.resources, "menu_del", "string"),
                    MarketConfig.getResourceId(this.resources, "menu_shanchu", "drawable"),
                    -1));
        }

        items.add(new MenuItemData(
                MarketConfig.getResourceId(this.resources, "menu_trend", "string"),
                MarketConfig.getResourceId(this.resources, "menu_fenshi", "drawable"),
                -1));
        items.add(new MenuItemData(
                MarketConfig.getResourceId(this.resources, "menu_kline", "string"),
                MarketConfig.getResourceId(this.resources, "menu_kxian", "drawable"),
                -1));
        items.add(new MenuItemData(
                MarketConfig.getResourceId(this.resources, "menu_detail", "string"),
                MarketConfig.getResourceId(this.resources, "menu_mingxi", "drawable"),
                -1));
        items.add(new MenuItemData(
                MarketConfig.getResourceId(this.resources, "menu_add", "string"),
                MarketConfig.getResourceId(this.resources, "menu_tianjia", "drawable"),
                -1));
        items.add(new MenuItemData(
                MarketConfig.getResourceId(this.resources, "system_label", "string"),
                MarketConfig.getResourceId(this.resources, "menu_xitong", "drawable"),
                -1));
        MenuClickListener listener = new MenuClickListener(this);
        return (new ToolBarMenuDialog(this, items, listener)).show();
    }

    /**
     * The upper bound is not checked here; selectRow receives row + 1 as is.
     */
    final void moveSelectionDown() {
        int row = this.table.getSelectedRow();
        this.table.selectRow(row + 1);
    }

    /**
     * Stops at the top: from row 0 nothing changes, from row 3 row 2 is selected.
     */
    final void moveSelectionUp() {
        int row = this.table.getSelectedRow();
        if (row > 0) {
            row--;
            this.table.selectRow(row);
        }
    }

    /**
     * Starts a thread only if the subclass allows auto refresh and no live thread exists, so
     * repeated calls from onResume, reloadData and dismissBusyDialog do not stack threads.
     */
    private void startRefreshThread() {
        if (this.shouldAutoRefresh() && (this.refreshThread == null || !this.refreshThread.isAlive())) {
            this.refreshThread = new AutoFlushThread(this);
            this.refreshThread.start();
        }
    }

    /**
     * Stops the auto refresh thread before handing over to the base postRefresh.
     */
    @Override
    public final void postRefresh() {
        this.stopRefreshThread();
        super.postRefresh();
    }

    /**
     * Restarts auto refresh as the busy dialog goes away, pairing with the stop in postRefresh.
     */
    @Override
    protected final void dismissBusyDialog() {
        this.startRefreshThread();
        super.dismissBusyDialog();
    }

    @Override
    protected final void onRefresh() {
        this.showProgressAndLoad();
    }

    /**
     * Recreates the progress dialog if it is null, shows it, then runs TemplateLoadTrueTask on a
     * new thread. loadDataAsync below runs TemplateLoadFalseTask without showing the dialog.
     */
    protected final void showProgressAndLoad() {
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialogHelper(this,
                    this.resources.getString(MarketConfig.getResourceId(this.resources, "progress_msg", "string")));
        }

        this.progressDialog.show();
        Thread loadThread = new Thread(new TemplateLoadTrueTask(this));
        loadThread.start();
    }

    protected final void loadDataAsync() {
        Thread loadThread = new Thread(new TemplateLoadFalseTask(this));
        loadThread.start();
    }

    /**
     * Returns null when there are no rows; otherwise one entry per row, each -256, e.g. three rows
     * give {-256, -256, -256}. The loop also prints each value to standard output.
     */
    protected final int[] buildTitleColors() {
        int[] titleStyles = null;
        if (this.rows != null && this.rows.length > 0) {
            int len = this.rows.length;
            titleStyles = new int[len];

            for (int i = 0; i < len; ++i) {
                titleStyles[i] = -256;
                System.out.println(" 标题颜色@@@@@@@@@  " + titleStyles[i]);
            }

            return titleStyles;
        } else {
            return titleStyles;
        }
    }

    /**
     * Needs a selection with at least two entries and checks only info[0], the code; otherwise it
     * returns false.
     */
    protected final boolean hasFavorite() {
        boolean exists = false;
        String[] info = this.getSelectedStock();
        if (info != null && info.length >= 2) {
            exists = QuoteService.isFavorite(this, info[0]);
        }

        return exists;
    }

    /**
     * Returns true whenever a selection with at least two entries exists, whether or not the code
     * was a favorite before.
     */
    protected final boolean removeFavorite() {
        boolean removed = false;
        String[] info = this.getSelectedStock();
        if (info != null && info.length >= 2) {
            QuoteService.removeFavorite(this, info[0]);
            removed = true;
        }

        return removed;
    }

    /**
     * If either selection is missing or empty, uses the default code with a one-element list. It
     * then asks QuoteRequester for DetailTrend without forcing a refresh.
     */
    protected final void openTrendPage() {
        String[] info = this.getSelectedStock();
        String[] loadedData = this.getSelectedStocks();
        String stockCode;
        if (info != null && info.length >= 2 && loadedData != null && loadedData.length > 0) {
            stockCode = info[0];
        } else {
            String[] fallback = getDefaultStockInfo();
            stockCode = fallback[0];
            loadedData = new String[]{stockCode};
        }

        new QuoteRequester().loadQuote(this, stockCode, loadedData, DetailTrend.class, false);
    }

    /**
     * Lists the systemlist array in a dialog. After show, dimAmount is set to 0.001 and
     * FLAG_DIM_BEHIND is added, so the screen behind is barely dimmed.
     */
    protected final void showSystemListDialog() {
        AlertDialog.Builder builder = (new AlertDialog.Builder(this)).setItems(
                MarketConfig.getResourceId(this.resources, "systemlist", "array"),
                new MoreMenuDialogListener(this));
        AlertDialog alert = builder.show();
        WindowManager.LayoutParams params = alert.getWindow().getAttributes();
        params.dimAmount = 0.001F;
        alert.getWindow().setAttributes(params);
        alert.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Drops cached data and rows and rebuilds the menu dialog. It then loads under the progress
     * dialog and restarts the refresh thread.
     */
    public final void reloadData() {
        this.dataSource = null;
        this.rows = null;
        this.menuDialog = this.buildMenuDialog();
        this.showProgressAndLoad();
        this.startRefreshThread();
    }

    /**
     * A subclass returning false here keeps startRefreshThread from ever starting a thread.
     */
    public boolean shouldAutoRefresh() {
        return true;
    }

    /**
     * With colorReversed, direction 0 gives redbutton1 when upColorScheme is true, and any other
     * direction gives greenbutton1; upColorScheme false swaps the two. Without colorReversed,
     * greenbutton comes for direction 0 with upColorScheme false, or any other direction with it
     * true; all else gets redbutton. E.g. (1, true, false) gives greenbutton.
     */
    protected final int getButtonDrawable(int direction, boolean upColorScheme, boolean colorReversed) {
        if (colorReversed) {
            if (direction == 0) {
                return upColorScheme
                        ? MarketConfig.getResourceId(this.resources, "redbutton1", "drawable")
                        : MarketConfig.getResourceId(this.resources, "greenbutton1", "drawable");
            }
            return upColorScheme
                    ? MarketConfig.getResourceId(this.resources, "greenbutton1", "drawable")
                    : MarketConfig.getResourceId(this.resources, "redbutton1", "drawable");
        } else {
            if (direction == 0) {
                if (!upColorScheme) {
                    return MarketConfig.getResourceId(this.resources, "greenbutton", "drawable");
                }
            } else if (upColorScheme) {
                return MarketConfig.getResourceId(this.resources, "greenbutton", "drawable");
            }
            return MarketConfig.getResourceId(this.resources, "redbutton", "drawable");
        }
    }

    protected abstract Object createDataModel();

    /**
     * MarketConfig.sortMode 1 opens the price detail without forcing a refresh; any other value
     * opens the trend page.
     */
    protected void autoConnect2(int row) {
        if (MarketConfig.sortMode == 1) {
            this.openPriceDetail(false);
        } else {
            this.openTrendPage();
        }
    }

    /**
     * Shows progress, then requests history for the selected code, or the default one if the
     * selection has fewer than two entries. The period goes into count, with offset 1, page size
     * 200 and start index 0. The downloader singleton reports to updateHandler on its own thread.
     * The catch only logs, so after an exception the progress dialog stays shown.
     */
    protected final void forwardToKLine(int period, boolean force) {
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialogHelper(this,
                    this.resources.getString(MarketConfig.getResourceId(this.resources, "progress_msg", "string")));
        }

        this.progressDialog.show();
        this.pendingForward = force;
        // only periods 3 and 4 are requested, anything else falls back to 3
        if (period != 3 && period != 4) {
            period = 3;
        }

        try {
            String[] info = this.getSelectedStock();
            if (info == null || info.length < 2) {
                info = getDefaultStockInfo();
            }

            HistoryDownloader hp = HistoryDownloader.getInstance(0);
            BoardList msg = new BoardList();
            msg.name = info[0];
            msg.count = period;
            msg.offset = 1;
            msg.pageSize = 200;
            msg.startIndex = 0;
            // The handler is set before sendReport and before the thread starts, so the download
            // run reports to this activity.
            hp.setHandler(this.updateHandler);
            hp.sendReport(msg);
            Thread bt = new Thread(hp);
            bt.start();
        } catch (Exception ex) {
            Log.e(this.logTag, "forwardToKLineActivity(): " + ex);
        }
    }

    protected abstract void setupToolBar(ToolBar toolBar);

    protected abstract void fillColors(int[] colors);

    protected abstract CharSequence[][] buildRows(Object data);

    protected abstract int getColumnTitleArrayId();

    @Override
    public final void postDialogRequest(boolean isMarketType) {
        this.stopRefreshThread();
        super.postDialogRequest(isMarketType);
    }

    /**
     * Returns null when there are no rows, otherwise one -1 per row, e.g. two rows give {-1, -1}.
     */
    protected int[] createDefaultColors(Object data) {
        int[] targetStyles = null;
        if (this.rows != null && this.rows.length > 0) {
            int len = this.rows.length;
            targetStyles = new int[len];

            for (int i = 0; i < len; ++i) {
                targetStyles[i] = -1;
            }

            return targetStyles;
        } else {
            return targetStyles;
        }
    }

    protected abstract String getSortKey();

    /**
     * Uses the selections only if both are present; otherwise it takes the default code with a
     * one-element list. When MarketConfig is loaded, web quotes are enabled and the code starts
     * with 'E', it opens a browser view whose id is the code without its first character, or the
     * default code without it if that leaves nothing. Otherwise it asks QuoteRequester for
     * PriceDetail.
     */
    protected final void openPriceDetail(boolean forceRefresh) {
        String[] selectedStocks = this.getSelectedStocks();
        String[] selectedStock = this.getSelectedStock();
        String[] loadedData;
        if (selectedStocks != null && selectedStocks.length > 0 && selectedStock != null && selectedStock.length >= 2) {
            loadedData = selectedStocks;
        } else {
            selectedStock = getDefaultStockInfo();
            loadedData = new String[]{selectedStock[0]};
        }

        String stockCode = selectedStock[0];
        if (MarketConfig.isLoaded && MarketConfig.webQuoteEnabled) {
            char first = stockCode.charAt(0);
            if ('E' == first) {
                String qqUrl = stockCode.substring(1);
                String url = "http://xw.qq.com/iphone/m/finance/single_stock.htm?id=" + ("".equals(qqUrl) ? getDefaultStockInfo()[0].substring(1) : qqUrl);
                Intent intent = new Intent("android.intent.action.VIEW");
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                this.startActivity(intent);
                return;
            }
        }

        QuoteRequester requestLoader = new QuoteRequester();
        requestLoader.loadQuote(this, stockCode, loadedData, PriceDetail.class, forceRefresh);
    }

    protected abstract void onDataChanged();

    /**
     * Falls back like openPriceDetail, then builds a title of the form name[formatted code], e.g.
     * {E00001, N} gives N[ + formatCode("E00001") + ]. It passes 3 along with that title to
     * DetailInfoLauncher.
     */
    protected final void openChartWithTitle(boolean forceRefresh) {
        String[] info = this.getSelectedStock();
        String[] loadedData = this.getSelectedStocks();
        String[] fallback;
        if (info == null || info.length < 2 || loadedData == null || loadedData.length <= 0) {
            fallback = getDefaultStockInfo();
            loadedData = new String[]{fallback[0]};
            info = fallback;
        }

        StringBuilder titleBuilder = new StringBuilder();
        titleBuilder.append(info[1]);
        titleBuilder.append("[");
        titleBuilder.append(QuoteService.formatCode(info[0]));
        titleBuilder.append("]");
        String title = titleBuilder.toString();
        DetailInfoLauncher launcher = new DetailInfoLauncher();
        launcher.launch(this, info[0], title, 3, loadedData, forceRefresh);
    }

    protected abstract int getDisplayMode();

    protected abstract String[] getSelectedStock();

    protected abstract String[] getSelectedStocks();

    /**
     * Makes the next onResume rebuild the titles and widths and reload.
     */
    protected final void markNeedsReload() {
        this.needsReload = true;
    }

    protected final boolean needsReloadFlag() {
        return this.needsReload;
    }

    protected final DataTable getTable() {
        return this.table;
    }

    protected final ToolBar getTopToolBar() {
        return this.topToolBar;
    }

    /**
     * Measures the samples and creates the progress dialog, then inflates market_general_table.
     * The table and the two toolbars are added to the center, top and bottom layouts. The table is
     * set to select its first row automatically. Only the bottom toolbar goes through
     * setupToolBar; onResume configures the top one.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must run before setContentView; feature 1 is the platform's no-title feature.
        this.requestWindowFeature(1);
        this.resources = this.getResources();
        TextView tv = new TextView(this);
        this.textPaint = tv.getPaint();
        this.sampleWidth9 = (int)this.textPaint.measureText("123456789");
        this.sampleWidth10 = (int)this.textPaint.measureText("1234567890");
        this.sampleWidth12 = (int)this.textPaint.measureText("123456789000");
        this.sampleWidth14 = (int)this.textPaint.measureText("12345678900000");
        this.sampleWidthCjk8 = (int)this.textPaint.measureText("股票股票股票股票");
        this.sampleWidthCjk10 = (int)this.textPaint.measureText("股票股票股票股票股票");
        this.progressDialog = new ProgressDialogHelper(this, this.resources.getString(MarketConfig.getResourceId(this.resources, "progress_msg", "string")));
        this.setContentView(MarketConfig.getResourceId(this.resources, "market_general_table", "layout"));
        this.mainLayout = (LinearLayout)this.findViewById(MarketConfig.getResourceId(this.resources, "MainVertical_LinearLayout", "id"));
        this.topLayout = (LinearLayout)this.findViewById(MarketConfig.getResourceId(this.resources, "Top_LinearLayout", "id"));
        this.centerLayout = (LinearLayout)this.findViewById(MarketConfig.getResourceId(this.resources, "Center_LinearLayout", "id"));
        this.bottomLayout = (LinearLayout)this.findViewById(MarketConfig.getResourceId(this.resources, "Bottom_LinearLayout", "id"));
        this.table = new DataTable(this);
        this.table.setHeaderBackground(MarketConfig.getResourceId(this.resources, "markettableheaderbg", "drawable"));
        this.table.enableAutoSelectFirstRow();
        this.table.hideRowSeparator();
        this.table.disableRowCompact();
        this.table.setFirstTableGravityLeft();
        this.table.setSecondTableGravityCenter();
        // -1 for width and height means match parent, so each child fills its layout.
        android.widget.TableRow.LayoutParams tParams = new android.widget.TableRow.LayoutParams(-1, -1);
        this.table.setLayoutParams(tParams);
        this.centerLayout.addView(this.table);
        this.topToolBar = new ToolBar(this, 0, null);
        tParams = new android.widget.TableRow.LayoutParams(-1, -1);
        this.topToolBar.setLayoutParams(tParams);
        this.topLayout.addView(this.topToolBar);
        this.bottomToolBar = new ToolBar(this, 1, null);
        tParams = new android.widget.TableRow.LayoutParams(-1, -1);
        this.bottomToolBar.setLayoutParams(tParams);
        this.bottomLayout.addView(this.bottomToolBar);
        this.setupToolBar(this.bottomToolBar);
        if (this.table != null) {
            // The row listener and callback are attached only after the table is placed in the
            // layout.
            this.table.setRowClickListener(new TemplateTabListener(this));
            this.table.setCallback(new TemplateCallbackAdapter(this));
        }

        this.setupOverlays(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A placeholder item makes the system menu openable, so onMenuOpened can show the custom
        // dialog in its place.
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        this.resources = null;
        this.textPaint = null;
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

        this.table = null;
        this.dataSource = null;
        this.rows = null;
        this.columnTitles = null;
        this.columnColors = null;
        this.sortState = null;
        this.mainLayout = null;
        this.topLayout = null;
        this.centerLayout = null;
        this.bottomLayout = null;
        this.topToolBar = null;
        this.bottomToolBar = null;
        if (this.menuDialog != null) {
            this.menuDialog.dismiss();
            this.menuDialog = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int row = this.table.getSelectedRow();
        switch(keyCode) {
            case 19:
                this.moveSelectionUp();
                break;
            case 20:
                this.moveSelectionDown();
                break;
            case 23:
                this.autoConnect2(row);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Returning false after showing the custom dialog keeps the system menu itself from
        // appearing.
        if (this.menuDialog != null) {
            this.menuDialog.show();
        }

        return false;
    }

    @Override
    protected void onPause() {
        // Stopped here and restarted at the end of onResume, so no refresh runs while the screen
        // is in the background.
        this.stopRefreshThread();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Kept in a local because it decides both whether to reload and whether to rebuild the
        // menu.
        boolean localeChanged = this.isLocaleChanged();
        if (localeChanged || this.isModeChanged()) {
            this.needsReload = true;
        }

        ActivityStats.record(this);
        ActivityLifecycleHelper.register(this);
        this.topToolBar.setShowArrows(true);
        this.sortKey = this.getSortKey();
        this.topToolBar.setTitle(this.sortKey);
        this.displayMode = this.getDisplayMode();
        this.topToolBar.setActionResId(this.displayMode);
        this.topToolBar.setListener(new TemplateMenuListener(this));
        if (this.needsReload) {
            // Cleared before the work, so a later resume reloads only if it is flagged again.
            this.needsReload = false;

            try {
                if (localeChanged || this.menuDialog == null) {
                    this.menuDialog = this.buildMenuDialog();
                }

                if (this.progressDialog == null) {
                    this.progressDialog = new ProgressDialogHelper(this,
                            this.resources.getString(MarketConfig.getResourceId(this.resources, "progress_msg", "string")));
                } else {
                    this.progressDialog.setMessage(this.resources.getString(
                            MarketConfig.getResourceId(this.resources, "progress_msg", "string")));
                }

                this.columnTitles = this.resources.getTextArray(this.getColumnTitleArrayId());
                this.table.setHeaderTitles(this.columnTitles);
                // Sized to the title count, so fillColors writes one width per column.
                this.columnColors = new int[this.columnTitles.length];
                this.fillColors(this.columnColors);
                this.table.setColWidths(this.columnColors);
                this.sortState = new int[1];
                this.table.setBaseColIndexes(this.sortState);
                this.showProgressAndLoad();
            } catch (Exception ex) {
                if (this.progressDialog != null) {
                    this.progressDialog.dismiss();
                }

                Log.e(this.logTag, "onResume():" + ex);
            }
        }

        this.startRefreshThread();
    }

    /** The widths fillColors put into columnColors. */
    final int[] getColumnWidths() {
        return this.columnColors;
    }

    protected final LinearLayout getCenterLayout() {
        return this.centerLayout;
    }

    public final Object getDataSource() {
        return this.dataSource;
    }
}
