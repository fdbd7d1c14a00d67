/*
 * Background job that rebuilds the template's dataSource through createDataModel, then posts a
 * message to updateHandler with what 1 and obj false.
 */
package com.fennoto.common.market;

import android.os.Message;

final class TemplateLoadFalseTask implements Runnable {
	final MarketDataTableUITemplate template;
	
	// <init>
	TemplateLoadFalseTask(final MarketDataTableUITemplate template) {
		super();
		this.template = template;
	}
	
	@Override
	public final void run() {
		// dataSource is assigned before the message is sent, so the handler sees the new model
		// when the message arrives.
		this.template.dataSource = this.template.createDataModel();
		
		final Message message = new Message();
		message.obj = false;
		message.what = 1;
		this.template.updateHandler.sendMessage(message);
	}
}
