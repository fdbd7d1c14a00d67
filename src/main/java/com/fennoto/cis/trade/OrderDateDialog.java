/*
 * Date picker dialog that edits one of OrderList's query dates. The constructor records owner,
 * dateType and a start date. onCreate inflates the single-picker layout, seeds the picker from
 * that date, and wires OK and Cancel to listeners that read owner, datePicker and dateType from
 * these package fields.
 */
package com.fennoto.cis.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.DatePicker;

import com.fennoto.common.market.feed.MarketConfig;

import java.util.Calendar;

/**
 * 日期选择对话框
 */
public final class OrderDateDialog extends Dialog {
	public OrderDateDialog(Activity activity, int i, Calendar calendar1) {
		super(activity);
		owner = activity;
		dateType = i;
		// When no date is given, even types 0, 2, 4 and 6 default to seven days before now and
		// other types default to now; for example, type 0 opened on the 10th shows the 3rd.
		if (calendar1 == null) {
			Calendar calendar = Calendar.getInstance();
			switch (i) {
				case 0: case 2: case 4: case 6:
					calendar.add(Calendar.DAY_OF_MONTH, -7);
					break;
				case 1: case 3: case 5: default:
					break;
			}
			calendar1 = calendar;
		}
		calendar = calendar1;
	}

	@Override
	protected final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		resources = owner.getResources();
		MarketConfig.applyLocale(resources);
		setTitle(MarketConfig.getResourceId(resources, "trade_date_picker_title", "string"));
		setContentView(MarketConfig.getResourceId(resources, "cis_trade_datedialog_single", "layout"));
		datePicker = (DatePicker) findViewById(MarketConfig.getResourceId(resources, "BeginDate", "id"));
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
		findViewById(MarketConfig.getResourceId(resources, "ButtonOk", "id")).setOnClickListener(new DateDialogOkListener(this));
		findViewById(MarketConfig.getResourceId(resources, "ButtonCancel", "id")).setOnClickListener(new DateDialogCancelListener(this));
		// A near-zero dim amount is set before dimming is enabled, so the screen behind is barely
		// darkened.
		WindowManager.LayoutParams layoutparams = getWindow().getAttributes();
		layoutparams.dimAmount = 0.001F;
		getWindow().setAttributes(layoutparams);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	Activity	owner;
	DatePicker	datePicker;
	int			dateType;
	private Resources resources;
	private Calendar	calendar;
}
