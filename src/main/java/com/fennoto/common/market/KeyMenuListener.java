/*
 * Uses MenuActionListener's position-to-choice mapping unchanged for TradeTelActivity's menu-key
 * dialog.
 */
package com.fennoto.common.market;

/**
 * The add menu of the phone list opened by the menu key; same choices as MenuActionListener.
 */
final class KeyMenuListener extends MenuActionListener {
	KeyMenuListener(TradeTelActivity activity) {
		super(activity);
	}
}
