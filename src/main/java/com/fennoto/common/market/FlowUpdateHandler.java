/*
 * Runs on the thread that created it, FlowDialog's UI thread. On any message, whatever its code,
 * it rewrites the owning FlowDialog's sent, received and online-time texts from the current
 * MarketConfig values. FlowDialog's worker thread posts to it once a second.
 */
package com.fennoto.common.market;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.market.feed.MarketConfig;

final class FlowUpdateHandler extends Handler
{
	final FlowDialog owner;
	FlowUpdateHandler(FlowDialog flowdialog) {
		super();
		owner = flowdialog;
	}
	
	public final void handleMessage(Message message)
	{
	    super.handleMessage(message);
	    TextView textview = owner.sendText;
	    double d = MarketConfig.lastTickTime;
	    int i = MarketConfig.languageIndex;
	    // The sent and received values are shortened by formatAbbreviated and suffixed with "B",
	    // the same as in FlowDialog.onCreate.
	    textview.setText((new StringBuilder(String.valueOf(NumberUtils.formatAbbreviated(d, true)))).append("B").toString());
	    TextView textview1 = owner.receiveText;
	    double d1 = MarketConfig.lastSyncTime;
	    int j = MarketConfig.languageIndex;
	    textview1.setText((new StringBuilder(String.valueOf(NumberUtils.formatAbbreviated(d1, true)))).append("B").toString());
	    // Elapsed seconds since lastQueryTime, split into hours, minutes and seconds, e.g. 59
	    // gives 0, 0 and 59.
	    long l = (System.currentTimeMillis() - MarketConfig.lastQueryTime) / 1000L;
	    int k = (int)l / 3600;
	    int i1 = (int)(l % 3600L) / 60;
	    int k1 = (int)l % 60;
	    owner.onlineTimeText.setText((new StringBuilder(String.valueOf(k))).append(owner.resources.getString(MarketConfig.getResourceId(owner.resources, "hour", "string"))).append(i1).append(owner.resources.getString(MarketConfig.getResourceId(owner.resources, "minute", "string"))).append(k1).append(owner.resources.getString(MarketConfig.getResourceId(owner.resources, "second", "string"))).toString());
	}

}
