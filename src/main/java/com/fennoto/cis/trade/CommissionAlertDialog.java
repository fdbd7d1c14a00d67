/*
 * Shows an order confirmation built from strings the caller has already formatted. On confirm it
 * either submits the order or first collects a trade password. The constructor only stores values,
 * and onCreate loads resources, inflates the layout and fills the views, so onClick relies on
 * onCreate having run. A title equal to the cancel-order title hides the commission section and
 * the fee line. A password prompt hands control to PasswordOkListener, which stores the password
 * and submits.
 */
package com.fennoto.cis.trade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennoto.cis.trade.service.TradeConfig;
import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.market.feed.MarketConfig;

public final class CommissionAlertDialog extends Dialog implements View.OnClickListener {
	
	BuyOrSaleActivity activity;
	
	private String title;
	private String accountId, stockCode,
		stockName, price, num, total;
	/**
	 * A string resource id, passed to Button.setText(int) in onCreate.
	 */
	private int okButtonText;
	/**
	 * Set only when onClick builds the password prompt; PasswordOkListener reads it from there.
	 */
	EditText passwordInput;
	
	private Button okButton;
	private TextView accountIdView;
	private TextView stockCodeView;
	private TextView stockNameView;
	private TextView priceView;
	private TextView numView;
	private TextView totalView;
	private TextView feeView;
	
	private Resources resources;
	
	private final int resultCanceled = -2;
	private final int resultOk = -1;
	
	public CommissionAlertDialog(BuyOrSaleActivity activity, String title, String accountId,
		String stockCode, String stockName, String price, String num, String total, int okButtonText) 
	{	
		super(activity);
		this.activity = activity;
		this.accountId = accountId;
		this.title = title;
		this.stockCode = stockCode;
		this.stockName = stockName;
		this.price = price;
		this.num = num;
		this.total = total;
		this.okButtonText = okButtonText;
	}
	
	public final void onClick(View view) {
		if (view.getId() == MarketConfig.getResourceId(resources, "ButtonOk", "id")) {
			// ask for the trade password first when none has been entered yet
			if (TradeConfig.sessionPort == 0 && (TradeConfig.accountName == null || "".equals(TradeConfig.accountName))) {
				passwordInput = new EditText(activity);
				passwordInput.setInputType(129);
				AlertDialog passwordDialog = new AlertDialog.Builder(activity)
					.setTitle(MarketConfig.getResourceId(resources, "trade_pass_input", "string"))
					.setPositiveButton(MarketConfig.getResourceId(resources, "dialog_ok", "string"), new PasswordOkListener(this))
					.setNegativeButton(MarketConfig.getResourceId(resources, "dialog_cancel", "string"), new PasswordCancelListener(this)).create();
				FrameLayout frameLayout = new FrameLayout(activity);
				frameLayout.addView(passwordInput, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT));
				passwordDialog.setView(frameLayout);
				passwordDialog.show();
				WindowManager.LayoutParams params = passwordDialog.getWindow().getAttributes();
				// dimAmount 0.001 with FLAG_DIM_BEHIND keeps the dim flag while leaving the screen
				// behind almost unchanged. The window is adjusted after show().
				params.dimAmount = 0.001F;
				passwordDialog.getWindow().setAttributes(params);
				passwordDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				// Returning here defers the order. It is submitted from PasswordOkListener, while
				// cancelling the prompt leaves it unsent.
				return;
			}
			
			// A running session or a stored account name sends the order straight to submitQuery.
			activity.submitQuery();

		} else if (view.getId() == MarketConfig.getResourceId(resources, "ButtonCancel", "id"))
			cancel();
		return;
	}

	protected final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// resources is assigned here, not in the constructor; onClick reads it, and onCreate runs
		// before the dialog can be clicked.
		resources = activity.getResources();
		MarketConfig.applyLocale(resources);
		this.setTitle(title);
		this.setContentView(MarketConfig.getResourceId(resources, "cis_trade_commision_alertdialog", "layout"));
		LinearLayout commisionLinearLayout = (LinearLayout)findViewById(MarketConfig.getResourceId(resources, "CommisionLinearLayout", "id"));
		if (title.equals(resources.getString(MarketConfig.getResourceId(resources, "trade_cancelorder_alert_title", "string"))))
			commisionLinearLayout.setVisibility(View.GONE);
		else
			commisionLinearLayout.setVisibility(View.VISIBLE);
		accountIdView = (TextView)findViewById(MarketConfig.getResourceId(resources, "AccountId", "id"));
		stockCodeView = (TextView)findViewById(MarketConfig.getResourceId(resources, "StockCode", "id"));
		stockNameView = (TextView)findViewById(MarketConfig.getResourceId(resources, "StockName", "id"));
		priceView = (TextView)findViewById(MarketConfig.getResourceId(resources, "CommisionPrice", "id"));
		numView = (TextView)findViewById(MarketConfig.getResourceId(resources, "CommisionNum", "id"));
		totalView = (TextView)findViewById(MarketConfig.getResourceId(resources, "CommisionTotal", "id"));
		accountIdView.setText(accountId);
		stockCodeView.setText(stockCode);
		stockNameView.setText(stockName);
		priceView.setText(price);
		numView.setText(num);
		totalView.setText(total);
		// Thousands separators are stripped before parsing, and an unparsable count becomes 0. A
		// count of 0 skips the fee line, so the division never sees zero. For example, num "1,000"
		// and total "10,500" show 10500 / 1000 as 10.500.
		String tmp = num.replaceAll(",", "").trim();
		int count = NumberUtils.parseIntOrDefault(tmp, 0);
		if (count > 0 && 
				!(title.equals(resources.getString(MarketConfig.getResourceId(resources, "trade_cancelorder_alert_title", "string"))))) {
			feeView = (TextView)findViewById(MarketConfig.getResourceId(resources, "CommisionFee", "id"));
			feeView.setText(resources.getString(MarketConfig.getResourceId(resources, "trade_trade_fee", "string")) +
					NumberUtils.formatDecimal(NumberUtils.parseDoubleOrDefault(total.replaceAll(",", ""), 0) / count, 3));	
		}
		okButton = (Button)findViewById(MarketConfig.getResourceId(resources, "ButtonOk", "id"));
		okButton.setText(okButtonText);
		okButton.setOnClickListener(this);
		// Both buttons share this dialog's onClick, which tells them apart by view id.
		findViewById(MarketConfig.getResourceId(resources, "ButtonCancel", "id")).setOnClickListener(this);
	}
}
