/*
 * Fills the volume box from a dialog choice, based on the code and the comma-free price currently
 * entered; it stops when either is blank or the price parses to 0.
 */
package com.fennoto.cis.trade;

import android.content.DialogInterface;

import com.fennoto.common.common.util.NumberUtils;

final class PriceFillListener implements DialogInterface.OnClickListener {

	final BuyOrSaleActivity activity;

	PriceFillListener(BuyOrSaleActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// stockCode is replaced even when the method returns below.
		activity.stockCode = activity.codeEdit.getText().toString().trim();
		String priceStr = activity.priceEdit
			.getText()
			.toString()
			.replaceAll(",", "")
			.trim();
		if (
			"".equals(activity.stockCode) ||
			"".equals(priceStr)
		) {
			return;
		}
		double price = NumberUtils.parseDoubleOrDefault(priceStr, 0);
		if (price == 0) {
			return;
		}
		// Choice 0 sets the default lot: 100 for CNY and SGT, otherwise the quote's volume, or 0
		// before any quote. Choices 1 to 4 pass 4, 3, 2 and 1 as calcVolume's third argument with
		// false, whereas MarketDataHandler's maximum uses 1 with true; other choices do nothing.
		switch (which) {
			case 0:
				if (
					activity.market.equals("CNY") ||
					activity.market.equals("SGT")
				) {
					activity.volumeEdit.setText("100");
				} else {
					if (activity.currentRequest != null) {
						activity.volumeEdit.setText(
							String.valueOf(activity.currentRequest.volume)
						);
					} else {
						activity.volumeEdit.setText("0");
					}
				}
				break;
			case 1:
				activity.volumeEdit.setText(
					activity.calcVolume(
						activity.stockCode,
						price,
						4,
						false
					)
				);
				break;
			case 2:
				activity.volumeEdit.setText(
					activity.calcVolume(
						activity.stockCode,
						price,
						3,
						false
					)
				);
				break;
			case 3:
				activity.volumeEdit.setText(
					activity.calcVolume(
						activity.stockCode,
						price,
						2,
						false
					)
				);
				break;
			case 4:
				activity.volumeEdit.setText(
					activity.calcVolume(
						activity.stockCode,
						price,
						1,
						false
					)
				);
				break;
			default:
				break;
		}
	}
}
