/*
 * Subclass of a parameterized with Response<SymbolGroup>; it keeps the StartActivity passed in and
 * adds no methods of its own.
 */
package com.fennoto.common.market;

import com.a.a.c.a;
import com.fennoto.common.market.data.Response;
import com.fennoto.common.market.data.SymbolGroup;

final class StartActivityAdapter extends a<Response<SymbolGroup>> {
	final StartActivity activity;

	StartActivityAdapter(StartActivity activity) {
		super();
		this.activity = activity;
	}
}
