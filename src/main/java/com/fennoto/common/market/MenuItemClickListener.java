/*
 * Handles a pick in SectionMenuListener's stock list dialog: which is the index into
 * activity.names, stored as selectedIndex before loadData is called.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;

final class MenuItemClickListener implements DialogInterface.OnClickListener {

    final SectionMenuListener owner;
    
    MenuItemClickListener(SectionMenuListener owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.activity.selectedIndex = which;
        owner.activity.loadData();
    }
}
