/*
 * Builds the market app's home screen: a toolbar and a grid of nine feature tiles whose clicks go
 * to MainMenuItemClickListener. onCreate applies the locale, picks the broker code and fills the
 * shared MarketConfig.serverList before any UI is built. Server entries come from the info_servers
 * table, or from a bundled string array when the table has no rows. Back presses open an exit
 * confirmation instead of closing the screen. A startup command goes through HistoryDownloader
 * once per process in onCreate, except for the BCI exchange, which sends it on every onResume.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.market.data.Category;
import com.fennoto.common.market.feed.DatabaseHelperUtil;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.pub.InitInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends BaseActivity {

    private LocaleManager pluginManager;
    Resources resources;
    InitInfo initInfo;
    private DatabaseHelperUtil dbHelper;
    private CharSequence[] brokerNames = null;
    /**
     * Static, so it outlives this activity instance and keeps the onCreate startup command to one
     * send per process even when the screen is recreated.
     */
    private static boolean firstLaunch = true;
    private boolean enabled = true;

    /**
     * Both button labels and the title are looked up by resource name at call time; OK hands off
     * to LogoutConfirmListener and Cancel to NoOpCancelListener.
     */
    final void showExitDialog() {
        new AlertDialog.Builder(this).setTitle(MarketConfig.getResourceId(resources, "exit_alert", "string")).setPositiveButton(MarketConfig.getResourceId(resources, "dialog_ok", "string"), new LogoutConfirmListener(this)).setNegativeButton(MarketConfig.getResourceId(resources, "dialog_cancel", "string"), new NoOpCancelListener(this)).create().show();
    }

    /**
     * Rebuilds MarketConfig.serverList, keeping only realtime servers. The code field holds the
     * address, level the port and count the realtime flag.
     */
    private void loadServers() {
        // Clearing before replacing also empties the old list for any code that still holds a
        // reference to it.
        if (MarketConfig.serverList != null) {
            MarketConfig.serverList.clear();
        }
        MarketConfig.serverList = new ArrayList();
        Cursor dbCursor = DatabaseHelperUtil.rawQuery(new StringBuilder(String.valueOf("select servername,serverip,serverport,realTime")).append(" from ").append("info_servers ").append("where realTime=1").append(" order by sid").toString());
        String strServerValues;
        // A null cursor or an empty result both fall back to the bundled resource array.
        if (dbCursor == null || dbCursor.getCount() <= 0) {
            int index;

            // Entries have the form "ip|port|name|realTime"
            String[] strings = resources.getStringArray(MarketConfig.getResourceId(resources, "server_values_all", "array"));
            for (int i = 0; i < strings.length; i++) {
                Category cate = new Category();
                strServerValues = strings[i].toString();
                index = strServerValues.indexOf("|");
                cate.code = strServerValues.substring(0,index);
                // The port segment runs between the first and second separator and falls back to
                // 7709 when it is not a number. For "h|x|Main|1" this gives code "h", level 7709,
                // name "Main" and count 1.
                cate.level = NumberUtils.parseIntOrDefault(strServerValues.substring(index + "|".length(), strServerValues.indexOf("|", index + "|".length())),7709 );
                // Moves index to the second separator so the name and the realtime flag can be cut
                // relative to it.
                index = strServerValues.indexOf("|", index + "|".length());
                cate.name = strServerValues.substring(index + "|".length(), strServerValues.indexOf("|", index + "|".length()));
                cate.count = NumberUtils.parseIntOrDefault(strServerValues.substring(strServerValues.indexOf("|", index + "|".length()) + "|".length()), 0);
                // The bundled array may list non-realtime servers, so here only entries whose flag
                // is exactly 1 are kept. The database query filters on realTime=1 instead.
                if (cate.count == 1) {
                    MarketConfig.serverList.add(cate);
                }
            }

        } else {
            // Rows arrive in sid order, and the column positions follow the select list: name, ip,
            // port, realTime.
            dbCursor.moveToFirst();
            int anInt = dbCursor.getCount();

            for (int i = 0; i < anInt; i++) {
                Category cate = new Category();
                cate.name = dbCursor.getString(0);
                if (cate.name != null) {
                    // Names may hold two language variants separated by "|"
                    int selIndex = cate.name.indexOf("|");
                    if (selIndex >= 0) {
                        // A stored name of "A|B" becomes "A" when languageIndex is 1 and "B" for
                        // any other value.
                        if (MarketConfig.languageIndex == 1) {
                            cate.name = cate.name.substring(0, selIndex);
                        } else {
                            cate.name = cate.name.substring(selIndex + 1);
                        }
                    }
                }
                cate.code = dbCursor.getString(1);
                cate.level = dbCursor.getInt(2);
                cate.count = dbCursor.getInt(3);
                MarketConfig.serverList.add(cate);
                dbCursor.moveToNext();
            }
        }
        // Closing runs after both branches, so the cursor is released even when an empty result
        // sent control to the resource fallback.
        if (dbCursor != null) {
            dbCursor.close();
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, which runs further down.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dbHelper = new DatabaseHelperUtil(this);
        this.resources = this.getResources();
        // The locale is applied before any strings are read, so every label below resolves in the
        // chosen language.
        MarketConfig.applyLocale(this.resources);
        if (MarketConfig.flagF) {
            this.initInfo = new InitInfo();
            this.brokerNames = this.resources.getTextArray(MarketConfig.getResourceId(this.resources, "brokers", "array"));
            // The broker array index chosen by InitInfo picks the exchange code. An empty entry
            // falls back to "TSCI" just below.
            MarketConfig.exchangeCode = this.brokerNames[InitInfo.getSelectedBrokerIndex(this.brokerNames)].toString();
            if (MarketConfig.flagF) {
                if ("".equals(MarketConfig.exchangeCode)) {
                    MarketConfig.exchangeCode = "TSCI";
                }
                if (MarketConfig.lockScreenEnabled) {
                    // The login class name is read from a string resource named after the
                    // lowercase exchange code plus "_trade_loginclassname".
                    MarketConfig.loginClassName = this.resources.getString(MarketConfig.getResourceId(this.resources, new StringBuilder(String.valueOf(MarketConfig.exchangeCode.toLowerCase())).append("_trade_loginclassname").toString(), "string"));
                }
            }
        }
        // Runs before the grid exists so that serverList is filled by the time any tile handler
        // reads it.
        this.loadServers();
        String title = this.resources.getString(MarketConfig.getResourceId(this.resources, "app_name", "string"));
        // The looked-up string is discarded; only the lookup itself happens here.
        this.resources.getString(MarketConfig.getResourceId(this.resources, "broker_key", "string"));
        this.setContentView(MarketConfig.getResourceId(this.resources, "market_main", "layout"));
        ToolBar toolBar = new ToolBar(this, 0, new MainInquiryMenuListener(this));
        toolBar.setTitle(title);
        toolBar.setActionResId(MarketConfig.getResourceId(this.resources, "inquiry_text", "string"));
        ((LinearLayout) this.findViewById(MarketConfig.getResourceId(this.resources, "topLinearLayout", "id"))).addView(toolBar);

        // The order of tiles in the list sets their grid positions, and MainMenuItemClickListener
        // receives those positions.
        GridView gridView = (GridView) this.findViewById(MarketConfig.getResourceId(this.resources, "GridView", "id"));
        ArrayList list = new ArrayList();
        HashMap map = new HashMap();
        map.put("MainItemImage", MarketConfig.getResourceId(this.resources, "zx", "drawable"));
        map.put("MainItemText", this.resources.getString(MarketConfig.getResourceId(this.resources, "choice_label", "string")));
        list.add(map);
        map = new HashMap();
        map.put("MainItemImage", MarketConfig.getResourceId(this.resources, "zs", "drawable"));
        map.put("MainItemText", this.resources.getString(MarketConfig.getResourceId(this.resources, "index_label", "string")));
        list.add(map);
        map = new HashMap();
        map.put("MainItemImage", MarketConfig.getResourceId(this.resources, "cx", "drawable"));
        map.put("MainItemText", this.resources.getString(MarketConfig.getResourceId(this.resources, "inquiry_label", "string")));
        list.add(map);
        map = new HashMap();
        map.put("MainItemImage", MarketConfig.getResourceId(this.resources, "ph", "drawable"));
        map.put("MainItemText", this.resources.getString(MarketConfig.getResourceId(this.resources, "rank_label", "string")));
        list.add(map);
        map = new HashMap();
        // The fifth tile is trading when lockScreenEnabled is set and help otherwise, so position
        // 4 means different features depending on that flag.
        if (MarketConfig.lockScreenEnabled) {
            map.put("MainItemImage", MarketConfig.getResourceId(this.resources, "jy", "drawable"));
            map.put("MainItemText", this.resources.getString(MarketConfig.getResourceId(this.resources, "trade_label", "string")));
        } else {
            map.put("MainItemImage", MarketConfig.getResourceId(this.resources, "bz", "drawable"));
            map.put("MainItemText", this.resources.getString(MarketConfig.getResourceId(this.resources, "help_title", "string")));
        }
        list.add(map);
        map = new HashMap();
        map.put("MainItemImage", MarketConfig.getResourceId(this.resources, "ls", "drawable"));
        map.put("MainItemText", this.resources.getString(MarketConfig.getResourceId(this.resources, "history_label", "string")));
        list.add(map);
        map = new HashMap();
        map.put("MainItemImage", MarketConfig.getResourceId(this.resources, "xw", "drawable"));
        map.put("MainItemText", this.resources.getString(MarketConfig.getResourceId(this.resources, "news_label", "string")));
        list.add(map);
        map = new HashMap();
        map.put("MainItemImage", MarketConfig.getResourceId(this.resources, "sz", "drawable"));
        map.put("MainItemText", this.resources.getString(MarketConfig.getResourceId(this.resources, "system_label", "string")));
        list.add(map);
        map = new HashMap();
        map.put("MainItemImage", MarketConfig.getResourceId(this.resources, "tc", "drawable"));
        map.put("MainItemText", this.resources.getString(MarketConfig.getResourceId(this.resources, "exit_label", "string")));
        list.add(map);
        // SimpleAdapter pairs the keys with the view ids by array position: the image key goes to
        // the MainItemImage view and the text key to the MainItemText view.
        SimpleAdapter liter = new SimpleAdapter(this, list, MarketConfig.getResourceId(this.resources, "market_main_item", "layout"), new String[]{"MainItemImage", "MainItemText"}, new int[]{MarketConfig.getResourceId(this.resources, "MainItemImage", "id"), MarketConfig.getResourceId(this.resources, "MainItemText", "id")});
        gridView.setAdapter(liter);
        gridView.setOnItemClickListener(new MainMenuItemClickListener(this));
        ActivityStats.record(this);
        this.pluginManager = LocaleManager.getInstance();
        // For non-BCI exchanges the locale reapply and the startup command run only on the first
        // onCreate in the process. BCI instead gets them in onResume on every resume.
        if ((this.pluginManager != null) && MainActivity.firstLaunch && !"BCI".equalsIgnoreCase(MarketConfig.exchangeCode)) {
            LocaleManager.applyLocale(this);
            HistoryDownloader.getInstance(0).sendCommand(this.resources.getString(MarketConfig.getResourceId(this.resources, "soft_type", "string")));
            MainActivity.firstLaunch = false;
        }
        super.setupOverlays(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the activity open until the user confirms in the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An offset of exactly 0.0 is treated as not yet synced, so the time sync repeats on each
        // resume until a nonzero offset is stored.
        if (MarketConfig.serverTimeOffset == 0.0D) {
            MarketConfig.syncServerTime("http://api.timezonedb.com/?zone=America/New_York&format=xml&key=YOUR_API_KEY");
        }
        // pluginManager is assigned in onCreate, which always runs before the first onResume, so
        // this check sees the value looked up there.
        if (this.pluginManager != null && "BCI".equalsIgnoreCase(MarketConfig.exchangeCode)) {
            LocaleManager.applyLocale(this);
            HistoryDownloader.getInstance(0).sendCommand(resources.getString(MarketConfig.getResourceId(resources, "soft_type", "string")));
        }
    }
}
