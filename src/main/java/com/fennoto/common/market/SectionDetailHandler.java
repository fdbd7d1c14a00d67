/*
 * Message handler for SectionDetailActivity. What 0 shows the section text; what 1 shows a failure
 * alert whose OK button, through ErrorOkListener, sends the activity back. Other values are
 * ignored.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.fennoto.common.market.feed.MarketConfig;

final class SectionDetailHandler extends Handler {

    final SectionDetailActivity activity;
    
    SectionDetailHandler(SectionDetailActivity act) {
        this.activity = act;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch(msg.what){
        case 0:
            SectionDetailActivity.showSectionText(activity);
            break;
        case 1:
            // The title and button text come from string resources looked up by name, so both must
            // exist in the activity's resources.
            AlertDialog alert = new AlertDialog.Builder(activity)
                .setTitle(MarketConfig.getResourceId(activity.res, "inquiry_failure", "string"))
                .setPositiveButton(MarketConfig.getResourceId(activity.res, "dialog_ok", "string"), 
                                    new ErrorOkListener(this))
                .create();
            alert.show();
            break;
        default:
            break;
        }
    }
}
