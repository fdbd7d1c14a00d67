/*
 * Positive-button handler for the alert that QuoteUpdateHandler shows. It reaches the detail
 * screen through that handler and starts LoginActivity, and FLAG_ACTIVITY_REORDER_TO_FRONT brings
 * an existing instance forward instead of stacking another.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;
import android.content.Intent;

final class LoginPromptListener implements android.content.DialogInterface.OnClickListener
{
    final QuoteUpdateHandler handler;

    LoginPromptListener(QuoteUpdateHandler quoteupdatehandler)
    {
        handler = quoteupdatehandler;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        Intent intent = new Intent();
        intent.setClass(handler.detail, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        handler.detail.startActivity(intent);
    }
}
