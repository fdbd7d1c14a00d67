/*
 * Scroll callback that forwards to the template: a settled scroll calls resetStaticState, and
 * dragging calls releaseStaticState.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.component.ScrollCallback;

final class TemplateCallbackAdapter implements ScrollCallback {
	final MarketDataTableUITemplate template;
	
	// <init>
	TemplateCallbackAdapter(final MarketDataTableUITemplate outer) {
		super();
		this.template = outer;
	}
	
	@Override
	public final void onScrollSettled() {
		this.template.resetStaticState();
	}
	
	@Override
	public final void onDragging() {
		this.template.releaseStaticState();
	}
}
