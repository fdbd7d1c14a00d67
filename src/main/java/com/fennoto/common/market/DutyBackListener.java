/*
 * Binds SystemInquiryListener to a DutyActivity; all behaviour is inherited.
 */
package com.fennoto.common.market;

/**
 * DutyActivity's top bar: inquiry_text opens the inquiry screen.
 */
final class DutyBackListener extends SystemInquiryListener {
	/**
	 * Widens only the parameter type; nothing is added.
	 */
	DutyBackListener(DutyActivity activity) {
		super(activity);
	}
}
