/*
 * Focus listener for the login screen that ignores every focus change; the stored activity is
 * never read.
 */
package com.fennoto.cis.trade;

import android.view.View;

/**
 * 焦点改变事件，不做处理
 */
final class LoginFocusListener implements View.OnFocusChangeListener {
	final LoginActivity loginActivity;

	LoginFocusListener(LoginActivity loginactivity) {
		loginActivity = loginactivity;
	}

	@Override
	public final void onFocusChange(View view, boolean flag) {
	}
}
