/*
 * Passes the VersionActivity to SystemInquiryListener and inherits all of its selection handling.
 */
package com.fennoto.common.market;

/**
 * VersionActivity's top bar: inquiry_text opens the inquiry screen.
 */
final class VersionTopListener extends SystemInquiryListener {
	VersionTopListener(VersionActivity activity) {
		super(activity);
	}
}
