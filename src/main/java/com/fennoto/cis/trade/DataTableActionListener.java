/*
 * Forwards table scroll callbacks to static DataTableTemplateActivity methods: settling calls
 * onFirstLoad and dragging calls onEmptyData; the stored activity goes unused.
 */
package com.fennoto.cis.trade;

import com.fennoto.common.common.component.ScrollCallback;

final class DataTableActionListener implements ScrollCallback {
	final DataTableTemplateActivity activity;
	
	DataTableActionListener(DataTableTemplateActivity activity) {
		this.activity = activity;
	}
	
	public final void onScrollSettled() {
		DataTableTemplateActivity.onFirstLoad();
	}
	
	public final void onDragging() {
		DataTableTemplateActivity.onEmptyData();
	}
}
