/*
 * Maps list positions on the system screen to activities: positions 0 to 5 open the parameter,
 * flow, version, help, service and duty screens with the reorder-to-front flag.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class SystemItemClickListener implements AdapterView.OnItemClickListener {
    final SystemActivity activity;

    SystemItemClickListener(SystemActivity a) {
        this.activity = a;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        switch (index) {
            case 0:
                i.setClass(this.activity, ParameterActivity.class);
                break;
            case 1:
                i.setClass(this.activity, FlowActivity.class);
                break;
            case 2:
                i.setClass(this.activity, VersionActivity.class);
                break;
            case 3:
                i.setClass(this.activity, HelpActivity.class);
                break;
            case 4:
                i.setClass(this.activity, ServiceActivity.class);
                break;
            case 5:
                i.setClass(this.activity, DutyActivity.class);
                break;
            // Position 6 starts TradeTelActivity with its own new Intent, which carries no reorder
            // flag, and does not use i.
            case 6:
                this.activity.startActivity(new Intent(this.activity, TradeTelActivity.class));
                break;
        }
        // Skipping position 6 here prevents a second start after the one already made in case 6.
        if (index != 6) {
            this.activity.startActivity(i);
        }
    }
}
