/*
 * Base Android activity that the market screens extend. It keeps process-wide static state: the
 * live activities, the one most recently created or resumed, and a navigation stack of one-entry
 * Maps from activity class to extras. onResume updates that stack, and goBack and goBackAndFinish
 * read it to relaunch the previous screen with its saved extras. setupOverlays builds the shared
 * overlays: a banner web view, a flipping index ticker whose rows updateLedItem later refreshes,
 * and floating tel and ad images. Feed callbacks are forwarded to handlers, which show busy,
 * refresh or error dialogs or start a reconnect.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fennoto.common.common.component.MyViewFlipper;
import com.fennoto.common.common.util.IndexCodes;
import com.fennoto.common.common.util.ChangeFormatter;
import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.data.CodeList2;
import com.fennoto.common.market.data.PendingRequest;
import com.fennoto.common.market.data.QuoteItem;
import com.fennoto.common.market.feed.DatabaseHelperUtil;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.common.market.feed.NetworkMonitor;
import com.fennoto.common.market.feed.NetworkStateListener;
import com.fennoto.common.market.feed.StateObserver;
import com.fennoto.common.market.util.QueryTimeoutException;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BaseActivity
        extends Activity
        implements StateObserver, NetworkStateListener, Runnable {
    /**
     * Feed connector. initConnector, setupOverlays, onStateChanged and onResume each reassign it
     * from HistoryDownloader.getInstance(0), so it holds whatever the most recent of those calls
     * returned.
     */
    HistoryDownloader marketConnector;
    /**
     * Navigation stack shared by every screen, newest entry last. Each entry is a Map with exactly
     * one key, an activity Class, mapped to the extras Bundle it was resumed with. Every reader
     * takes keySet().iterator().next(), so a map with more than one entry would give an arbitrary
     * class.
     */
    private static List activityStack = new ArrayList();
    /**
     * Instances that have been created and not yet destroyed: onCreate adds and onDestroy removes.
     * exitApp finishes every one of them.
     */
    private static List activityList = new ArrayList();
    /**
     * Set from onCreate and onResume, so it names the screen created or resumed most recently. All
     * stack lookups compare against its class, so it must be non-null before they run.
     */
    static Activity currentActivity;
    static final Object lock = new Object();
    /**
     * Simple name of the runtime subclass, so log lines show which screen wrote them.
     */
    public final String tag = this.getClass().getSimpleName();
    public Resources resources;
    /**
     * Gets what 0 from run() ten seconds after a banner is built, and what 1 from onResume and
     * after the ticker quotes finish loading. BaseActivityHandler handles both.
     */
    Handler uiHandler;
    /**
     * The single net-busy dialog. showNetBusyDialog does nothing while it is showing, and
     * dismissBusyDialog sets it back to null.
     */
    AlertDialog busyDialog;
    /**
     * Reference price used only for the "EHIFC" row in updateLedItem, where direction and change
     * are measured against it instead of prevClose.
     */
    double lastPrice;
    String packageName;
    boolean connectEnabled = true;
    WebView bannerWebView;
    /**
     * Static, so across all screens a banner is built only when the screen class differs from the
     * one that built the last banner.
     */
    private static String lastBannerClassName;
    StateObserver callback;
    int refreshInterval = 30000;
    ViewFlipper flipper;
    /**
     * Chooses what run() does. setupOverlays sets 0 just before starting the banner thread and 1
     * while the ticker quote load is pending; run() acts only on 0.
     */
    private int stage;
    /**
     * locale and lastMode are snapshots from onCreate. onResume compares them with the current
     * values to set localeChanged and modeChanged, then stores the new values.
     */
    private Locale locale;
    private int lastMode;
    private boolean localeChanged = false;
    /**
     * Request for the ticker quotes. It is built only while MarketConfig.quoteInfo is null, and it
     * becomes quoteInfo once its state reaches 1.
     */
    private CodeList2 stockData;
    static DatabaseHelperUtil marketConnectorCache;
    static String[] stockCodeNames;
    /**
     * eventHandler receives the codes from onStateChanged(int). dialogHandler receives 1 for
     * refresh, 2 for a dialog request carrying a Boolean, and 3 for a network error.
     */
    private Handler eventHandler;
    private boolean modeChanged = false;
    private Handler dialogHandler;
    private LinearLayout telLayout;
    private LinearLayout adLayout;
    private ImageView telImageView;
    RelativeLayout bannerLayout;
    private ImageView adImageView;
    /**
     * Bitmaps decoded in setupOverlays; onDestroy recycles them.
     */
    private Bitmap telBitmap;
    private Bitmap adBitmap;

    {
        // Created during construction, before any lifecycle method runs, so the posting helpers
        // below always find a handler.
        eventHandler = new EventHandler(this);
        uiHandler = new BaseActivityHandler(this);
        dialogHandler = new DialogHandler(this);
    }

    /**
     * Scans the stack from the top for the first entry whose class matches the current activity
     * and returns the class just below it. Returns null when the class is missing or is the bottom
     * entry. Example: with [Main, List, Detail] and Detail current, it returns List.
     */
    public static Class getPreviousActivityClass() {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Class clazz = (Class) ((Map) activityStack.get(i)).keySet().iterator()
                    .next();
            if (clazz == currentActivity.getClass()) {
                if (i > 0)
                    return (Class) ((Map) activityStack.get(i - 1)).keySet().iterator().next();
                else
                    break;
            }
        }
        return null;
    }

    /**
     * Tries wlan0 first by running cat in a child process and keeping the first line, trimmed. If
     * that gives nothing, it reads the eth0 file directly, uppercases it and keeps the first 17
     * characters, which is the length of a colon-separated six-byte address. Errors are only
     * printed, so the result is an empty string, never null.
     */
    public static String getMacAddress() {
        String mac = "";
        String Mac_Result = "";
        try {
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // Stops at the first line that is not null, or when readLine returns null at the end
            // of the output.
            while (mac != null) {
                mac = input.readLine();
                if (mac != null) {
                    Mac_Result = mac.trim();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Mac_Result == null || "".equals(Mac_Result)) {
            try {
                String str = "/sys/class/net/eth0/address";
                FileReader fr = new FileReader(str);
                String content = readAll(fr);
                fr.close();
                // substring(0, 17) throws on shorter content. The catch below handles that, and
                // the result stays empty.
                Mac_Result = content.toUpperCase().substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Mac_Result;
    }

    /**
     * Accepts null; it only skips the log line. Returns its argument so a caller can chain on it.
     */
    protected static Activity setCurrentActivity(Activity currentActivity) {
        if (currentActivity != null)
            Log.i("BaseActivity", "currentActivity=" + currentActivity.getClass());
        BaseActivity.currentActivity = currentActivity;
        return currentActivity;
    }

    /**
     * Appends 4096-char chunks until read returns -1. It never closes the reader; the caller
     * closes it.
     */
    private static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        for (int n = rd.read(buf); n >= 0; n = rd.read(buf))
            sb.append(buf, 0, n);
        return sb.toString();
    }

    /**
     * Stops after three retries, when already connected, in trade mode, when there is no network,
     * or when currentIndex is 0. Otherwise it starts an AutoConnectThread with the given multiple.
     * onDisconnected passes 1 and onSendFailed passes 3.
     */
    private void autoConnect2(final int multiples) {
        if (MarketConfig.retryCount >= 3)
            return;
        if (MarketConfig.isConnected)
            return;
        if (MarketConfig.isTradeMode)
            return;
        if (!QuoteService.isNetworkAvailable(this))
            return;
        if (MarketConfig.currentIndex != 0) {
            Log.e(tag, "autoConnect() interval=1000, times=" + multiples);
            new AutoConnectThread(this, multiples).start();
        }
    }

    /**
     * Picks one of four index code lists from showIndexes and isLoaded, the same choice exitApp
     * makes, and requests every code with the given state. The try wraps the whole loop, so one
     * failing request skips all the codes after it.
     */
    void sendIndexStateChange(int state) {
        String[] allCodes;
        if (MarketConfig.showIndexes) {
            if (!MarketConfig.isLoaded) {
                allCodes = IndexCodes.hkCodesWithA399;
            } else {
                allCodes = IndexCodes.hkCodesNoIfc;
            }
        } else {
            if (!MarketConfig.isLoaded) {
                allCodes = IndexCodes.hkIndexCodesFull;
            } else {
                allCodes = IndexCodes.hkIndexCodesCore;
            }
        }
        try {
            for (int i = 0; i < allCodes.length; ++i) {
                marketConnector.requestStock(allCodes[i], state, 6);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog only outside trade mode, only when none is already showing, and only if
     * context is the current activity, so screens in the background never open one. With refresh
     * true it shows OK and Cancel wired to refresh and retry listeners. With refresh false it
     * shows a single OK confirm.
     */
    void showNetBusyDialog(Context context, boolean refresh) {
        if (!MarketConfig.isTradeMode && (busyDialog == null || !busyDialog.isShowing())
                && currentActivity == context) {
            Log.w(tag, this + ">>>>>showNetBusyDialog(" + refresh + ")");
            // An old dialog that exists but is not showing is dismissed before the field is
            // replaced.
            dismissBusyDialog();
            if (refresh) {
                busyDialog = new AlertDialog.Builder(context)
                        .setTitle(MarketConfig.getResourceId(resources, "net_busy_refresh", "string"))
                        .setPositiveButton(MarketConfig.getResourceId(resources, "dialog_ok", "string"),
                                new BaseActivityRefreshListener(this))
                        .setNegativeButton(MarketConfig.getResourceId(resources, "dialog_cancel", "string"),
                                new BaseRetryListener(this)).create();
            } else {
                busyDialog = new AlertDialog.Builder(context)
                        .setTitle(MarketConfig.getResourceId(context.getResources(), "net_busy_confirm", "string"))
                        .setPositiveButton(MarketConfig.getResourceId(context.getResources(), "dialog_ok", "string"),
                                new BusyDialogConfirmListener(this)).create();
            }
            // Shared back-key listener; the plain builder dialogs above do not handle back on
            // their own.
            busyDialog.setOnKeyListener(new BaseBackKeyListener(this));
            busyDialog.show();
        }
    }

    /**
     * Expects the row built in setupOverlays: child 0 is the name TextView and child 1 a
     * LinearLayout holding four TextViews, written here as price, percent, change and volume.
     */
    void updateLedItem(LinearLayout layout, QuoteItem item) {
        boolean isUp;
        // A zero last price always counts as up. For "EHIFC", up means the item price is at least
        // the lastPrice field. For other codes it means at least prevClose; for example prevClose
        // 100 and last 98 give down.
        if ("EHIFC".equals(item.code)) {
            isUp = item.lastPrice == 0.0F || lastPrice - item.lastPrice <= 0.0;
        } else {
            isUp = item.lastPrice == 0.0F || item.lastPrice - item.prevClose >= 0.0F;
        }
        // the meaning of red and green depends on the colour mode
        int color;
        // Example: with sortMode 0, an up row gets 0xffff0000, which is red. Any other mode swaps
        // the two colours.
        if (MarketConfig.sortMode == 0) {
            color = isUp ? 0xffff0000 : 0xff00ff00;
        } else {
            color = isUp ? 0xff00ff00 : 0xffff0000;
        }
        TextView nameView = (TextView) layout.getChildAt(0);
        nameView.setTextColor(color);
        nameView.postInvalidate();
        LinearLayout valueLayout = (LinearLayout) layout.getChildAt(1);
        TextView priceView = (TextView) valueLayout.getChildAt(0);
        priceView.setText(NumberUtils.formatDecimal(item.lastPrice, 2));
        priceView.setTextColor(color);
        TextView percentView = (TextView) valueLayout.getChildAt(1);
        percentView.setText(ChangeFormatter.formatChangePercent(item.lastPrice, item.prevClose));
        percentView.setTextColor(color);
        if ("EHIFC".equals(item.code)) {
            TextView changeView = (TextView) valueLayout.getChildAt(2);
            // The "EHIFC" change is the whole-number distance from lastPrice with the sign
            // flipped. Example: lastPrice 20000 and item 20050 give a difference of -50, which is
            // not > 0, so it shows "+50".
            String diff = NumberUtils.formatDecimal(Math.abs(lastPrice - item.lastPrice), 0);
            changeView.setText(lastPrice - item.lastPrice > 0.0 ? "-" + diff : "+" + diff);
            changeView.setTextColor(color);
        } else {
            TextView changeView = (TextView) valueLayout.getChildAt(2);
            changeView.setText(ChangeFormatter.formatChange(item.lastPrice, item.prevClose, 2));
            changeView.setTextColor(color);
        }
        // "EHIFC" shows volume as a whole number; other codes show turnover in abbreviated form.
        if ("EHIFC".equals(item.code)) {
            TextView volumeView = (TextView) valueLayout.getChildAt(3);
            volumeView.setText(NumberUtils.formatDecimal(item.volume, 0));
            volumeView.setTextColor(color);
        } else {
            TextView volumeView = (TextView) valueLayout.getChildAt(3);
            double amount = item.turnover;
            volumeView.setText(NumberUtils.formatAbbreviated(amount, true));
            volumeView.setTextColor(color);
        }
    }

    /**
     * Collects the device model, the OS release and the soft_type, version_text and broker_key
     * string resources, and also caches the version in MarketConfig.versionText. It sends them
     * with sendDeviceInfo only when getInstance(0) returns a connector.
     */
    void initConnector() {
        String model = Build.MODEL;
        String osVersion = "Android" + Build.VERSION.RELEASE;
        String softType = resources.getString(MarketConfig.getResourceId(resources, "soft_type", "string"));
        String version = MarketConfig.versionText = resources.getString(MarketConfig.getResourceId(resources,
                "version_text", "string"));
        marketConnector = HistoryDownloader.getInstance(0);
        if (marketConnector != null) {
            marketConnector.sendDeviceInfo(model, osVersion, softType, version,
                    resources.getString(MarketConfig.getResourceId(resources, "broker_key", "string")));
        }
    }

    /**
     * Returns a snapshot copy, so an activity that removes itself during iteration cannot change
     * the list being walked.
     */
    public static List getActivityList() {
        return new ArrayList(activityList);
    }

    /**
     * Returns the live list; any change to it changes back navigation for every screen.
     */
    public static List getActivityStack() {
        return activityStack;
    }

    /**
     * Requests every index code with state 0, using the same list choice as sendIndexStateChange,
     * and stops the network check timer. It then finishes every listed activity except the current
     * one, and the current one last. Finally it kills the process.
     */
    public static void exitApp() {
        String[] allCodes;
        if (MarketConfig.showIndexes) {
            if (!MarketConfig.isLoaded) {
                allCodes = IndexCodes.hkCodesWithA399;
            } else {
                allCodes = IndexCodes.hkCodesNoIfc;
            }
        } else {
            if (!MarketConfig.isLoaded) {
                allCodes = IndexCodes.hkIndexCodesFull;
            } else {
                allCodes = IndexCodes.hkIndexCodesCore;
            }
        }
        try {
            for (int i = 0; i < allCodes.length; ++i) {
                HistoryDownloader.getInstance(0)
                        .requestStock(allCodes[i], 0, 6);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetworkMonitor.getInstance().stopCheckTimer2();
        List activityList = getActivityList();
        if (activityList != null) {
            for (Object obj : activityList) {
                Activity activity = (Activity) obj;
                if (currentActivity != activity) {
                    activity.finish();
                    Log.i("BaseActivity", "Activity " + activity.getClass() + " is finished!!!");
                }
            }
        }
        if (currentActivity != null) {
            currentActivity.finish();
            Log.i("BaseActivity", "Activity " + currentActivity.getClass() + " is finished!!!");
        }
        // Both calls end the process, so nothing after exitApp returns.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Finds the current class from the top of the stack. If an entry sits below it, goBack
     * launches that class with its saved extras, removes the current entry and finishes. When the
     * class is missing or is the bottom entry, nothing happens. Example: [Main, List, Detail]
     * becomes [Main, List], and List's onResume then replaces its own top entry.
     */
    public final void goBack() {
        int pos = -1;
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Class clazz = (Class) ((Map) activityStack.get(i)).keySet().iterator().next();
            if (clazz == currentActivity.getClass()) {
                pos = i;
                break;
            }
        }
        if (pos > 0) {
            Class clazz = (Class) ((Map) activityStack.get(pos - 1)).keySet().iterator()
                    .next();
            Intent intent = new Intent();
            intent.setClass(currentActivity, clazz);
            Bundle bundle;
            if ((bundle = (Bundle) ((Map) activityStack.get(pos - 1)).get(clazz)) != null)
                intent.putExtras(bundle);
            startActivity(intent);
            activityStack.remove(pos);
            finish();
        }
    }

    /**
     * Valid only for the current resume cycle; onResume recomputes it every time.
     */
    protected final boolean isLocaleChanged() {
        return localeChanged;
    }

    protected final boolean isModeChanged() {
        return modeChanged;
    }

    /**
     * Only logs; nothing else here reacts to this callback.
     */
    @Override
    public final void onConnected() {
        Log.e(tag, "onConnectFailed!!!" + MarketConfig.currentIndex);
    }

    /**
     * Tries a reconnect with multiple 1, subject to autoConnect2's guards.
     */
    @Override
    public void onDisconnected() {
        Log.e(tag, "onInterrupted!!!" + MarketConfig.currentIndex);
        autoConnect2(1);
    }

    /**
     * Posts code 3 instead of acting directly, so callers on worker threads get the dialog on the
     * handler's thread.
     */
    public final void postNetworkError() {
        dialogHandler.sendEmptyMessage(3);
    }

    public void postRefresh() {
        dialogHandler.sendEmptyMessage(1);
    }

    /**
     * Safe to call repeatedly; after the first call the field is null and later calls do nothing.
     */
    protected void dismissBusyDialog() {
        if (busyDialog != null) {
            busyDialog.dismiss();
            busyDialog = null;
        }
    }


    /**
     * Does nothing here; subclasses may override it.
     */
    protected void onRefresh() {
    }

    /**
     * Builds three overlays. The banner is built only when isLoaded and flagS are set, no banner
     * exists yet, the class name lacks "trade", the broker_key resource is empty, and the class
     * differs from lastBannerClassName. The index ticker is built only when the
     * Flipper_LinearLayout view exists. The tel and ad images follow.
     */
    public final void setupOverlays(final BaseActivity activity) {
        if (MarketConfig.isLoaded && MarketConfig.flagS && bannerLayout == null) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            int height = display.getHeight();
            // The default bottom margin is one ninth of the display height, for example 1920 → 213
            // px. Screens whose class name contains "MainActivity" use 25 instead.
            int m = height / 9;
            String className = activity.getClass().getName();
            String bannerUrl = "";
            if (className.indexOf("trade") == -1
                    && "".equals(resources.getString(MarketConfig.getResourceId(resources,
                    "broker_key", "string")))
                    && (lastBannerClassName == null
                    || !lastBannerClassName.equals(className))) {
                lastBannerClassName = className;
                bannerLayout = new RelativeLayout(activity);
                bannerWebView = new WebView(activity);
                WebSettings settings = bannerWebView.getSettings();
                settings.setJavaScriptEnabled(true);
                // Uses configBaseUrl plus the banner path when configBaseUrl is not blank, and a
                // fixed default address otherwise.
                try {
                    if (MarketConfig.configBaseUrl != null
                            && !"".equals(MarketConfig.configBaseUrl.trim())) {
                        bannerUrl = MarketConfig.configBaseUrl
                                + "smx/mobile/banner/android/banner.htm";
                    } else {
                        bannerUrl = "http://config.banner.example/smx/mobile/banner/android/banner.htm";
                    }
                    final String checkUrl = bannerUrl;
                    final WebView webView = bannerWebView;
                    // A background thread requests the page and shows the view only on response
                    // 200; any exception hides it. The result is posted to the view, because views
                    // may only change on the UI thread. loadUrl below runs no matter what the
                    // check returns.
                    new Thread(new Runnable() {
                        public void run() {
                            int visibility;
                            try {
                                URL url = new URL(checkUrl);
                                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                int responseCode = conn.getResponseCode();
                                visibility = responseCode == 200 ? View.VISIBLE : View.GONE;
                            } catch (Exception e) {
                                visibility = View.GONE;
                            }
                            final int result = visibility;
                            webView.post(new Runnable() {
                                public void run() {
                                    webView.setVisibility(result);
                                }
                            });
                        }
                    }).start();
                } catch (Exception e) {
                    bannerWebView.setVisibility(View.GONE);
                }
                bannerWebView.loadUrl(bannerUrl);
                RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                if (className.indexOf("MainActivity") != -1) {
                    m = 25;
                }
                bannerWebView.setBackgroundColor(0);// 透明背景
                relParams.setMargins(0, 0, 0, m);
                bannerLayout.addView(bannerWebView, relParams);
                // run() sees stage 0, sleeps 10 s on this thread, then sends uiHandler message 0.
                stage = 0;
                (new Thread(this)).start();
                activity.addContentView(bannerLayout, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        /** 股指滚动条 **/
        /** 首先获取滚动条的容器 **/
        LinearLayout l1 = (LinearLayout) this.findViewById(MarketConfig.getResourceId(resources, "Flipper_LinearLayout", "id"));

        // Reuses a flipper that is already in the container, so rows built earlier are kept. A new
        // MyViewFlipper is created only when the container is empty.
        if (l1 != null) {
            if (l1.getChildCount() == 0) {
                flipper = new MyViewFlipper(this);
                flipper.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT));
                l1.addView(flipper);
            } else {
                flipper = (ViewFlipper) l1.getChildAt(0);
            }
            // Quotes and rows are handled only when currentIndex is 0.
            if (MarketConfig.currentIndex == 0 && flipper != null) {
                boolean isHqLoaded = MarketConfig.quoteInfo != null;
                boolean childNull = false;
                if (flipper.getChildCount() == 0) {
                    childNull = true;
                }
                marketConnector = HistoryDownloader.getInstance(0);
                final String[] allCodes;
                // marketSwitchEnabled, showIndexes and isLoaded together pick one of eight code
                // lists.
                if (MarketConfig.marketSwitchEnabled) {
                    if (MarketConfig.showIndexes) {
                        if (!MarketConfig.isLoaded)
                            allCodes = IndexCodes.allIndexCodesWithA399;
                        else
                            allCodes = IndexCodes.allIndexCodesNoIfc;
                    } else {
                        if (!MarketConfig.isLoaded)
                            allCodes = IndexCodes.allIndexCodesFull;
                        else
                            allCodes = IndexCodes.allIndexCodesCore;
                    }
                } else {
                    if (MarketConfig.showIndexes) {
                        if (!MarketConfig.isLoaded)
                            allCodes = IndexCodes.hkCodesWithA399;
                        else
                            allCodes = IndexCodes.hkCodesNoIfc;
                    } else {
                        if (!MarketConfig.isLoaded)
                            allCodes = IndexCodes.hkIndexCodesFull;
                        else
                            allCodes = IndexCodes.hkIndexCodesCore;
                    }
                }
                // Quotes are requested only when MarketConfig.quoteInfo is not yet set, so a quote
                // set that has already loaded is reused.
                if (!isHqLoaded) {
                    stockData = new CodeList2();
                    stockData.codes = allCodes;
                    stockData.count = allCodes.length;
                    stockData.state = 0;
                }
                // Rows are built only for an empty flipper, one row per code.
                if (childNull) {
                    for (int i = 0; i < allCodes.length; i++) {
                        String code = allCodes[i];
                        String comCode = "";
                        // Each entry must read "code:name" with a colon, since it is split at the
                        // first one. Example: "ABC:Name" gives the name "Name" for code ABC. A
                        // code with no entry keeps an empty name, and if two entries match, the
                        // later one wins.
                        String[] stockCodeNames = resources.getStringArray(MarketConfig.getResourceId(resources, "led_stockcodenames", "array"));
                        for (final String codeName : stockCodeNames) {
                            int pos = codeName.indexOf(":");
                            String name = codeName.substring(0, pos);
                            if (name.equals(code)) {
                                comCode = codeName.substring(pos + 1, codeName.length());
                            }
                        }
                        if (!isHqLoaded) {
                            final QuoteItem quoteItem = new QuoteItem();
                            quoteItem.code = code;
                            quoteItem.name = comCode;
                            stockData.entries.add(quoteItem);
                        }
                        final ViewFlipper flipper = this.flipper;
                        // The first colour is red, or green when sortMode is 1, until
                        // updateLedItem recolours the row by direction.
                        int color = 0xffff0000;
                        if (MarketConfig.sortMode == 1) {
                            color = 0xff00ff00;
                        }
                        // Each row has a name view and an inner weighted layout of four
                        // placeholder cells. updateLedItem overwrites the placeholders by child
                        // index.
                        LinearLayout finalRel1 = new LinearLayout(currentActivity);
                        LinearLayout finalRel2 = new LinearLayout(currentActivity);
                        LayoutParams rel2Params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT, 1);
                        TextView textView1 = new TextView(currentActivity);
                        textView1.setText(comCode);
                        textView1.setLayoutParams(new LayoutParams(
                                LayoutParams.WRAP_CONTENT,
                                LayoutParams.MATCH_PARENT));
                        textView1.setGravity(Gravity.CENTER);
                        textView1.setTextColor(color);
                        finalRel1.addView(textView1);

                        // tv2
                        TextView textView2 = new TextView(currentActivity);
                        textView2.setText("~~");
                        textView2.setLayoutParams(rel2Params);
                        textView2.setGravity(Gravity.CENTER);
                        textView2.setTextColor(color);
                        finalRel2.addView(textView2);

                        // tv3
                        TextView textView3 = new TextView(currentActivity);
                        textView3.setText("~~");
                        textView3.setLayoutParams(rel2Params);
                        textView3.setGravity(Gravity.CENTER);
                        textView3.setTextColor(color);
                        finalRel2.addView(textView3);

                        // tv4
                        TextView textView4 = new TextView(currentActivity);
                        textView4.setText("~~%");
                        textView4.setLayoutParams(rel2Params);
                        textView4.setGravity(Gravity.CENTER);
                        textView4.setTextColor(color);
                        finalRel2.addView(textView4);

                        // tv5
                        TextView textView5 = new TextView(currentActivity);
                        textView5.setText("~~");
                        textView5.setLayoutParams(rel2Params);
                        textView5.setGravity(Gravity.CENTER);
                        textView5.setTextColor(color);
                        finalRel2.addView(textView5);

                        finalRel2.setLayoutParams(new LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT, 1));

                        finalRel1.setLayoutParams(new LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT, 1));
                        finalRel1.addView(finalRel2);
                        flipper.addView(finalRel1);
                    }

                    // Flipping starts before the push-up animations are set, so transitions use
                    // them once they are loaded.
                    flipper.startFlipping();
                    flipper.setInAnimation(AnimationUtils.loadAnimation(this,
                            MarketConfig.getResourceId(resources, "push_up_in", "anim")));
                    flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                            MarketConfig.getResourceId(resources, "push_up_out", "anim")));
                }
                // Each code is requested with state 1, then the code list, and the thread waits up
                // to 20 000 ms on stockData. Only state 1 publishes the quotes and sends uiHandler
                // 1; a timeout is just printed. The finally clears pendingRequest on both paths.
                if (!isHqLoaded) {
                    for (int i = 0; i < allCodes.length; i++) {
                        marketConnector.activity = currentActivity;
                        marketConnector.requestStock(allCodes[i], 1, 6);
                    }
                    marketConnector.requestCodeList(stockData);
                    stage = 1;
                    try {
                        QuoteService.waitFor(stockData, 20000L);
                        if (stockData.state == 1) {
                            MarketConfig.quoteInfo = stockData;
                            uiHandler.sendEmptyMessage(1);
                        }
                    } catch (QueryTimeoutException e) {
                        e.printStackTrace();
                    } finally {
                        marketConnector.pendingRequest = null;
                    }

                    // A StockLoadTask starts after the quote load. When the rows were also built
                    // just now, the block below starts a second one.
                    packageName = currentActivity.getApplication().getPackageName();
                    (new Thread(new StockLoadTask(this))).start();
                }
                if (childNull) {
                    (new Thread(new StockLoadTask(this))).start();
                }
            }
        }

        /** 委托电话 **/
        if (telLayout != null) {
            // Removes the previous tel views before a new layout replaces the field.
            telLayout.removeAllViews();
        }
        Class clazz = currentActivity.getClass();
        // Every screen except TradeTelActivity gets the floating tel image. The padding places it
        // near the right and bottom edges. Example: 1080x1920 with a 100 px bitmap gives left 975
        // and top 1920 - 100 - 384 = 1436. The bitmap width is used for both axes.
        if (TradeTelActivity.class != clazz) {
            telLayout = new LinearLayout(activity);
            telImageView = new ImageView(this);
            telImageView.setOnClickListener(new TelSecondaryClickListener(this));
            telBitmap = BitmapFactory.decodeResource(this.getResources(), MarketConfig.getResourceId(resources, "wttel", "drawable"));
            int bitmapWidth = telBitmap.getWidth();
            telImageView.setImageBitmap(telBitmap);
            Display display = this.getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            telImageView.setOnClickListener(new TelSecondaryClickListener(this));
            telImageView.setImageBitmap(telBitmap);
            // ImageView.setAlpha(int) takes 0 to 255, so 99 is roughly 39% opaque.
            telImageView.setAlpha(99);// 数值可以根据实际情况设定，达到最能接受的效果
            telLayout.addView(telImageView);
            telLayout.setPadding(width - bitmapWidth - 5, height - bitmapWidth - height / 5, 0, 0);
            LinearLayout.LayoutParams adLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            telLayout.setLayoutParams(adLayoutParams);
            // The layout is built but not added when exchangeCode equals "GTJ", ignoring case.
            if (!"GTJ".equalsIgnoreCase(MarketConfig.exchangeCode))
                activity.addContentView(telLayout, adLayoutParams);
        }

        // When the ad views already exist, they are added to this screen again. addContentView
        // throws if the layout still has a parent, and that is ignored. The image stays hidden
        // until updateAdVisibility shows it.
        if (adLayout != null && adImageView != null) {
            LinearLayout.LayoutParams buffParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            try {
                activity.addContentView(adLayout, buffParams);
            } catch (Exception e) {
            }
            adImageView.setVisibility(View.GONE);
        } else {
            Class clazz2 = currentActivity.getClass();
            // Only these four screens create the ad image. Its top padding subtracts half the
            // height, for example 1920 - 100 - 960 = 860. It starts hidden.
            if (KLineActivity.class == clazz2 || TeletextActivity.class == currentActivity.getClass() || DetailTrend.class == currentActivity.getClass() || PriceDetail.class == currentActivity.getClass()) {
                adLayout = new LinearLayout(activity);
                adImageView = new ImageView(this);// 也可以使用ImageButton
                adBitmap = BitmapFactory.decodeResource(this.getResources(), MarketConfig.getResourceId(resources, "adr", "drawable"));
                int bitmapWidth = adBitmap.getWidth();
                adImageView.setImageBitmap(adBitmap);
                Display display = this.getWindowManager().getDefaultDisplay();
                int width = display.getWidth();
                int height = display.getHeight();
                adImageView.setImageBitmap(adBitmap);
                adImageView.setAlpha(150);// 数值可以根据实际情况设定，达到最能接受的效果
                adLayout.addView(adImageView);

                adLayout.setPadding(width - bitmapWidth - 5, height
                        - bitmapWidth - height / 2, 0, 0);
                LinearLayout.LayoutParams adLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                adLayout.setLayoutParams(adLayoutParams);
                activity.addContentView(adLayout, adLayoutParams);
                adImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With network: the connector's own pending request gets a dialog request on index 0 and a
     * refresh elsewhere, and any other request gets a dialog request. Without network it posts an
     * error. isRunning and pendingRequest are always cleared afterwards. getInstance(0) must
     * return a connector here.
     */
    public final void onStateChanged(PendingRequest request) {
        marketConnector = HistoryDownloader.getInstance(0);
        if (QuoteService.isNetworkAvailable(this)) {
            if (marketConnector.pendingRequest != null
                    && marketConnector.pendingRequest == request) {
                if (MarketConfig.currentIndex == 0) {
                    postDialogRequest(true);
                } else {
                    postRefresh();
                }
            } else {
                postDialogRequest(true);
            }
        } else {
            postNetworkError();
        }
        MarketConfig.isRunning = false;
        marketConnector.pendingRequest = null;
    }

    /** Shows the error of a request that timed out (called by the screens' worker threads). */
    public void showError(PendingRequest request) {
        QuoteService.showError(this, request);
    }

    /**
     * Like goBack, but with REORDER_TO_FRONT, so an instance that is already running is brought
     * forward, and finishing is optional. If the current class is missing or at the bottom, it
     * goes to the entry second from the top and removes the top one. With fewer than two entries
     * get(size - 2) throws, the catch prints it, and nothing changes.
     */
    public void goBackAndFinish(boolean finish) {
        int pos = -1;
        int size = activityStack.size();
        for (int i = size - 1; i >= 0; i--) {
            Class clazz = (Class) ((Map) activityStack.get(i)).keySet().iterator().next();

            Log.e("", "class---" + clazz);
            if (clazz == currentActivity.getClass()) {
                pos = i;
                break;
            }
        }
        try {
            if (pos > 0) {
                Class clazz = (Class) ((Map) activityStack.get(pos - 1)).keySet().iterator().next();
                Intent intent = new Intent();
                intent.setClass(currentActivity, clazz);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                Bundle bundle;
                if ((bundle = (Bundle) ((Map) activityStack.get(pos - 1)).get(clazz)) != null)
                    intent.putExtras(bundle);
                startActivity(intent);
                activityStack.remove(pos);
                if (finish)
                    finish();
            } else {
                Class clazz = (Class) ((Map) activityStack.get(size - 2)).keySet().iterator().next();
                Intent intent = new Intent();
                intent.setClass(currentActivity, clazz);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                Bundle bundle;

                if ((bundle = (Bundle) ((Map) activityStack.get(size - 2)).get(clazz)) != null)
                    intent.putExtras(bundle);

                startActivity(intent);
                activityStack.remove(size - 1);
                if (finish)
                    finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is boxed into a Boolean in message.obj; dialogHandler gets it as message 2.
     */
    public void postDialogRequest(boolean shouldStop) {
        Message message = new Message();
        message.what = 2;
        message.obj = shouldStop;
        dialogHandler.sendMessage(message);
    }

    /**
     * Shows the ad image only for codes that start with "E" followed by a digit (48 to 57 are
     * ASCII '0' to '9'), or that start with "N". Any other code, or null, hides it. The && binds
     * tighter than ||, so the "N" test stands on its own.
     */
    protected final void updateAdVisibility(String code) {
        if (adImageView == null)
            return;
        boolean matched = false;
        if (code == null || !(code.startsWith("E") && code.substring(1).charAt(0) >= 48 && code.substring(1).charAt(0) <= 57 || code.startsWith("N"))) {
            adImageView.setVisibility(View.GONE);
            return;
        }
        int i;
        String stockCode = code;
        String item;
        // Both sides are normalised the same way: every 'E' removed and leading zeros stripped.
        // Example: "E00700" → "700" matches a field name "E700". Only codes starting with 'E' use
        // the result.
        stockCode = stockCode.replaceAll("E", "");
        while (stockCode.startsWith("0"))
            stockCode = stockCode.substring(1);
        for (i = 0; i < MarketConfig.fieldNames.length; ++i) {
            item = MarketConfig.fieldNames[i].replaceAll("E", "");
            while (item.startsWith("0")) {
                item = item.substring(1);
            }
            if (stockCode.equals(item)) {
                matched = true;
                break;
            }
        }
        adImageView.setVisibility(View.VISIBLE);
        if ('E' == code.charAt(0)) {
            adImageView.setOnClickListener(new AdClickListener(this, matched, code));
        } else if ('N' == code.charAt(0)) {
            adImageView.setOnClickListener(new DutyNoticeClickListener(this));
        }
    }

    /**
     * Forwards the code to eventHandler, so the work runs on the handler's thread and not the
     * caller's.
     */
    @Override
    public final void onStateChanged(int what) {
        eventHandler.sendEmptyMessage(what);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installs BaseCrashHandler as the default handler for every thread, and replaces any
        // earlier one on each screen creation.
        Thread.setDefaultUncaughtExceptionHandler(new BaseCrashHandler(this));
        // resources, locale and lastMode are captured before super.onCreate; later code compares
        // against these snapshots.
        resources = getResources();

        locale = resources.getConfiguration().locale;
        lastMode = MarketConfig.sortMode;
        System.err.println(this.getClass().getName() + " onCreate()>>>>>");
        super.onCreate(savedInstanceState);
        setCurrentActivity(this);
        activityList.add(this);
        callback = this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item id 1 is the one onOptionsItemSelected treats as exit.
        MenuItem item = menu.add(0, 1, 0, resources.getString(MarketConfig.getResourceId(resources, "menu_exit", "string")));
        item.setIcon(android.R.drawable.ic_delete);
        return true;
    }

    /**
     * 释放广告资源
     */
    @Override
    protected void onDestroy() {
        // Drops this instance from the activity list, dismisses the shared lock dialog, recycles
        // the bitmaps decoded by setupOverlays and clears callback before the superclass teardown.
        Log.e("", "--------------" + this.getClass() + " onDestroy()!");
        activityList.remove(this);
        if (MarketConfig.lockDialog != null) {
            MarketConfig.lockDialog.dismiss();
            MarketConfig.lockDialog = null;
        }
        if (telBitmap != null && !telBitmap.isRecycled()) {
            telBitmap.recycle();
            telBitmap = null;
        }
        if (adBitmap != null && !adBitmap.isRecycled()) {
            adBitmap.recycle();
            adBitmap = null;
        }
        callback = null;
        super.onDestroy();
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean hasKeyDown = false;
        // Back is always consumed. After a 50 ms pause, goBackAndFinish(false) brings the previous
        // screen forward without finishing this one. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hasKeyDown = true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            goBackAndFinish(false);
            System.gc();
        } else
            hasKeyDown = super.onKeyDown(keyCode, event);
        return hasKeyDown;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in onResume would return the old intent, and the stack
        // would record stale extras.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            // When broker_key is "GTJ" and currentPage is 0, it reflectively calls static
            // getInstance(0) and then logout on the class named by protocolClassName. A failure is
            // printed and the exit still goes ahead.
            if ("GTJ".equals(resources.getString(MarketConfig.getResourceId(resources, "broker_key", "string")))) {
                if (MarketConfig.currentPage == 0) {
                    try {
                        Class clazz = Class.forName(MarketConfig.protocolClassName);
                        Object protocolInstance = clazz.getMethod("getInstance", new Class[]{int.class}).invoke(null, 0);
                        clazz.getMethod("logout").invoke(protocolInstance);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            exitApp();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard. getCurrentFocus() can return null, and the resulting exception
        // is swallowed.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        Locale currentLocale;
        // Marks this screen current before the feed reset and locale comparison below, because
        // later helpers and dialogs check currentActivity.
        setCurrentActivity(this);
        ActivityStats.record(this);
        ActivityLifecycleHelper.register(this);
        marketConnector = HistoryDownloader.getInstance(0);
        marketConnector.pendingRequest = null;
        MarketConfig.applyLocale(resources);
        // localeChanged is true only on the first resume after the locale differs from the stored
        // one; the stored value is then updated.
        if (!(currentLocale = resources.getConfiguration().locale).equals(locale)) {
            locale = currentLocale;
            localeChanged = true;
        } else {
            localeChanged = false;
        }
        modeChanged = (lastMode != MarketConfig.sortMode);
        lastMode = MarketConfig.sortMode;
        if (uiHandler != null)
            uiHandler.sendEmptyMessage(1);

        // 以下用来记录ACTIVITY的堆栈
        if (this instanceof MainActivity) {
            // MainActivity is the root screen, so resuming it starts a new stack.
            activityStack.clear();
        }
        int length;
        // If this class is already on top, its entry is replaced so that resuming again records
        // fresh extras without adding a duplicate.
        if ((length = activityStack.size()) > 0 && getClass() == ((Map) activityStack.get(length - 1)).keySet().iterator().next())
            activityStack.remove(length - 1);

        Map map = new HashMap();
        map.put(getClass(), getIntent().getExtras());
        activityStack.add(map);
        // After the push, an entry of the same class three from the top is removed, which
        // collapses back-and-forth trips. Example: [Main, A, B, A] has length 4, index 1 is A, so
        // the result is [Main, B, A].
        if ((length = activityStack.size()) >= 3 && (Class) ((Map) activityStack.get(length - 3)).keySet().iterator().next() == getClass())
            activityStack.remove(length - 3);
        Log.e("", this + " onResume activityStackList=" + activityStack);
        super.onResume();
    }

    @Override
    public void onUserInteraction() {
        if (!MarketConfig.lockTriggered) {
            // Stores whole minutes since the epoch, for example 1 200 000 ms → 20, but only while
            // no lock has been triggered.
            MarketConfig.lastActiveTime = System.currentTimeMillis() / 60000;
        }
        super.onUserInteraction();
    }

    @Override
    public void onSendFailed() {
        Log.e(tag, "onNetworkResumed!!!" + MarketConfig.currentIndex);
        // Tries a reconnect with multiple 3, subject to the same guards as onDisconnected.
        autoConnect2(3);
    }

    @Override
    public void onReceiveFailed() {
        Log.e(tag, "onNetworkDisabled!!!" + MarketConfig.currentIndex);
        // QuoteService.handleNetworkDisabled handles the failure; no reconnect is tried here.
        QuoteService.handleNetworkDisabled(this);
    }

    @Override
    public void run() {
        // Runs on the thread started in setupOverlays. Stage 1 and any other value fall through
        // with no work.
        switch (stage) {
            case 0:
                try {
                    Thread.sleep(10000);
                    uiHandler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Null until setupOverlays has built the tel image; the ad getter below is null until its
     * screen type creates one.
     */
    public final ImageView getTelImageView() {
        return telImageView;
    }

    public final ImageView getAdImageView() {
        return adImageView;
    }

    /**
     * Removes only the topmost entry of this class; lower entries of the same class stay.
     */
    public final void removeCurrentActivity() {
        Class clazz;
        for (int i = activityStack.size() - 1; i >= 0; --i) {
            clazz = (Class) ((Map) activityStack.get(i)).keySet().iterator().next();
            if (clazz == this.getClass()) {
                activityStack.remove(i);
                break;
            }
        }
    }
}
