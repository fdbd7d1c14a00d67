/*
 * Applies live quotes from the market service: when the pending request is an ExtendedResult with
 * a QuoteSnapshot payload, the best prices are copied into currentRequest, and the tick, the best
 * bid/ask labels and the price choices are refreshed. Anything else is ignored.
 */
package com.fennoto.cis.trade;

import android.os.Handler;
import android.os.Message;
import android.text.Html;

import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.market.data.ExtendedResult;
import com.fennoto.common.market.data.QuoteSnapshot;

final class QuoteHandler extends  Handler {

	final BuyOrSaleActivity activity;

	QuoteHandler(BuyOrSaleActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (
			activity.marketService.pendingRequest == null ||
			!(activity.marketService.pendingRequest instanceof ExtendedResult)
		) {
			return;
		}

		activity.quoteResponse = (ExtendedResult) activity.marketService.pendingRequest;
		if (activity.quoteResponse.payload instanceof QuoteSnapshot) {
			activity.quote = (QuoteSnapshot) activity.quoteResponse.payload;
			// sellPrice1 goes into low and buyPrice1 into amount; currentRequest must be set, as
			// MarketDataHandler's detail stage does and ResetHandler undoes.
			activity.currentRequest.low = activity.quote.sellPrice1;
			activity.currentRequest.amount = activity.quote.buyPrice1;
			double priceVal = NumberUtils.parseDoubleOrDefault(
				activity.priceEdit.getText().toString().replaceAll(",", "").trim(),
				0
			);
			// The tick uses the typed price with commas removed, or 0 if it is unparseable.
			activity.priceTick(priceVal);
			activity.priceButton.postInvalidate();
			// Scale is always currentRequest.open here, without the CNY/SGT value of 3 used in
			// MarketDataHandler.
			activity.saleFirstText.setText(
				Html.fromHtml(
					"<font color=\"" +
					activity.upColor +
					"\">" +
					NumberUtils.formatDecimal(
						activity.currentRequest.amount, activity.currentRequest.open
					) +
					"</font>"
				)
			);
			activity.buyFirstText.setText(
				Html.fromHtml(
					"<font color=\"" +
					activity.downColor +
					"\">" +
					NumberUtils.formatDecimal(
						activity.currentRequest.low, activity.currentRequest.open
					) +
					"</font>"
				)
			);
			activity.updatePriceSelection();
		}
	}
}
