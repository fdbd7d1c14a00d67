package com.fennoto.common.market;

import com.a.a.c.a;

/**
 * Keeps a reference to the owning StartActivity and adds no behaviour of its own.
 */
final class StartActivityAdapter extends a {
	final StartActivity activity;

	StartActivityAdapter(StartActivity activity) {
		super();
		this.activity = activity;
	}
}
