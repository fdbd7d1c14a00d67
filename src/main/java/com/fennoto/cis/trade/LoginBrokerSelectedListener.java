/*
 * Saves the broker chosen in the login spinner and switches the login screen to it. A selection
 * records the index on LoginActivity, highlights it in the adapter, writes the broker code into
 * trade_brokers_selection, and then calls LoginActivity.switchBroker with the same code.
 */
package com.fennoto.cis.trade;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.fennoto.common.market.feed.DatabaseHelperUtil;

/**
 * 选择券商，响应事件
 */
final class LoginBrokerSelectedListener implements
		android.widget.AdapterView.OnItemSelectedListener {
	final LoginActivity		loginActivity;
	private final DatabaseHelperUtil	database;
	private final Context			context;
	private final Resources			resources;

	LoginBrokerSelectedListener(LoginActivity loginactivity,
			DatabaseHelperUtil sqlitehelperutil, Context context1,
			Resources resources1) {
		loginActivity = loginactivity;
		database = sqlitehelperutil;
		context = context1;
		resources = resources1;
	}

	@Override
	public final void onItemSelected(AdapterView adapterview, View view,
			int i, long l) {
		loginActivity.brokerIndex = i;
		loginActivity.brokerAdapter.setSelectedPosition(loginActivity.brokerIndex);
		// The table is treated as one row: an empty result inserts both code and index, and
		// otherwise the existing row gets the new code while its stored index is left unchanged.
		Cursor cursor = database
				.rawQuery("select brokercode from trade_brokers_selection limit 1");
		if (cursor == null || cursor.getCount() <= 0) {
			database
					.execSql(
							"insert into trade_brokers_selection(brokercode, borkerindex) values(?, ?)",
							(new Object[] {
									"" + loginActivity.brokers[i], Integer
											.valueOf(i) }));
		} else {
			database
					.execSql(
							"update trade_brokers_selection set brokercode=?",
							(new Object[] { ""
									+ loginActivity.brokers[i] }));
		}
		if (cursor != null)
			cursor.close();
		LoginActivity.switchBroker(loginActivity,
				loginActivity.brokers[i].toString(), context, resources);
	}

	@Override
	public final void onNothingSelected(AdapterView adapterview) {
	}
}
