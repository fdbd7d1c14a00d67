/*
 * Lets the user pick a market code, a group type and a sort order on three spinners, then opens
 * RankList with the picked values. The three picked positions live in static fields, so a later
 * instance of this screen starts with the same choices, and onResume applies them again. The code
 * spinner drives the group spinner: updateGroupOptions parses the chosen code key and refills the
 * group spinner from a matching pair of resource arrays. It keeps that pair's key array in
 * groupTypeNames for onClick to read.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.market.feed.MarketConfig;

// 排行帮对话框
public class RankSpinner extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, so the position outlives this activity; onClick writes it, and onCreate and onResume
	 * read it.
	 */
	static int selectedCodePos;
	static int selectedGroupPos;
	private static int selectedSortPos;
	private Spinner codeSpinner;
	private ArrayAdapter codeAdapter;
	private Spinner groupSpinner;
	private ArrayAdapter groupAdapter;
	private Spinner sortSpinner;
	private ArrayAdapter sortAdapter;

	private Resources res;

	/**
	 * Keys parallel to the labels shown in codeSpinner; one spinner position indexes both arrays.
	 */
	private String[] marketCodes = null;
	/**
	 * Keys for the group spinner's current labels; onClick sends the first character of the
	 * selected one.
	 */
	private CharSequence[] groupTypeNames = null;
	boolean pendingRefresh = false;

	// 根据市场代码更新"分组类型"显示内容
	final void updateGroupOptions(int codePos, int groupPos) {
		// A key of "78" parses to 0x4e and selects the group2 arrays; "69" (0x45) selects the
		// plain group arrays. A code that matches no case leaves the group spinner and
		// groupTypeNames as they were.
		int marketCode = NumberUtils.parseIntOrDefault(this.marketCodes[codePos], 0x0);
		System.out.println("~~~~~~~~~~~~~~~~~~~~~~~\u3000marketCode:" + marketCode);

		// Each case loads a keys array into groupTypeNames and shows the values array with the
		// same prefix; the two must match in length and order, since onClick indexes the keys with
		// the spinner's position.
		switch (marketCode) {
		case 0x41:
		case 0x42:
		case -0x1: {
			this.groupTypeNames = res
					.getTextArray(MarketConfig.getResourceId(res,
							"group1_type_keys", "array"));
			this.fillGroupSpinner(MarketConfig.getResourceId(res,
					"group1_type_values", "array"), groupPos);
			return;
		}
		case 0x4e: {
			this.groupTypeNames = res
					.getTextArray(MarketConfig.getResourceId(res,
							"group2_type_keys", "array"));
			this.fillGroupSpinner(MarketConfig.getResourceId(res,
					"group2_type_values", "array"), groupPos);
			return;
		}
		case 0x45:
			this.groupTypeNames = res
					.getTextArray(MarketConfig.getResourceId(res,
							"group_type_keys", "array"));
			this.fillGroupSpinner(MarketConfig.getResourceId(res,
					"group_type_values", "array"), groupPos);
		}
	}

	/**
	 * Looks the group spinner up again, gives it a fresh adapter from the resource array and
	 * selects groupPos; groupSpinner is assigned only here, and onResume selects in it.
	 */
	private void fillGroupSpinner(int arrayResId, int groupPos) {
		groupSpinner = ((Spinner) this.findViewById(MarketConfig
				.getResourceId(res, "Group_Spinner", "id")));
		
		groupAdapter = ArrayAdapter.createFromResource(this,
				arrayResId, android.R.layout.simple_spinner_item);
		
		groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		groupSpinner.setAdapter(groupAdapter);
		groupSpinner.setSelection(groupPos);
	}

	static void markPendingRefresh(RankSpinner spinner) {
		spinner.pendingRefresh = true;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == MarketConfig.getResourceId(res,
				"ButtonOk", "id")) {
			// Fallbacks used when a spinner reports a position outside the arrays, such as -1 with
			// nothing selected.
			char codeChar = 'E';
			int codePos = selectedCodePos = codeSpinner.getSelectedItemPosition();
			if (codePos >= 0 && codePos < this.marketCodes.length) {
				// The parsed key is cast straight to a char, so key "69" sends the character with
				// code 69.
				codeChar = ((char) NumberUtils.parseIntOrDefault(
						this.marketCodes[codePos].toString(), 0));
			}
			int groupPos = selectedGroupPos = groupSpinner
					.getSelectedItemPosition();
			char groupChar = 'A';
			if (groupPos >= 0 && groupPos < this.groupTypeNames.length) {
				groupChar = this.groupTypeNames[groupPos].charAt(0);
			}
			
			selectedSortPos = sortSpinner.getSelectedItemPosition();

			Intent intent = new Intent();
			intent.setClass(this,
					RankList.class);

			Bundle bundle = new Bundle();
			bundle.putChar("code", codeChar);
			bundle.putChar("group", groupChar);
			bundle.putInt("sort",
					selectedSortPos);
			intent.putExtras(bundle);
			// An existing RankList is brought
			// forward instead of stacked again.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			this.removeCurrentActivity();
			this.startActivity(intent);

		} else {
			// onCreate registers this listener only on ButtonOk and ButtonCancel, so this is the
			// cancel path: result code 0 (Activity.RESULT_CANCELED) with the incoming intent, and
			// no RankList.
			this.setResult(0, this.getIntent());
			this.goBackAndFinish(false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		res = getResources();
		MarketConfig.applyLocale(res);
		this.setTitle(MarketConfig.getResourceId(res, "reinquiry_title",
				"string"));
		this.setContentView(MarketConfig.getResourceId(res,
				"market_rank_spinner", "layout"));

		Button button = (Button) this
				.findViewById(MarketConfig.getResourceId(res,
						"ButtonOk", "id"));
		button.setOnClickListener(this);
		button = (Button) this.findViewById(MarketConfig.getResourceId(res,
				"ButtonCancel", "id"));
		button.setOnClickListener(this);

		this.marketCodes = res
				.getStringArray(MarketConfig.getResourceId(res,
						"market_code_keys", "array"));

		codeSpinner = ((Spinner) this.findViewById(MarketConfig
				.getResourceId(res, "Code_Spinner", "id")));

		String[] marketCodeValues = res
				.getStringArray(MarketConfig.getResourceId(res,
						"market_code_values", "array"));
		
		// Keys and labels get the same exclusion, so positions in codeSpinner still match
		// marketCodes after filtering.
		if (MarketConfig.marketSwitchEnabled == false) {
			this.marketCodes = NumberUtils.excludeItems(this.marketCodes, "4");
			marketCodeValues = NumberUtils.excludeItems(marketCodeValues, "4");
		}
			
		if (!MarketConfig.showIndexes
				&& MarketConfig.lockLevel == 0) {
			this.marketCodes = NumberUtils.excludeItems(this.marketCodes, "3,2,1");
			marketCodeValues = NumberUtils.excludeItems(marketCodeValues, "3,2,1");
		}
		codeAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, marketCodeValues);
		codeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		codeSpinner.setAdapter(codeAdapter);
		codeSpinner.setSelection(selectedCodePos);
		// Fills the group spinner for the restored code before the item listener is attached.
		updateGroupOptions(selectedCodePos, selectedGroupPos);
		codeSpinner.setOnItemSelectedListener(new ItemSelectedListener(this));

		sortSpinner = ((Spinner) this.findViewById(MarketConfig
				.getResourceId(res, "Sort_Spinner", "id")));
		sortAdapter = ArrayAdapter.createFromResource(this,
				MarketConfig.getResourceId(res,
						"sort_type_values", "array"),
				android.R.layout.simple_spinner_item);
		sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sortSpinner.setAdapter(sortAdapter);
		sortSpinner.setSelection(selectedSortPos);
		this.setupOverlays(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Applies the static positions again each time the dialog returns to the front.
		codeSpinner.setSelection(selectedCodePos);
		
		groupSpinner.setSelection(selectedGroupPos);
		sortSpinner.setSelection(selectedSortPos);
	}
}
