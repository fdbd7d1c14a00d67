/*
 * Background task that gets a table string from StartActivity.loadHgtTable. Then, on the UI
 * thread, it turns the string into a Response and, if that holds any groups or items, hands the
 * raw string to MarketConfig.marketData.store.
 */
package com.fennoto.common.market;

import android.os.AsyncTask;

import com.a.a.j;
import com.fennoto.common.market.data.Response;
import com.fennoto.common.market.data.SymbolGroup;
import com.fennoto.common.market.feed.MarketConfig;

final class LocalDataLoadTask extends AsyncTask<Response, Integer, String> {
	final StartActivity activity;

	LocalDataLoadTask(StartActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected final String doInBackground(Response[] params) {
		String result = null;
		// Both branches return loadHgtTable's result; a null first param or null data only skips
		// the getName call.
		if((params[0]) == null || params[0].getData() == null) {
			result = this.activity.loadHgtTable();
		}
		else {
			((SymbolGroup)(params[0]).getData()).getName();
			result = this.activity.loadHgtTable();
		}

		return result;
	}

	@Override
	protected final void onPostExecute(String s) {
		super.onPostExecute(s);

		try {
			j parser = new j();
			ParamHolder pram= new ParamHolder(this);
			// Any exception here, including a null s or a failed cast, is swallowed, so nothing is
			// stored.
			Response response = (Response) parser.a(s, pram.b());
			// Stored only when status is 1 and the SymbolGroup has at least one sub item or item;
			// e.g. status 1 with 0 sub items and 3 items is stored.
			if(response.getStatus() == 1 && response.getData() != null && (((SymbolGroup)response.getData()).getSubItems().size() > 0 || ((SymbolGroup)response.getData()).getItems().size() > 0)) {
				MarketConfig.marketData.store(s);
			}
		}
		catch(Exception e) {
		}
	}
}
