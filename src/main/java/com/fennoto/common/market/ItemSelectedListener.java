/*
 * Keeps RankSpinner's static market and group positions in step with the market spinner, and
 * rebuilds the group options after every selection.
 */
package com.fennoto.common.market;

import android.view.View;
import android.widget.AdapterView;

/**
 * Market spinner of RankSpinner: a new market shows its own group list, starting at group 0.
 */
final class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final RankSpinner spinner;

	ItemSelectedListener(RankSpinner rankSpinner) {
		spinner = rankSpinner;
	}

	public final void onItemSelected(AdapterView parent, View view, int position, long id) {
		// Only a real change of market resets the group to 0; picking the same market again, say
		// position 2, keeps the stored group, say 3.
		if(position != RankSpinner.selectedCodePos) {
			RankSpinner.selectedCodePos = position;
			RankSpinner.selectedGroupPos = 0;
		}
		spinner.updateGroupOptions(position, RankSpinner.selectedGroupPos);
	}

	public final void onNothingSelected(AdapterView parent) {
	}
}
