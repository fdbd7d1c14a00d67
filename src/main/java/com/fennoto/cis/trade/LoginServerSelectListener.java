/*
 * Switches the login screen to the trade server picked in a spinner, keeping its position as
 * serverIndex.
 */
package com.fennoto.cis.trade;

import android.view.View;
import android.widget.AdapterView;

import com.fennoto.cis.trade.service.TradeApi;

final class LoginServerSelectListener implements AdapterView.OnItemSelectedListener {
	final LoginActivity activity;
	
	LoginServerSelectListener(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
		activity.serverIndex = position;
		// TradeApi.instance is set to null before getInstance receives the new index, and the
		// returned object becomes activity.tradeApi.
		TradeApi.instance = null;
		activity.tradeApi = TradeApi.getInstance(activity.serverIndex);
	}

	@Override
	public final void onNothingSelected(android.widget.AdapterView<?> parent) {}
}
