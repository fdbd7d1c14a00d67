/*
 * Dialog key listener that dismisses detail.progressDialog on key code 4 (Android's KEYCODE_BACK),
 * for both down and up events; returning false leaves normal key handling in place.
 */
package com.fennoto.common.market;

import android.content.DialogInterface;
import android.view.KeyEvent;

// AlertDialog键盘按键事件
final class DialogKeyListener implements android.content.DialogInterface.OnKeyListener {

	final PriceDetail detail;
	DialogKeyListener(PriceDetail detail){
		this.detail = detail;
	}
	public final boolean onKey(DialogInterface dialoginterface, int i,
			KeyEvent keyEvent) {
		if (i == 4) {
			detail.progressDialog.dismiss();
		}
		return false;
	}
}
