/*
 * OK-button callback for the failure alert built by SectionDetailHandler; clicking it sends that
 * handler's activity back and finishes it.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;

final class ErrorOkListener implements DialogInterface.OnClickListener {

    final SectionDetailHandler owner;
    
    ErrorOkListener(SectionDetailHandler owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.activity.goBackAndFinish(false);
    }
}
