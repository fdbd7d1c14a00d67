/*
 * Background job that rebuilds the template's dataSource through createDataModel, then posts a
 * message to updateHandler with what 1 and obj true.
 */
package com.fennoto.common.market;

import android.os.Message;

final class TemplateLoadTrueTask implements Runnable {
	final MarketDataTableUITemplate template;
	
	// <init>
	TemplateLoadTrueTask(final MarketDataTableUITemplate template) {
		super();
		this.template = template;
	}
	
	@Override
	public final void run() {
		// dataSource is assigned before the message is sent, so the handler sees the new model
		// when the message arrives.
		this.template.dataSource = this.template.createDataModel();
		
		final Message message = new Message();
		message.obj = true;
		message.what = 1;
		this.template.updateHandler.sendMessage(message);
	}
}
