/*
 * Adds nothing to SystemBottomMenuListener; it only passes the VersionActivity to that
 * constructor.
 */
package com.fennoto.common.market;

/**
 * VersionActivity's bottom bar: choice, rank, index, the HSI trend and back.
 */
final class VersionBottomListener extends SystemBottomMenuListener {
	VersionBottomListener(VersionActivity activity) {
		super(activity);
	}
}
