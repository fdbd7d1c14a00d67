/*
 * Shows a centered short toast with the inquiry_empty string when SearchThread finds nothing.
 * SearchThread posts message 0 from its own thread, and this handler runs it on the thread that
 * created it in StockSearcher.search.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.fennoto.common.market.feed.MarketConfig;

final class SearchEmptyHandler extends Handler {

    private final Activity activity;
    final StockSearcher owner;
    
    SearchEmptyHandler(StockSearcher owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        Toast toast = Toast.makeText(activity, 
                MarketConfig.getResourceId(owner.resources, "inquiry_empty", "string"),
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
