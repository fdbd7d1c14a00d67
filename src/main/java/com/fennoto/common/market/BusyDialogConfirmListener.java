/*
 * Dialog click listener that dismisses the activity's busy dialog whichever button was pressed.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;

/**
 * Any button in this dialog just closes the activity's busy dialog.
 */
final class BusyDialogConfirmListener implements DialogInterface.OnClickListener {

    final BaseActivity activity;
    
    BusyDialogConfirmListener(BaseActivity activity) {
        this.activity = activity;
    }
    
    /**
     * whichButton is ignored, so positive and negative buttons act alike.
     */
    public final void onClick(DialogInterface dialog, int whichButton) {
        activity.dismissBusyDialog();
    }
}
