/*
 * Button handler that closes the clicked dialog before asking StartActivity to show its init
 * dialog.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;

final class DismissThenActionListener implements DialogInterface.OnClickListener {
    final StartActivity activity;

    DismissThenActionListener(StartActivity sa) {
        this.activity = sa;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.showInitDialog();
    }
}
