/*
 * Click handler for a three-button StartActivity dialog that records whether user info is kept and
 * picks the next setup step.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.feed.MarketConfig;

final class ChoiceDialogListener implements DialogInterface.OnClickListener {
    final StartActivity activity;

    ChoiceDialogListener(StartActivity sa) {
        this.activity = sa;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the button index: 0 saves user info, 1 goes on without it, and 2 calls
        // showExitDialog with true.
        switch (which) {
            case 0:
                this.activity.hasUserInfo = true;
                QuoteService.saveUserInfo(this.activity);
                this.activity.showLanguageDialog();
                dialog.dismiss();
                return;
            case 1:
                this.activity.hasUserInfo = false;
                // Without user info, exchange code FFG (any case) goes straight to
                // initLocalityData; any other code first asks for an area through
                // showAreaDialog(true).
                if ("FFG".equalsIgnoreCase(MarketConfig.exchangeCode)) {
                    this.activity.initLocalityData();
                } else {
                    this.activity.showAreaDialog(true);
                }
                dialog.dismiss();
                return;
            // This branch leaves the dialog open and only requests the exit dialog.
            case 2:
                this.activity.showExitDialog(new boolean[]{true});
                return;
            default:
                return;
        }
    }
}
