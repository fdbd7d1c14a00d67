/*
 * Shows a centered short toast with the inquiry_empty string when InquiryThread finds no match.
 * The handler is created in StockInquirer.inquire, so the toast runs on that thread rather than on
 * the worker that posts message 0.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.fennoto.common.market.feed.MarketConfig;

final class InquiryEmptyHandler extends Handler {

    private final Activity activity;
    final StockInquirer owner;
    
    InquiryEmptyHandler(StockInquirer owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The message content is ignored; every message produces the same toast.
        Toast toast = Toast.makeText(activity, 
                MarketConfig.getResourceId(owner.resources, "inquiry_empty", "string"),
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
