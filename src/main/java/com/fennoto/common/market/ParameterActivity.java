/*
 * Each of the six list rows is driven by its index. options(i) gives the row's choices and
 * current(i) the checked one from MarketConfig; onClick writes the pick back under COLUMNS[item].
 * onItemClick records the row in item before showing a single-choice dialog whose listener is this
 * activity, which is how onClick knows the setting. The row order of parameter_items, COLUMNS and
 * every switch must stay the same.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.fennoto.common.market.feed.DatabaseHelperUtil;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * Parameter settings: language, list and chart refresh seconds, font size, real-time push and the
 * trade lock-screen timeout (with its password). Each choice is applied to MarketConfig at once
 * and saved in the userinfo row (language, interval, maxitems, sizeindex, pushflag, int2; the
 * lock password in str1).
 */
public class ParameterActivity extends BaseActivity implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener {
	/**
	 * One column per row index 0..5; the names are concatenated straight into the update SQL.
	 */
	private static final String[] COLUMNS = { "language", "interval", "maxitems", "sizeindex", "pushflag", "int2" };
	/**
	 * Refresh choices in seconds, matched by position to parameter_refresh_items.
	 */
	private static final int[] SECONDS = { 0, 5, 10, 30, 60 };
	/**
	 * Lock timeout choices in minutes; 0 is the only choice that opens no password prompt.
	 */
	private static final int[] MINUTES = { 0, 5, 10, 30 };
	/**
	 * Font scale per sizeindex; a saved index must be 0..2 to index this table.
	 */
	private static final float[] FONT_SCALES = { 0.85f, 1.0f, 1.15f };
	private ListView list;
	/**
	 * Row whose dialog is open: set in onItemClick and read in onClick.
	 */
	private int item;
	/**
	 * Stays 1, scale 1.0, when userinfo has no row or its sizeindex is null.
	 */
	private int sizeIndex = 1;
	/**
	 * Created only when a nonzero lock timeout is picked, and read when that prompt's OK is
	 * pressed.
	 */
	private EditText passwordInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemActivity.setupScreen(this, "market_system", "parameter_title", "inquiry_text", new SystemInquiryListener(this), new SystemBottomMenuListener(this));
		// Only the font size is read from the database here; the other rows are shown from
		// MarketConfig.
		Cursor cursor = DatabaseHelperUtil.rawQuery("select sizeindex from userinfo limit 1");
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			sizeIndex = cursor.getInt(0);
		}
		cursor.close();
		list = (ListView) findViewById(MarketConfig.getResourceId(resources, "System_ListView", "id"));
		list.setOnItemClickListener(this);
		showValues();
	}

	private void showValues() {
		String[] labels = resources.getStringArray(MarketConfig.getResourceId(resources, "parameter_items", "array"));
		for (int i = 0; i < labels.length; i++) {
			// current returns -1 when a saved value is missing from SECONDS or MINUTES, and max(0,
			// ...) then labels the first choice; for example, refreshSecondsM 20 shows choice 0.
			labels[i] = labels[i] + ": " + options(i)[Math.max(0, current(i))];
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
	}

	private String[] options(int i) {
		switch (i) {
		case 0:
			return new String[] { getString(MarketConfig.getResourceId(resources, "start_initset_selectlanguage_item_zhcn", "string")),
					getString(MarketConfig.getResourceId(resources, "start_initset_selectlanguage_item_zhtw", "string")) };
		case 4:
			return new String[] { getString(MarketConfig.getResourceId(resources, "start_initset_selectrealtimepush_item_close", "string")),
					getString(MarketConfig.getResourceId(resources, "start_initset_selectrealtimepush_item_start", "string")) };
		default:
			// Rows 1 and 2 share the refresh list; the nulls mark rows 0 and 4, which are handled
			// above.
			String[] names = { null, "parameter_refresh_items", "parameter_refresh_items", "parameter_font_items", null, "parameter_lock_items" };
			return resources.getStringArray(MarketConfig.getResourceId(resources, names[i], "array"));
		}
	}

	private int current(int i) {
		switch (i) {
		case 0:
			// languageIndex is 1-based, while the dialog position is 0-based: 1 maps to choice 0.
			return MarketConfig.languageIndex - 1;
		case 1:
			return indexOf(SECONDS, MarketConfig.refreshSecondsM);
		case 2:
			return indexOf(SECONDS, MarketConfig.refreshSecondsK);
		case 3:
			return sizeIndex;
		case 4:
			// numberMode 0 or 1 is used directly as the push choice.
			return MarketConfig.numberMode;
		default:
			// Row 5, and any higher index, falls through to here.
			return indexOf(MINUTES, (int) MarketConfig.lockTimeoutMinutes);
		}
	}

	private static int indexOf(int[] values, int value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				return i;
			}
		}
		// Returns -1 when the value is not found; the dialog then opens with no checked item.
		return -1;
	}

	private static void setFontSize(Resources res, int index) {
		Configuration config = res.getConfiguration();
		// Applied through updateConfiguration on the given Resources; the index itself is saved
		// separately in onClick.
		config.fontScale = FONT_SCALES[index];
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	/** At start: applies the saved font size and lock settings, which LoginActivity's read of userinfo leaves out. */
	static void applySaved(Resources res) {
		Cursor cursor = DatabaseHelperUtil.rawQuery("select sizeindex, int2, str1 from userinfo limit 1");
		if (cursor.moveToFirst()) {
			// A null sizeindex keeps the current font scale.
			if (!cursor.isNull(0)) {
				setFontSize(res, cursor.getInt(0));
			}
			// Both lock values are overwritten whenever a row exists, even if those columns are
			// null.
			MarketConfig.lockTimeoutMinutes = cursor.getInt(1);
			MarketConfig.lockPassword = cursor.getString(2);
		}
		cursor.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		item = position;
		// The current choice is pre-checked, and a tap applies at once, since there is no OK
		// button.
		new AlertDialog.Builder(this).setTitle(resources.getStringArray(MarketConfig.getResourceId(resources, "parameter_items", "array"))[position])
				.setSingleChoiceItems(options(position), current(position), this).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// BUTTON_POSITIVE comes only from the password prompt below, which also uses this
		// listener, while list picks arrive with which >= 0. The password is saved and the row
		// update is skipped.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			MarketConfig.lockPassword = passwordInput.getText().toString();
			DatabaseHelperUtil.execSql("update userinfo set str1=?", new Object[] { MarketConfig.lockPassword });
			return;
		}
		// A pick applies at once, so the choice dialog is closed here by hand.
		dialog.dismiss();
		// value is what gets saved; rows 3 and 4 save which unchanged.
		int value = which;
		switch (item) {
		case 0:
			// Example: choice 1 saves language 2.
			value = which + 1;
			MarketConfig.languageIndex = value;
			// The locale and index names are rebuilt so that later screens use the new language.
			MarketConfig.applyLocale(resources);
			MarketConfig.initIndexNames();
			break;
		case 1:
			// The seconds are saved, not the position: choice 2 saves 10.
			value = MarketConfig.refreshSecondsM = SECONDS[which];
			break;
		case 2:
			value = MarketConfig.refreshSecondsK = SECONDS[which];
			break;
		case 3:
			sizeIndex = which;
			setFontSize(resources, which);
			break;
		case 4:
			MarketConfig.numberMode = which;
			break;
		default:
			value = MINUTES[which];
			MarketConfig.lockTimeoutMinutes = value;
			// The timeout is saved below before the password is typed; the password arrives later
			// through BUTTON_POSITIVE.
			if (value > 0) {
				passwordInput = new EditText(this);
				passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				new AlertDialog.Builder(this).setTitle(MarketConfig.getResourceId(resources, "trade_lockscreen_prompt_title", "string"))
						.setView(passwordInput).setPositiveButton(MarketConfig.getResourceId(resources, "dialog_ok", "string"), this).show();
			}
			break;
		}
		// The update has no where clause, so it writes every userinfo row; showValues then
		// rebuilds the labels to show the new choice.
		DatabaseHelperUtil.execSql("update userinfo set " + COLUMNS[item] + "=?", new Object[] { Integer.valueOf(value) });
		showValues();
	}
}
