/*
 * Shows client service entries from a local table and refills that table from the network when it
 * is empty. refreshList first stores any text that the background run left in downloaded, then
 * rebuilds the layout from the table. With an empty table it starts run on a new thread. run sets
 * downloaded or downloadFailed and reports through ServiceMessageHandler with message 1 or 0. The
 * static resources field is set in onCreate and read by the listener classes.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennoto.common.market.feed.DatabaseHelperUtil;
import com.fennoto.common.market.feed.MarketConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client service: the services of table clientservices (titles per language; jsonstr holds the
 * service's "tel" and "mail" lists), each phone number callable or saved to the phone-order list,
 * each mail address mailable. "Update" (or an empty table) downloads the list
 * (configBaseUrl + "smx/mobileServices.json", a JSON array of services) and replaces the table.
 */
public class ServiceActivity extends BaseActivity implements Runnable {
	/**
	 * Static so that listeners can resolve resource ids without an instance. It holds the
	 * resources of the most recently created instance.
	 */
	static Resources resources;
	String mailAddress;
	String phoneNumber;
	boolean openTradeTel;
	ProgressDialog progressDialog;
	/**
	 * Built in a field initializer on the thread that creates the activity, so the download
	 * thread's messages are handled there.
	 */
	private Handler handler = new ServiceMessageHandler(this);
	/**
	 * Raw JSON text passed from the download thread to refreshList.
	 */
	private String downloaded;
	/**
	 * A true value makes the next empty refresh offer a retry instead of downloading again. It is
	 * reset when that dialog shows.
	 */
	private boolean downloadFailed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = getResources();
		SystemActivity.setupScreen(this, "market_service", "trade_tel_guestservices", "menu_update", new ServiceMenuListener(this), new ServiceBottomMenuListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		openTradeTel = getIntent().getBooleanExtra("isAdd", false);
		// Redraws on every resume, which also starts the first download while the table is empty.
		refreshList();
		super.setupOverlays(this);
	}

	final void prepareProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(resources.getString(MarketConfig.getResourceId(resources, "progress_msg", "string")));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		// Lets Back close a dialog that is otherwise not cancelable.
		progressDialog.setOnKeyListener(new ServiceDismissOnBackKeyListener(this));
	}

	final void goBack(boolean finish) {
		goBackAndFinish(finish);
	}

	/**
	 * Stores a freshly downloaded list first, then shows the table; an empty table starts the
	 * download, and a failed download offers a retry.
	 */
	final void refreshList() {
		try {
			if (downloaded != null) {
				JSONArray services = new JSONArray(downloaded);
				// Cleared right after a successful parse, so a parsed list is inserted only once.
				// A parse that throws leaves it set for the next refresh.
				downloaded = null;
				for (int i = 0; i < services.length(); i++) {
					JSONObject s = services.getJSONObject(i);
					// Each row keeps the whole service object as jsonstr, so the tel and mail
					// lists are read back from it when drawing.
					DatabaseHelperUtil.execSql("insert into clientservices(code,image,titleen,titlechs,titlecht,jsonstr) values(?,?,?,?,?,?)",
							new Object[] { s.optString("code"), s.optString("image"), s.optString("titleen"), s.optString("titlechs"), s.optString("titlecht"), s.toString() });
				}
			}
			LinearLayout body = (LinearLayout) findViewById(MarketConfig.getResourceId(resources, "Service_LinearLayout", "id"));
			body.removeAllViews();
			Cursor cursor = DatabaseHelperUtil.rawQuery("select titleen,titlechs,titlecht,jsonstr from clientservices order by id");
			int count = cursor.getCount();
			while (cursor.moveToNext()) {
				TextView title = new TextView(this);
				// languageIndex 1 picks titlechs, 2 picks titlecht, and any other value picks
				// titleen. The indexes follow the select list.
				title.setText(cursor.getString(MarketConfig.languageIndex == 1 ? 1 : MarketConfig.languageIndex == 2 ? 2 : 0));
				title.setTextSize(20);
				title.setTextColor(Color.parseColor("#B35900"));
				body.addView(title);
				JSONObject service = new JSONObject(cursor.getString(3));
				// optJSONArray yields null when a key is missing, and addEntries then draws
				// nothing for it.
				addEntries(body, service.optJSONArray("tel"), new PhoneNumberClickListener(this));
				addEntries(body, service.optJSONArray("mail"), new MailAddressClickListener(this));
			}
			cursor.close();
			// A download starts only when the table is empty, no failure is pending and no
			// progress dialog is showing, so repeated resumes don't start parallel downloads.
			// Example: on a first resume, count is 0, downloadFailed is false and progressDialog
			// is null, so the thread starts.
			if (count == 0 && !downloadFailed && (progressDialog == null || !progressDialog.isShowing())) {
				prepareProgressDialog();
				progressDialog.show();
				new Thread(this).start();
			} else if (count == 0 && downloadFailed) {
				// The flag is cleared before the dialog, so a later empty refresh downloads again.
				downloadFailed = false;
				new AlertDialog.Builder(this).setTitle(MarketConfig.getResourceId(resources, "net_busy_refresh", "string"))
						.setPositiveButton(MarketConfig.getResourceId(resources, "dialog_ok", "string"), new ServiceRetryListener(this))
						.setNegativeButton(MarketConfig.getResourceId(resources, "dialog_cancel", "string"), null).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addEntries(LinearLayout body, JSONArray entries, android.view.View.OnClickListener listener) {
		// The null check lets a service with no tel or mail list show only its title.
		for (int i = 0; entries != null && i < entries.length(); i++) {
			TextView text = new TextView(this);
			text.setText(entries.optString(i));
			text.setTextSize(18);
			text.setPadding(20, 8, 0, 8);
			text.setOnClickListener(listener);
			body.addView(text);
		}
	}

	/**
	 * Downloads the service list; 1 replaces the table with it, 0 only redraws.
	 */
	@Override
	public void run() {
		String text = MarketConfig.downloadText(MarketConfig.configBaseUrl + "smx/mobileServices.json");
		// Null text, or text that doesn't start with '[' after trimming, such as an error page,
		// counts as a failure.
		downloadFailed = text == null || !text.trim().startsWith("[");
		if (downloadFailed) {
			handler.sendEmptyMessage(0);
		} else {
			// Set before the message is sent, so it is in place when the handler runs.
			downloaded = text;
			handler.sendEmptyMessage(1);
		}
	}
}
