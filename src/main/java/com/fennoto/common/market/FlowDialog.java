/*
 * Shows sent and received byte counts and an online duration, all read from static MarketConfig
 * fields, and refreshes them once a second. onCreate fills the views, then starts a worker thread
 * on run(). That thread sleeps a second and posts message 0 to a FlowUpdateHandler, which redraws
 * the same three texts on the UI thread. The running flag is shared with that thread: onStop
 * clears it and interrupts the worker, and onStart starts a new worker only once onCreate has
 * built the handler. The Clear button writes the shared MarketConfig values themselves, not local
 * copies.
 */
package com.fennoto.common.market;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.market.feed.MarketConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class FlowDialog extends Dialog implements android.view.View.OnClickListener, Runnable
{
    /**
     * Set in onCreate; FlowUpdateHandler also reads it to look up the hour, minute and second
     * strings.
     */
    Resources resources;
    /**
     * These three views are package-visible so FlowUpdateHandler can rewrite them on each tick.
     */
    TextView sendText;
    TextView receiveText;
    TextView onlineTimeText;
    private TextView clearTimeText;
    private Handler updateHandler;
    /**
     * Loop condition for run(); written on the UI thread and read on the worker thread.
     */
    private boolean running;
    private Context context;
    /**
     * Thread executing run(); replaced in onStart after a stop.
     */
    private Thread worker;

    public FlowDialog(Context context)
    {
        super(context);
        this.context = context;
    }

    public final void onClick(View view)
    {
        // Resource ids are looked up by name through MarketConfig, so the clicked view is matched
        // by the name of its layout id.
        if(view.getId() == MarketConfig.getResourceId(resources, "ButtonClear", "id"))
        {
            // Reset the traffic counters and restart the online time
            MarketConfig.lastTickTime = 0L;
            MarketConfig.lastSyncTime = 0L;
            // The online time counts from lastQueryTime, so setting it to now makes the next tick
            // show zero seconds.
            MarketConfig.lastQueryTime = System.currentTimeMillis();
            MarketConfig.lastUpdateDate = new Date();
            sendText.setText((new StringBuilder("0")).append("B").toString());
            receiveText.setText((new StringBuilder("0")).append("B").toString());
            // Builds "0" + hour string + "0" + minute string + "0" + second string, using the
            // localized unit names.
            onlineTimeText.setText((new StringBuilder("0")).append(resources.getString(MarketConfig.getResourceId(resources, "hour", "string")) + "0" + resources.getString(MarketConfig.getResourceId(resources, "minute", "string")) + "0" + resources.getString(MarketConfig.getResourceId(resources, "second", "string"))).toString());
            // Records when the reset happened, formatted as year-month-day hour:minute:second.
            clearTimeText.setText((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(MarketConfig.lastUpdateDate));
        } else
        if(view.getId() == MarketConfig.getResourceId(resources, "ButtonBack", "id"))
        {
            // Clearing the flag ends the worker loop.
            running = false;
            // cancel() dismisses the dialog, and dismissal also runs onStop, which interrupts the
            // worker.
            cancel();
            return;
        }
    }

    protected final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        resources = context.getResources();
        // Runs before the title, layout and strings are resolved from resources.
        MarketConfig.applyLocale(resources);
        setTitle(MarketConfig.getResourceId(resources, "system_flow", "string"));
        setContentView(MarketConfig.getResourceId(resources, "market_flowdialog", "layout"));
        sendText = (TextView)findViewById(MarketConfig.getResourceId(resources, "Flow_Send", "id"));
        receiveText = (TextView)findViewById(MarketConfig.getResourceId(resources, "Flow_Receive", "id"));
        onlineTimeText = (TextView)findViewById(MarketConfig.getResourceId(resources, "Online_Time", "id"));
        clearTimeText = (TextView)findViewById(MarketConfig.getResourceId(resources, "Clear_Time", "id"));
        // formatAbbreviated shortens the raw count, and "B" is appended as the unit.
        sendText.setText((new StringBuilder(String.valueOf(NumberUtils.formatAbbreviated(MarketConfig.lastTickTime, true)))).append("B").toString());
        receiveText.setText((new StringBuilder(String.valueOf(NumberUtils.formatAbbreviated(MarketConfig.lastSyncTime, true)))).append("B").toString());
        // Seconds since lastQueryTime, e.g. 3725 gives 1 hour (3725/3600), 2 minutes (125/60) and
        // 5 seconds (3725%60).
        long elapsed = (System.currentTimeMillis() - MarketConfig.lastQueryTime) / 1000L;
        int hours = (int)elapsed / 3600;
        int minutes = (int)(elapsed % 3600L) / 60;
        int seconds = (int)elapsed % 60;
        onlineTimeText.setText((new StringBuilder(String.valueOf(hours))).append(resources.getString(MarketConfig.getResourceId(resources, "hour", "string"))).append(minutes).append(resources.getString(MarketConfig.getResourceId(resources, "minute", "string"))).append(seconds).append(resources.getString(MarketConfig.getResourceId(resources, "second", "string"))).toString());
        View clearButton = findViewById(MarketConfig.getResourceId(resources, "ButtonClear", "id"));
        clearButton.setOnClickListener(this);
        View backButton = findViewById(MarketConfig.getResourceId(resources, "ButtonBack", "id"));
        backButton.setOnClickListener(this);
        // Set before the worker starts so its first loop check passes, and so the onStart that
        // follows onCreate does not start a second thread.
        running = true;
        WindowManager.LayoutParams layoutparams = getWindow().getAttributes();
        // Almost no dimming, while FLAG_DIM_BEHIND keeps the dim layer on.
        layoutparams.dimAmount = 0.001F;
        getWindow().setAttributes(layoutparams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Created here on the UI thread, so its messages are handled there; onStart also uses its
        // presence to tell that onCreate has run.
        updateHandler = new FlowUpdateHandler(this);
        worker = new Thread(this);
        worker.start();
    }

    protected void onStart()
    {
        super.onStart();
        // After onStop, running is false, and a restart needs a new Thread because a finished
        // Thread cannot be started again.
        if(!running && updateHandler != null)
        {
            running = true;
            worker = new Thread(this);
            worker.start();
        }
    }

    protected void onStop()
    {
        running = false;
        // The interrupt wakes the worker from its sleep, so it exits at once instead of after up
        // to a second.
        if(worker != null)
            worker.interrupt();
        super.onStop();
    }

    public final void run()
    {
        // Ticks the handler once a second while the dialog is open
        try
        {
            // Each pass checks running, sleeps one second, then posts message 0 to updateHandler.
            for(; running; updateHandler.sendEmptyMessage(0))
                Thread.sleep(1000L);

        }
        catch(Exception exception)
        {
            // An interrupt during the sleep lands here and ends the thread.
            return;
        }
    }
}
