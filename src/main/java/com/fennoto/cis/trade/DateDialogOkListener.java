/*
 * OK button handler for OrderDateDialog that copies the picked date into a Calendar, passes it to
 * the OrderList setter chosen by dateType, then dismisses the dialog.
 */
package com.fennoto.cis.trade;

import android.view.View;

import java.util.Calendar;

/**
 * 日期对话框——确定事件
 */
final class DateDialogOkListener implements android.view.View.OnClickListener {
	final OrderDateDialog	dialog;

	DateDialogOkListener(OrderDateDialog orderdatedialog) {
		dialog = orderdatedialog;
	}

	@Override
	public final void onClick(View view) {
		// The calendar starts from the current instant, so only year, month and day are replaced;
		// the month stays zero-based as the picker returns it.
		Calendar calendar = Calendar.getInstance();
		int i = dialog.datePicker.getYear();
		int j = dialog.datePicker.getMonth();
		int k = dialog.datePicker.getDayOfMonth();
		calendar.set(Calendar.YEAR, i);
		calendar.set(Calendar.MONTH, j);
		calendar.set(Calendar.DAY_OF_MONTH, k);
		// An owner that is not an OrderList, or a dateType outside 0 to 3, only dismisses.
		if (dialog.owner instanceof OrderList)
			switch (dialog.dateType) {
				default:
					break;

				case 0:
					((OrderList)dialog.owner).setFromDate(calendar);
					break;

				case 1:
					((OrderList)dialog.owner).setToDate(calendar);
					break;

				case 2:
					((OrderList)dialog.owner).setHistoryFromDate(calendar);
					break;

				case 3:
					((OrderList)dialog.owner).setHistoryToDate(calendar);
					break;
			}
		dialog.dismiss();
	}
}
