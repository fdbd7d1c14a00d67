/*
 * Position-change listener that passes each new scroll position straight to the template's
 * autoConnect2.
 */
package com.fennoto.common.market;

import com.fennoto.common.common.component.OnPositionChangedListener;

final class TemplateTabListener implements OnPositionChangedListener {
	final MarketDataTableUITemplate template;
	
	// <init>
	TemplateTabListener(final MarketDataTableUITemplate template) {
		super();
		this.template = template;
	}
	
	@Override
	public final void onScrolled(final int position) {
		this.template.autoConnect2(position);
	}
}
