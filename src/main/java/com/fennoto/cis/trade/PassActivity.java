/*
 * Screen for changing the login or trade password. onCreate finds the three input fields, wires
 * the OK and Cancel buttons, and fills the bottom toolbar. On every resume, onResume re-reads
 * "type" and "forceToQuit" from the intent, sets the title and, when forced, shows a notice.
 * onClick validates the input; on success it shows the progress dialog, creates a PassHandler and
 * starts a worker thread on run(). run() sends the request through TradeApi, stores the result in
 * changeResult and TradeConfig.brokerCode, and posts message 0. The handler must exist before the
 * thread starts, because run() uses it.
 */
package com.fennoto.cis.trade;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fennoto.cis.trade.service.TradeApi;
import com.fennoto.cis.trade.service.TradeConfig;
import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.ProgressDialogHelper;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.feed.DatabaseHelperUtil;
import com.fennoto.common.market.feed.MarketConfig;

public class PassActivity extends BaseActivity implements View.OnClickListener,
		Runnable {
	/**
	 * When true, back and cancel set MarketConfig.currentPage to -1, and cancel brings
	 * MainActivity forward instead of finishing this screen.
	 */
	public Boolean forceToQuit = false;
	private EditText oldPwdText;
	private EditText newPwdText;
	private EditText confirmPwdText;
	private Handler handler;
	Resources res;
	private String oldPassword;
	String newPassword;
	private String confirmPassword;
	/**
	 * Result of buildRequest, written on the worker thread before message 0 is sent.
	 */
	String changeResult;
	ProgressDialogHelper progressDialog;
	int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Feature 1 is Window.FEATURE_NO_TITLE, and it has to be requested before setContentView.
		this.requestWindowFeature(1);
		this.res = super.getResources();
		MarketConfig.applyLocale(res);
		super.setContentView(MarketConfig.getResourceId(this.res,
				"cis_trade_pass", "layout"));
		this.oldPwdText = (EditText) super.findViewById(MarketConfig
				.getResourceId(this.res, "OldPassText", "id"));
		this.newPwdText = (EditText) super.findViewById(MarketConfig
				.getResourceId(this.res, "NewPwdText", "id"));
		this.confirmPwdText = (EditText) super.findViewById(MarketConfig
				.getResourceId(this.res, "ConfirmPwdText", "id"));
		super.findViewById(
				MarketConfig.getResourceId(this.res, "ButtonOk", "id"))
				.setOnClickListener(this);
		super.findViewById(
				MarketConfig.getResourceId(this.res, "ButtonCancel", "id"))
				.setOnClickListener(this);
		this.passwordHelper = new DatabaseHelperUtil(this);
		final ToolBar bottomToolBar = (ToolBar) super.findViewById(MarketConfig
				.getResourceId(this.res, "bottomToolBar", "id"));
		// Items are added only to an empty toolbar, so running onCreate again on the same view
		// does not duplicate the six entries.
		if (bottomToolBar.getItems().size() == 0) {
			bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(
					this.res, "bottom_menu_position", "string"),
					MarketConfig.getResourceId(this.res, "menu_chicang1",
							"drawable"), MarketConfig.getResourceId(this.res,
							"menu_chicang2", "drawable")));
			bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(
					this.res, "bottom_menu_order", "string"),
					MarketConfig.getResourceId(this.res, "menu_xiadan1",
							"drawable"), MarketConfig.getResourceId(this.res,
							"menu_xiadan2", "drawable")));
			bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(
					this.res, "bottom_menu_query", "string"),
					MarketConfig.getResourceId(this.res, "menu_chaxun1",
							"drawable"), MarketConfig.getResourceId(this.res,
							"menu_chaxun2", "drawable")));
			bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(
					this.res, "bottom_menu_setting", "string"),
					MarketConfig.getResourceId(this.res, "menu_shezhi2",
							"drawable"), MarketConfig.getResourceId(this.res,
							"menu_shezhi2", "drawable")));
			bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(
					this.res, "bottom_menu_refresh", "string"),
					MarketConfig.getResourceId(this.res, "menu_shuanxin1",
							"drawable"), MarketConfig.getResourceId(this.res,
							"menu_shuanxin2", "drawable")));
			bottomToolBar.addItem(new MenuItemData(MarketConfig.getResourceId(
					this.res, "bottom_menu_back", "string"),
					MarketConfig.getResourceId(this.res, "menu_fanhui1",
							"drawable"), MarketConfig.getResourceId(this.res,
							"menu_fanhui2", "drawable")));
			bottomToolBar.setListener(new PassBottomMenuListener(this));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The dialog is built once; later resumes only reset its message text.
		if (this.progressDialog == null) {
			this.progressDialog = new ProgressDialogHelper(this,
					this.res.getString(MarketConfig.getResourceId(this.res,
							"progress_msg", "string")));
		} else {
			this.progressDialog.setMessage(this.res.getString(MarketConfig
					.getResourceId(this.res, "progress_msg", "string")));
		}
		this.oldPwdText.requestFocus();
		ErrorDialogHandler.getInstance(this);
		// type comes from the intent on each resume (0 login password, 1 trade password). It picks
		// the title below and is sent with the request in run().
		this.type = this.getIntent().getExtras().getInt("type");
		String title;
		if (this.type == 1) {
			title = new StringBuilder(
					String.valueOf(this.res.getString(MarketConfig
							.getResourceId(this.res, "trade_pass", "string"))))
					.append("[").append(TradeConfig.stockCode).append("]")
					.toString();
		} else {
			title = new StringBuilder(
					String.valueOf(this.res
							.getString(MarketConfig.getResourceId(this.res,
									"trade_pass_login", "string"))))
					.append("[").append(TradeConfig.stockCode).append("]")
					.toString();
		}
		// Read again on each resume, so a screen brought forward picks up the flag of its current
		// intent.
		this.forceToQuit = this.getIntent().getExtras().getBoolean("forceToQuit");
		final ToolBar topToolBar = (ToolBar) super.findViewById(MarketConfig
				.getResourceId(this.res, "topToolBar", "id"));
		topToolBar.setTitle(title);
		topToolBar.setActionResId(MarketConfig.getResourceId(this.res,
				"inquiry_text", "string"));
		topToolBar.setListener(new PassInquiryMenuListener(this));
		super.setupOverlays(this);
		if (this.forceToQuit) {
			// Toast length 1 is LENGTH_LONG and gravity 17 is CENTER, so the notice shows
			// mid-screen for the longer duration.
			Toast toast = Toast.makeText(this, MarketConfig.getResourceId(
					this.res, "trade_alter_pwd", "string"), 1);
			toast.setGravity(17, 0, 0);
			toast.show();
		}
	}

	/**
	 * Empties all three fields, so typed passwords do not remain when the screen is left or
	 * reused.
	 */
	final void clearInputs() {
		this.newPwdText.setText("");
		this.confirmPwdText.setText("");
		this.oldPwdText.setText("");
	}

	@Override
	public final void goBackAndFinish(final boolean sessionExpired) {
		this.clearInputs();
		// A forced visit resets currentPage to -1 before the normal back handling.
		if (this.forceToQuit) {
			MarketConfig.currentPage = -1;
		}
		super.goBackAndFinish(sessionExpired);
	}

	@Override
	public void onClick(View v) {
		// All three fields are trimmed. The checks run in order: old password not empty, old login
		// password equal to TradeConfig.orderPrice, confirmation matching, then the strength rule.
		// The first failure shows a toast and stops.
		if (v.getId() == MarketConfig.getResourceId(this.res, "ButtonOk", "id")) {
			this.oldPassword = this.oldPwdText.getText().toString().trim();
			this.newPassword = this.newPwdText.getText().toString().trim();
			this.confirmPassword = this.confirmPwdText.getText().toString().trim();
			if ("".equals(this.oldPassword)) {
				final Toast toast = Toast.makeText(this,
						MarketConfig.getResourceId(this.res, "pwd_warning",
								"string"), 0);
				toast.setGravity(17, 0, 0);
				toast.show();
				return;
			}
			// Only the login password change (type 0) compares the old value locally; a trade
			// password change skips this check.
			if (this.type == 0 && !TradeConfig.orderPrice.equals(this.oldPassword)) {
				final Toast toast = Toast.makeText(this,
						MarketConfig.getResourceId(this.res,
								"modify_pass_old_pwd_error", "string"), 0);
				toast.setGravity(17, 0, 0);
				toast.show();
				return;
			}
			if (!this.newPassword.equals(this.confirmPassword)) {
				final Toast toast = Toast.makeText(this,
						MarketConfig.getResourceId(this.res, "confirm_errors",
								"string"), 0);
				toast.setGravity(17, 0, 0);
				toast.show();
				return;
			}
			// The new password needs at least 8 letters and digits, mixing both
			if (this.newPassword.length() < 8
					|| !this.newPassword
							.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,}")) {
				// Examples: "12345678" fails for digits only, "abcdefgh" for letters only,
				// "abc_1234" for the underscore; "abcd1234" passes.
				final Toast toast = Toast.makeText(this,
						MarketConfig.getResourceId(this.res, "newpwd_warning",
								"string"), 0);
				toast.setGravity(17, 0, 0);
				toast.show();
				return;
			}
			// The handler is assigned before the thread starts, because run() sends its message
			// through this field.
			progressDialog.show();
			this.handler = new PassHandler(this);
			new Thread(this).start();
		} else if (v.getId() == MarketConfig.getResourceId(this.res,
				"ButtonCancel", "id")) {
			// A forced visit cannot simply finish: it clears the fields and brings the main screen
			// forward instead.
			if (this.forceToQuit) {
				MarketConfig.currentPage = -1;
				this.clearInputs();
				final Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				this.startActivity(intent);
			} else {
				this.goBackAndFinish(false);
			}
		}
	}

	@Override
	public void run() {
		// Runs on the worker thread; type 0 or 1 picks login or trade password. The result is also
		// stored in the global TradeConfig.brokerCode before the UI is notified.
		this.changeResult = TradeApi.getInstance(0).buildRequest(this.oldPassword, this.newPassword, this.type);
		TradeConfig.brokerCode = this.changeResult;
		this.handler.sendEmptyMessage(0);
	}

	DatabaseHelperUtil passwordHelper;
}
