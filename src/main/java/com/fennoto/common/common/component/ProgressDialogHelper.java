/*
 * Wraps an indeterminate ProgressDialog whose message and cancel setting are held here and applied
 * only when show() builds a new dialog, so setMessage or disableCancel called after show() affect
 * only the next show(). Each show() first dismisses the previous dialog, then keeps the new one
 * for isShowing() and dismiss().
 */
package com.fennoto.common.common.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.WindowManager;

public final class ProgressDialogHelper {
	private Context context;
	private ProgressDialog dialog;
	private CharSequence message;
	private boolean cancelable = true;
	
	public ProgressDialogHelper(Context context){
		this.context = context;
	}
	
	public ProgressDialogHelper(Context context,CharSequence message){
		this.context = context;
		this.message = message;
	}
	
	public final void disableCancel(){
		cancelable = false;
	}
	
	public final void setMessage(CharSequence message){
		this.message = message;
	}
	
	public final boolean isShowing(){
		if(dialog != null){
			return dialog.isShowing();
		}
		return false;
	}
	
	public final void show(){
		dismiss();
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setMax(100);
		dialog.incrementProgressBy(30);
		dialog.incrementSecondaryProgressBy(70);
		dialog.setCancelable(cancelable);
		dialog.show();
		// The dim flag is paired with a dim amount of 0.01, so the background is barely darkened.
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.dimAmount = 0.01f;
		dialog.getWindow().setAttributes(params);
		// The key listener is attached only to cancelable dialogs.
		if(cancelable){
		    dialog.setOnKeyListener(new ProgressDialogKeyListener(this, dialog));
		}
		this.dialog = dialog;
	}
	
	public final void dismiss(){
		if(dialog != null){
			dialog.dismiss();
		}
	}
}
