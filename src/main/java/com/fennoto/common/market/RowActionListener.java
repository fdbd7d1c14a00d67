/*
 * Handles the choice made in the action dialog of a phone-order row. It finds the tapped row's
 * record in the activity's records list and then dials it, edits it or deletes it. A record is a
 * String array of id, name and number.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.fennoto.common.market.feed.DatabaseHelperUtil;

/**
 * Menu of a tapped phone entry: call, edit, delete or cancel. The row id is the record's
 * position + 1.
 */
final class RowActionListener implements DialogInterface.OnClickListener {
	final TradeTelActivity activity;

	RowActionListener(TradeTelActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// clickedRow must be set before the dialog shows. Row id 1 maps to list index 0.
		String[] record = (String[]) activity.records.get(activity.clickedRow.getId() - 1);
		switch (which) {
		case 0:
			// ACTION_CALL dials at once instead of opening the dialer first.
			activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + record[2])));
			break;
		case 1:
			// The id is parsed back to an int because records hold only strings.
			activity.showEditDialog(Integer.parseInt(record[0]), record[1], record[2]);
			break;
		case 2:
			DatabaseHelperUtil.execSql("delete from tradetelinfo where tradetelid=?", new Object[] { Integer.valueOf(record[0]) });
			// Redraws the list so the deleted row disappears.
			activity.refreshList();
			break;
		default:
			break;
		}
	}
}
