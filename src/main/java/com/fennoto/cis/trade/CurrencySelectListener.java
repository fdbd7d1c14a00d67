/*
 * Copies the currency spinner choice into FundsActivity.currency and asks activity.chartView to
 * redraw through postInvalidate.
 */
package com.fennoto.cis.trade;

import android.view.View;
import android.widget.AdapterView;

final class CurrencySelectListener implements AdapterView.OnItemSelectedListener {
	final FundsActivity activity;
	
	CurrencySelectListener(FundsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemSelected(android.widget.AdapterView<?> parent, 
			View view, int position, long id) {
		// Position 0 is HKD and 1 is CNY; any other position keeps the current value but still
		// triggers the redraw.
		switch (position) {
		case 0:
			activity.currency = "HKD";
			break;
		case 1:
			activity.currency = "CNY";
		}
		activity.chartView.postInvalidate();
	}
	
	@Override
	public final void onNothingSelected(android.widget.AdapterView<?> parent) {}
}
