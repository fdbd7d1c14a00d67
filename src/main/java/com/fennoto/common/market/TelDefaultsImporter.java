/*
 * Area choice handler that seeds the local database. It records the chosen area in initInfo and
 * inserts the matching default trade phone list into tradetelinfo. Then it either finishes startup
 * or shows the style dialog, as set by showNext.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;

import com.fennoto.common.market.feed.DatabaseHelperUtil;
import com.fennoto.common.market.feed.MarketConfig;

final class TelDefaultsImporter implements DialogInterface.OnClickListener {
	final StartActivity activity;
	/**
	 * Chooses the step after the click: finishStartup when true, showStyleDialog when false.
	 */
	private final boolean showNext;

	TelDefaultsImporter(StartActivity activity, boolean showNext) {
		super();
		this.activity = activity;
		this.showNext = showNext;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String[] entries;
		switch(which) {
			// Choice 0 stores startcount '0' and loads trade_tel_default_ml; choice 1 stores '1'
			// and trade_tel_default_hk. Other choices insert nothing.
			case 0: {
				DatabaseHelperUtil.execSql("insert into  initInfo(startcount,classname) values ('0','LocalityArea');");
				entries = this.activity.appResources.getStringArray(MarketConfig.getResourceId(activity.resources, "trade_tel_default_ml", "array"));
				break;
			}
			case 1: {
				DatabaseHelperUtil.execSql("insert into  initInfo(startcount,classname) values ('1','LocalityArea');");
				entries = this.activity.appResources.getStringArray(MarketConfig.getResourceId(activity.resources, "trade_tel_default_hk", "array"));
				break;
			}
			default: {
				entries = null;
				break;
			}
		}

		// each entry is "name:tel"
		if(entries != null) {
			// The loop reuses which as its index; the switch has already consumed its value.
			for(which = 0; which < entries.length; ++which) {
				String entry = entries[which];
				// Split at the first colon: "A:123" gives name A and tel 123. An entry without a
				// colon makes substring(0, -1) throw, and the remaining steps are not reached.
				String name = entry.substring(0, entry.indexOf(":"));
				entry = entry.substring(entry.indexOf(":") + 1, entry.length());
				DatabaseHelperUtil.execSql("insert into  tradetelinfo(name,tel) values(\'" + name + "\',\'" + entry + "\');");
			}
		}

		dialog.dismiss();
		if(this.showNext) {
			this.activity.finishStartup();
		}
		else {
			this.activity.showStyleDialog();
		}
	}
}
