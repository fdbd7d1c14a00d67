/*
 * Builds the menu on each tap of the image and launches ADRWebView for the chosen entry, carrying
 * its position, label and the stock code as extras.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.fennoto.common.market.feed.MarketConfig;

/**
 * The floating "adr" image of a HK stock's quote screens: offers the stock's money flow, the
 * industry money flow, the broker ranking and, for codes in market_adr_stocks, its ADR page, and
 * opens the chosen one in ADRWebView (extra "type" = position in "adr_menu").
 */
final class AdClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
	final BaseActivity activity;
	final boolean matched;
	final String code;
	private String[] items;

	AdClickListener(BaseActivity activity, boolean matched, String code) {
		this.activity = activity;
		this.matched = matched;
		this.code = code;
	}

	@Override
	public final void onClick(View v) {
		String[] all = activity.resources.getStringArray(MarketConfig.getResourceId(activity.resources, "adr_menu", "array"));
		// When matched is false the last entry is dropped, so the ADR page must stay last in
		// adr_menu for the positions to line up.
		items = new String[matched ? all.length : all.length - 1];
		System.arraycopy(all, 0, items, 0, items.length);
		new AlertDialog.Builder(activity).setItems(items, this).show();
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(activity, ADRWebView.class);
		intent.putExtra("type", which);
		intent.putExtra("title", items[which]);
		intent.putExtra("stockcode", code);
		// REORDER_TO_FRONT reuses a running ADRWebView, which then gets these extras through
		// onNewIntent rather than a fresh create.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent);
	}
}
