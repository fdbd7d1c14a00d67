/*
 * Binds SystemBottomMenuListener to a DutyActivity; all behaviour is inherited.
 */
package com.fennoto.common.market;

/**
 * DutyActivity's bottom bar: choice, rank, index, the HSI trend and back.
 */
final class DutyBottomListener extends SystemBottomMenuListener {
	/**
	 * Widens only the parameter type; nothing is added.
	 */
	DutyBottomListener(DutyActivity activity) {
		super(activity);
	}
}
