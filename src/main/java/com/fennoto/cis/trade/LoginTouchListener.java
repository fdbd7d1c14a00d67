/*
 * Touch listener for the login screen that never consumes an event; returning false lets each
 * touch reach the view's normal handling.
 */
package com.fennoto.cis.trade;

import android.view.MotionEvent;
import android.view.View;

/**
 * 登录界面的Touch事件，不拦截
 */
final class LoginTouchListener implements View.OnTouchListener {
	final LoginActivity loginActivity;

	LoginTouchListener(LoginActivity loginactivity) {
		loginActivity = loginactivity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionevent) {
		return false;
	}
}
