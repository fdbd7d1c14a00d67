/*
 * Treats any position change of the table as an Enter press, ignoring the scroll state passed in.
 */
package com.fennoto.cis.trade;

import com.fennoto.common.common.component.OnPositionChangedListener;

final class DataTableRefreshCallback implements OnPositionChangedListener {
	final DataTableTemplateActivity activity;
	
	DataTableRefreshCallback(DataTableTemplateActivity activity) {
		this.activity = activity;
	}
	
	public final void onScrolled(int scrollState) {
		activity.onEnterPressed();
	}
}
