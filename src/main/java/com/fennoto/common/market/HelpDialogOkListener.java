/*
 * Cancels the given HelpDialog when its OK button is clicked.
 */
package com.fennoto.common.market;

import android.view.View;

final class HelpDialogOkListener implements View.OnClickListener
{
	final HelpDialog dialog;
	
	HelpDialogOkListener(HelpDialog dialog)
	{
	    this.dialog = dialog;
	}

	public void onClick(View v) {
	    dialog.cancel();
	}
}
