/*
 * Reuses SystemInquiryListener's top-bar handling unchanged for FlowActivity and adds no behaviour
 * of its own.
 */
package com.fennoto.common.market;

/**
 * FlowActivity's top bar: inquiry_text opens the inquiry screen.
 */
final class FlowBackListener extends SystemInquiryListener {
	FlowBackListener(FlowActivity activity) {
		super(activity);
	}
}
