/*
 * Dialog button callback that opens LoginActivity from the given BaseActivity; the dialog and
 * button index are ignored.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;
import android.content.Intent;

final class LoginClickListener implements DialogInterface.OnClickListener {

    private final BaseActivity activity;
    final StockInquirer owner;
    
    LoginClickListener(StockInquirer owner, BaseActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }
    
    public final void onClick(DialogInterface dialog, int whichButton) {
        Intent intent = new Intent();
        intent.setClass(activity, LoginActivity.class);
        // REORDER_TO_FRONT reuses an existing LoginActivity in the task instead of starting a
        // second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }
}
