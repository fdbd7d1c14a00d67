/*
 * Settings menu that leads to the two password screens. onCreate sets the layout, fills the bottom
 * toolbar once, and titles the top toolbar with TradeConfig.stockCode. onResume shows the trade
 * password entry and its divider only when TradeConfig.sessionPort is 0, then binds click
 * listeners. onClick opens PassActivity with type 1 for "Password" and type 0 for "LoginPassword".
 */
package com.fennoto.cis.trade;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.fennoto.cis.trade.service.TradeConfig;
import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.market.MenuButtonClickListener;
import com.fennoto.common.market.feed.MarketConfig;

public class SystemActivity extends TradeBaseActivity implements View.OnClickListener {
	Resources res;

	@Override
	public void onClick(final View view) {
		Intent intent = new Intent();
		// PassActivity reads "type" on resume: 1 gives the trade password title and request, 0
		// gives the login password ones.
		if (view.getId() == MarketConfig.getResourceId(this.res,
				"Password", "id")) {
			intent.setClass(this, PassActivity.class);
			final Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			intent.putExtras(bundle);
		} else if (view.getId() == MarketConfig.getResourceId(this.res,
				"LoginPassword", "id")) {
			intent.setClass(this, PassActivity.class);
			final Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
			intent.putExtras(bundle);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		this.startActivity(intent);
	}

	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		// Feature 1 (no title) must be requested before setContentView.
		super.requestWindowFeature(1);
		this.res = super.getResources();
		MarketConfig.applyLocale(this.res);
		super.setContentView(MarketConfig.getResourceId(this.res,
				"cis_trade_system", "layout"));
		final ToolBar bottomToolBar = (ToolBar) super.findViewById(MarketConfig
				.getResourceId(this.res, "bottomToolBar", "id"));
		// Items are added only to an empty toolbar, so they are not duplicated.
		if (bottomToolBar.getItems().size() == 0) {
			bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(
					this.res, "bottom_menu_position", "string"),
					MarketConfig.getResourceId(this.res, "menu_chicang1",
							"drawable"), MarketConfig.getResourceId(
							this.res, "menu_chicang2", "drawable")));
			bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(
					this.res, "bottom_menu_order", "string"),
					MarketConfig.getResourceId(this.res, "menu_xiadan1",
							"drawable"), MarketConfig.getResourceId(
							this.res, "menu_xiadan2", "drawable")));
			bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(
					this.res, "bottom_menu_query", "string"),
					MarketConfig.getResourceId(this.res, "menu_chaxun1",
							"drawable"), MarketConfig.getResourceId(
							this.res, "menu_chaxun2", "drawable")));
			bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(
					this.res, "bottom_menu_setting", "string"),
					MarketConfig.getResourceId(this.res, "menu_shezhi2",
							"drawable"), MarketConfig.getResourceId(
							this.res, "menu_shezhi2", "drawable")));
			bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(
					this.res, "bottom_menu_refresh", "string"),
					MarketConfig.getResourceId(this.res, "menu_shuanxin1",
							"drawable"), MarketConfig.getResourceId(
							this.res, "menu_shuanxin2", "drawable")));
			bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(
					this.res, "bottom_menu_back", "string"),
					MarketConfig.getResourceId(this.res, "menu_fanhui1",
							"drawable"), MarketConfig.getResourceId(
							this.res, "menu_fanhui2", "drawable")));
			bottomToolBar.setListener(new SystemMenuListener(this));
		}
		final ToolBar topToolBar = (ToolBar) super.findViewById(MarketConfig
				.getResourceId(this.res, "topToolBar", "id"));
		topToolBar
				.setTitle(new StringBuilder(String.valueOf(this.res
						.getString(MarketConfig.getResourceId(
								this.res, "trade_system", "string"))))
						.append("[").append(TradeConfig.stockCode).append("]")
						.toString());
		topToolBar.setActionResId(MarketConfig.getResourceId(this.res,
				"inquiry_text", "string"));
		topToolBar.setListener(new SystemInquiryListener(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A sessionPort of 0 shows the trade password entry and its divider; any other port hides
		// both.
		if (TradeConfig.sessionPort == 0) {
			super.findViewById(
					MarketConfig
							.getResourceId(this.res, "Password", "id"))
					.setVisibility(View.VISIBLE);
			super.findViewById(
					MarketConfig.getResourceId(this.res, "PasswordLine",
							"id")).setVisibility(View.VISIBLE);
		} else {
			super.findViewById(
					MarketConfig
							.getResourceId(this.res, "Password", "id"))
					.setVisibility(View.GONE);
			super.findViewById(
					MarketConfig.getResourceId(this.res, "PasswordLine",
							"id")).setVisibility(View.GONE);
		}
		// The listener is bound even when the entry is hidden.
		super.findViewById(
				MarketConfig.getResourceId(this.res, "Password", "id"))
				.setOnClickListener(this);
		super.findViewById(
				MarketConfig.getResourceId(this.res, "LoginPassword",
						"id")).setOnClickListener(this);
		new MenuButtonClickListener(this);
		super.setupOverlays(this);
	}
}
