/*
 * Builds a simple dialog from the shared help layout, fills its text with the login tip, and
 * closes when OK is pressed.
 */
package com.fennoto.common.market;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennoto.common.market.feed.MarketConfig;

/**
 * "Login tips": how to log in to the market data (real-time with an account, delayed without),
 * shown in the help dialog's layout with its OK button.
 */
public final class LoginTipDialog extends Dialog implements View.OnClickListener {
	public LoginTipDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources res = getContext().getResources();
		// The locale is applied to the resources first, so the title and text resolve in the
		// chosen language.
		MarketConfig.applyLocale(res);
		setTitle(MarketConfig.getResourceId(res, "login_tip_title", "string"));
		setContentView(MarketConfig.getResourceId(res, "market_helpdialog", "layout"));
		((TextView) findViewById(MarketConfig.getResourceId(res, "Help_Text", "id"))).setText(MarketConfig.getResourceId(res, "login_tip_text", "string"));
		// OK is the only control that is wired; the dialog is its own click listener and just
		// dismisses itself.
		findViewById(MarketConfig.getResourceId(res, "ButtonOk", "id")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
