/*
 * On each message, which CursorBlinkTask sends every 500 ms, toggles the search field's hint
 * between "|" and empty so it flashes like a cursor.
 */
package com.fennoto.common.market;

import android.os.Handler;
import android.os.Message;

final class InquiryCursorHandler extends Handler
{
	final InquiryActivity activity;
	
	InquiryCursorHandler(InquiryActivity inquiryactivity)
	{
		activity = inquiryactivity;
	}

	public final void handleMessage(Message message)
	{
	    super.handleMessage(message);
	    // Comparing class names skips the toggle while another activity is current.
	    String classname = activity.getClass().getName();
	    String classname1 = BaseActivity.getCurrentActivity().getClass().getName();
	    // Blink a fake cursor in the hint while this activity is in front
	    if(classname.equals(classname1))
	    {
	        Object obj;
	        // Any hint other than "|", including the initial one, becomes "|", and "|" becomes
	        // empty.
	        if(activity.searchEdit.getHint().equals("|"))
	            obj = "";
	        else
	            obj = "|";
	        activity.searchEdit.setHint(((CharSequence) (obj)));
	    }
	}
}
