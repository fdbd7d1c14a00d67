/*
 * Calls updateMarketForTab on its IndexList for messages with what 0, such as the one
 * IndexDelayTask sends; other codes are ignored.
 */
package com.fennoto.common.market;

import android.os.Handler;
import android.os.Message;

final class IndexListHandler extends Handler
{
	final IndexList owner;
	IndexListHandler(IndexList indexlist) {
		super();
		owner = indexlist;
	}
	
	public final void handleMessage(Message message)
	{
	    super.handleMessage(message);
	    if(message.what == 0)
	        owner.updateMarketForTab();
	}

}
