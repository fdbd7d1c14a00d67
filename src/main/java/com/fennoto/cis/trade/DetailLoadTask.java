/*
 * Loads the template's current item in the background, stores it, then posts code 1 to the
 * template's handler.
 */
package com.fennoto.cis.trade;

final class DetailLoadTask implements Runnable {
	final AbstractDetailTemplate template;
	
	DetailLoadTask(AbstractDetailTemplate template) {
		this.template = template;
	}
	
	public final void run() {
		template.currentItem = template.getItem();
		template.handler.sendEmptyMessage(1);
	}
}
