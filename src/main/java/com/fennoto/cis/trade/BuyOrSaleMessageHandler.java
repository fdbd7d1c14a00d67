/*
 * Applies the result of a quick-price quote load to the order screen on the UI thread. Code 1
 * means activity.clickPriceQuote is ready: the handler reports success and fills the timestamp,
 * change rate, turnover, ten buy and ten sell levels, and the day's high, low, close, open and
 * current price. Any other code shows an error toast whose text is picked by the absolute value of
 * the code.
 */
package com.fennoto.cis.trade;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.market.feed.MarketConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

final class BuyOrSaleMessageHandler extends Handler {
	final BuyOrSaleActivity activity;

	BuyOrSaleMessageHandler(BuyOrSaleActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message msg) {
		// Both branches dismiss progressDialog, which BuyOrSaleClickListener shows before starting
		// the load.
		if (msg.what == 1) {
			// Duration 0 is Toast.LENGTH_SHORT; the error toast further down uses 1,
			// Toast.LENGTH_LONG.
			Toast.makeText(activity,
					MarketConfig.getResourceId(activity.resources, "trade_clickprice_update_success", "string"), 0)
					.show();
			activity.progressDialog.dismiss();

			activity.clickPriceBalance.setText(activity.sequence + "");

			Date date1;
			Date date2;
			// date and time are digit strings in yyyyMMdd and HHmmss form, reformatted with
			// separators. A parse failure is only printed, which leaves clickPriceTime unchanged
			// while the rest of the update still runs.
			try {
				date1 = new SimpleDateFormat("yyyyMMdd").parse(activity.clickPriceQuote.date + "");
				date2 = new SimpleDateFormat("HHmmss").parse(activity.clickPriceQuote.time + "");
				SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH:mm:ss");
				String date = simpleDateFormat1.format(date1);
				String time = simpleDateFormat2.format(date2);
				activity.clickPriceTime.setText(date + " " + time);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Change rate is (current - previous close) / close * 100; close 10.00 and current
			// 10.50 give 5.00%. Because the arithmetic is float, a close of 0 yields Infinity or
			// NaN rather than an exception.
			Float changeRate = (Float) ((activity.clickPriceQuote.normalPrice - activity.clickPriceQuote.close)
					/ activity.clickPriceQuote.close * 100);
			activity.clickPriceScope.setText(NumberUtils.formatDecimal(changeRate, 2) + "%");
			activity.clickPriceSumNumber.setText(NumberUtils.formatAbbreviated(activity.clickPriceQuote.sumNumber,
					true));
			activity.clickPriceSumPrice.setText(NumberUtils.formatAbbreviated(activity.clickPriceQuote.sumPrice,
					true));

			// Each level reads price(volume), with the price at three decimals.
			// BuyOrSaleClickListener splits this text on "(" to copy the price into the order
			// form.
			activity.buyOne.setText(NumberUtils.formatDecimal(activity.clickPriceQuote.buyPrice1, 3) + "("
					+ NumberUtils.formatAbbreviated(activity.clickPriceQuote.buyVolume1, true) + ")");
			activity.buyTwo.setText(NumberUtils.formatDecimal(activity.clickPriceQuote.buyPrice2, 3) + "("
					+ NumberUtils.formatAbbreviated(activity.clickPriceQuote.buyVolume2, true) + ")");
			activity.buyThree.setText(NumberUtils.formatDecimal(activity.clickPriceQuote.buyPrice3, 3) + "("
					+ NumberUtils.formatAbbreviated(activity.clickPriceQuote.buyVolume3, true) + ")");
			activity.buyFour.setText(NumberUtils.formatDecimal(activity.clickPriceQuote.buyPrice4, 3) + "("
					+ NumberUtils.formatAbbreviated(activity.clickPriceQuote.buyVolume4, true) + ")");
			activity.buyFive.setText(NumberUtils.formatDecimal(activity.clickPriceQuote.buyPrice5, 3) + "("
					+ NumberUtils.formatAbbreviated(activity.clickPriceQuote.buyVolume5, true) + ")");
			activity.buySix.setText(NumberUtils.formatDecimal(activity.clickPriceQuote.buyPrice6, 3) + "("
					+ NumberUtils.formatAbbreviated(activity.clickPriceQuote.buyVolume6, true) + ")");
			activity.buySeven.setText(NumberUtils.formatDecimal(activity.clickPriceQuote.buyPrice7, 3)
					+ "("
					+ NumberUtils.formatAbbreviated(activity.clickPriceQuote.buyVolume7, true) + ")");
			activity.buyEight.setText(NumberUtils.formatDecimal(activity.clickPriceQuote.buyPrice8, 3)
					+ "("
					+ NumberUtils.formatAbbreviated(activity.clickPriceQuote.buyVolume8, true) + ")");
			activity.buyNine.setText(NumberUtils.formatDecimal(activity.clickPriceQuote.buyPrice9, 3) + "("
					+ NumberUtils.formatAbbreviated(activity.clickPriceQuote.buyVolume9, true) + ")");
			activity.buyTen.setText(NumberUtils.formatDecimal(activity.clickPriceQuote.buyPrice10, 3) + "("
					+ NumberUtils.formatAbbreviated(activity.clickPriceQuote.buyVolume10, true) + ")");

			// Sell levels use the same price(volume) layout, filled from sellPrice and sellVolume.
			activity.saleOne.setText(NumberUtils.formatDecimal(activity.clickPriceQuote.sellPrice1, 3) + "("
					+ NumberUtils.formatAbbreviated(activity.clickPriceQuote.sellVolume1, true)
					+ ")");
			activity.saleTwo.setText(NumberUtils.formatDecimal(activity.clickPriceQuote.sellPrice2, 3) + "("
					+ NumberUtils.formatAbbreviated(activity.clickPriceQuote.sellVolume2, true)
					+ ")");
			activity.saleThree.setText(NumberUtils.formatDecimal(activity.clickPriceQuote.sellPrice3, 3) + "("
					+ NumberUtils.formatAbbreviated(activity.clickPriceQuote.sellVolume3, true)
					+ ")");
			activity.saleFour.setText(NumberUtils.formatDecimal(activity.clickPriceQuote.sellPrice4, 3) + "("
					+ NumberUtils.formatAbbreviated(activity.clickPriceQuote.sellVolume4, true)
					+ ")");
			activity.saleFive.setText(NumberUtils.formatDecimal(activity.clickPriceQuote.sellPrice5, 3) + "("
					+ NumberUtils.formatAbbreviated(activity.clickPriceQuote.sellVolume5, true)
					+ ")");
			activity.saleSix.setText(NumberUtils.formatDecimal(activity.clickPriceQuote.sellPrice6, 3) + "("
					+ NumberUtils.formatAbbreviated(activity.clickPriceQuote.sellVolume6, true)
					+ ")");
			activity.saleSeven.setText(NumberUtils.formatDecimal(activity.clickPriceQuote.sellPrice7, 3)
					+ "("
					+ NumberUtils.formatAbbreviated(activity.clickPriceQuote.sellVolume7, true) + ")");
			activity.saleEight.setText(NumberUtils.formatDecimal(activity.clickPriceQuote.sellPrice8, 3)
					+ "("
					+ NumberUtils.formatAbbreviated(activity.clickPriceQuote.sellVolume8, true) + ")");
			activity.saleNine.setText(NumberUtils.formatDecimal(activity.clickPriceQuote.sellPrice9, 3) + "("
					+ NumberUtils.formatAbbreviated(activity.clickPriceQuote.sellVolume9, true)
					+ ")");
			activity.saleTen.setText(NumberUtils.formatDecimal(activity.clickPriceQuote.sellPrice10, 3) + "("
					+ NumberUtils.formatAbbreviated(activity.clickPriceQuote.sellVolume10, true)
					+ ")");

			// Reference prices are shown at three decimals, like the level prices.
			activity.highPrice.setText(NumberUtils.formatDecimal(activity.clickPriceQuote.high, 3));
			activity.lowPrice.setText(NumberUtils.formatDecimal(activity.clickPriceQuote.low, 3));

			activity.closePrice.setText(NumberUtils.formatDecimal(activity.clickPriceQuote.close, 3));
			activity.openPrice.setText(NumberUtils.formatDecimal(activity.clickPriceQuote.open, 3));
			activity.normalPrice.setText(NumberUtils.formatDecimal(activity.clickPriceQuote.normalPrice, 3));
		} else {
			activity.progressDialog.dismiss();
			// Negative codes fold to positive, so -3 and 3 both show the generic data error.
			final int v = Math.abs(msg.what);
			if (v == 3) {
				Toast.makeText(activity, activity.resources.getString(MarketConfig.getResourceId(activity.resources, "getData_error", "string")), 0).show();
			} else {
				// the error code selects the message text, falling back to the first entry
				String[] strs = activity.resources.getStringArray(MarketConfig.getResourceId(activity.resources, "clickprice_login_error", "array"));
				// With a five-entry array, code 2 shows entry 2 and code 7 shows entry 0.
				int i = strs.length > v ? v : 0;
				Toast.makeText(activity, strs[i], 1).show();
			}

		}

	}
}
