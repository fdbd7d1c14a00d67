/*
 * Waits 100 ms, then sends message 0 to the owner's refreshHandler; an interrupted sleep only
 * makes it send early.
 */
package com.fennoto.common.market;

import android.os.Message;

final class IndexDelayTask implements Runnable
{
	final IndexList owner;
	
	IndexDelayTask(IndexList indexlist)
	{
		owner = indexlist;
	}

    public final void run()
    {
        try
        {
            Thread.sleep(100L);
        }
        catch(Exception exception) { }
        Message message = new Message();
        message.what = 0;
        owner.refreshHandler.sendMessage(message);
    }
}
