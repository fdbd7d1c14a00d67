/*
 * Handler that turns market-service replies into the order form, reading
 * activity.marketService.pendingRequest instead of the Message. The detail stage clears and
 * refills code, price, volume, maximum volume, estimated total and best bid/ask from the
 * DetailQuote. It then queues an ExtendedResult on marketService with queryHandler as the reply
 * target and runs the service on a new thread. The extended stage stores the snapshot, refreshes
 * the price choices and sends the stock request with quoteHandler as target. The progress dialog
 * is closed only by the extended stage or by the count branch.
 */
package com.fennoto.cis.trade;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.text.Html;

import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.market.data.DetailQuote;
import com.fennoto.common.market.data.ExtendedResult;
import com.fennoto.common.market.data.QuoteSnapshot;
import com.fennoto.common.market.feed.MarketConfig;

/**
 * A status-1 DetailQuote loads a new instrument and requests its quote. A status-1 ExtendedResult
 * then subscribes through quoteHandler. Otherwise, a count of 30000 or more leads to the
 * login screen.
 */
final class MarketDataHandler extends Handler {

	final BuyOrSaleActivity activity;

	MarketDataHandler(BuyOrSaleActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * msg itself is never read; anything other than a pending request with state 1 falls to the
	 * count check, and a count below 30000 does nothing.
	 */
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (
			activity.marketService.pendingRequest != null &&
			activity.marketService.pendingRequest.state == 1
		) {
			if (activity.marketService.pendingRequest instanceof DetailQuote) {
				// In UPDATE mode the entered price and volume survive this reset; other fields are
				// cleared first, so any field not refilled below stays blank.
				activity.codeEdit.setText("");
				if (!"UPDATE".equals(activity.type)) {
					activity.priceEdit.setText("");
					activity.volumeEdit.setText("");
				}
				activity.nameText.setText("- -");
				activity.totalText.setText("- -");
				activity.priceButton.setText("...");
				activity.clearQuoteFields();
				// currentRequest is what QuoteHandler, ResetHandler and PriceFillListener later
				// read; QuoteHandler overwrites its low and amount with live prices.
				activity.currentRequest =
					(DetailQuote) activity.marketService.pendingRequest;
				// 代码类型为87时计算手续费
				if (activity.currentRequest.close == 87) {
					activity.useCommission = true;
				} else {
					activity.useCommission = false;
				}

				activity.stockCode = activity.currentRequest.code;
				// Reference price i is amount for a buy and low for anything else, replaced by
				// high when that value is 0 or below; for example, a sale with low 0 and high 12.5
				// gives i = 12.5.
				float i;
				if (activity.buyType.equals(activity.type)) {
					i = activity.currentRequest.amount;
				} else {
					i = activity.currentRequest.low;
				}
				if (i > 0) {

				} else {
					i = activity.currentRequest.high;
				}

				// Only the first character is dropped, and the test is for E, N, B or A anywhere
				// in the code; currentRequest.code keeps the full form for the prefix checks and
				// requests below.
				if ((activity.stockCode.indexOf("E") != -1) ||
					(activity.stockCode.indexOf("N") != -1) ||
					(activity.stockCode.indexOf("B") != -1) ||
					(activity.stockCode.indexOf("A") != -1)) {
					activity.stockCode = activity.stockCode.substring(1);
				}

				activity.codeEdit.setText(activity.stockCode);
				String priceStr = "";
				// With i at 0 or below, priceValue becomes 0; with a no-quote price type selected,
				// the tick and priceValue are left as they were.
				if (i > 0) {
					if (!activity.isNoQuote(activity.priceTypeSpinner.getSelectedItemPosition())) {
						// Decimals follow the prefix of the full code: E uses the quote's open
						// field unless MarketConfig is loaded, N uses 2 places at 1.0 or more and
						// 4 below (0.25 gets 4), and B and A use 3; any other prefix leaves
						// priceStr empty.
						if (activity.currentRequest.code.startsWith("E")) {
							if (!MarketConfig.isLoaded) {
								priceStr = NumberUtils.formatDecimal(
									i, activity.currentRequest.open
								);
							} else {
								// With MarketConfig loaded, E codes get no price text; a buy also
								// sets i to 0, so priceTick, the maximum volume and the CNY/SGT
								// fees below all use 0.
								if (activity.buyType.equals(activity.type)) {
									priceStr = "";
									i = 0;
								} else if (activity.saleType.equals(activity.type)) {
									priceStr = "";
								}
							}
						} else if (activity.currentRequest.code.startsWith("N")) {
							if (i >= 1.0) {
								priceStr = NumberUtils.formatDecimal(i, 2);
							} else {
								priceStr = NumberUtils.formatDecimal(i, 4);
							}
						} else if (activity.currentRequest.code.startsWith("B")) {
							priceStr = NumberUtils.formatDecimal(i, 3);
						} else if (activity.currentRequest.code.startsWith("A")) {
							priceStr = NumberUtils.formatDecimal(i, 3);
						}
						if (!"UPDATE".equals(activity.type)) {
							// HKG with a loaded CIS exchange config leaves the price box empty,
							// even though priceTick and priceValue still get the computed price.
							if (
								"HKG".equals(activity.market) &&
								MarketConfig.isLoaded &&
								"CIS".equals(MarketConfig.exchangeCode)
							) {
								activity.priceEdit.setText("");
							} else {
								activity.priceEdit.setText(priceStr);
							}
						}
						activity.priceTick(i);
						// priceValue is parsed back from priceStr, so it keeps the rounding
						// applied above and is 0 when priceStr is empty.
						activity.priceValue =
							NumberUtils.parseDoubleOrDefault(priceStr, 0)
						;
					}
				} else {
					activity.priceValue = 0;
				}
				// CNY and SGT fix the lot at 100, both on currentRequest and in the volume box;
				// other markets show the quote's volume through formatAbbreviated, except in
				// UPDATE mode.
				if (
					activity.market.equals("CNY") ||
					activity.market.equals("SGT")
				) {
					activity.currentRequest.volume = 100;
				}
				if (!"UPDATE".equals(activity.type)) {
					if (
						activity.market.equals("CNY") ||
						activity.market.equals("SGT")
					) {
						activity.volumeEdit.setText("100");
					} else {
						activity.volumeEdit.setText(NumberUtils.formatAbbreviated(
							activity.currentRequest.volume,
							false
						));
					}
				}
				activity.nameText.setText(activity.currentRequest.name);
				activity.updateDiffText();
				// calcVolume is evaluated twice with the same arguments: its text with commas
				// stripped becomes maxVolume, and the raw text goes to maxText; for example,
				// "12,000" gives maxVolume 12000.
				if (!activity.isNoQuote(activity.priceTypeSpinner.getSelectedItemPosition())) {
					activity.maxVolume = NumberUtils.parseLongOrDefault(
						activity.calcVolume(
							activity.stockCode,
							i,
							1,
							true
						).replaceAll(",", "").trim()
					);
					activity.maxText.setText(
						activity.calcVolume(
							activity.stockCode,
							i,
							1,
							true
						)
					);

					// When amending an order, the side is mapped through buyFlag/sellFlag to
					// buyType/saleType, and an unmatched side stays as the raw string and takes
					// the sale formula; the total uses the price and volume in the boxes, each 0
					// when unparseable.
					if (
						activity.orderInfo != null &&
						activity.updateAction.equals(activity.type)
					) {
						double totalAmount = 0;
						String orderType =
							activity.buyFlag
							.equals(
								activity.orderInfo.side
							) ?
								activity.buyType :
								activity.sellFlag
								.equals(
									activity.orderInfo.side
								) ?
									activity.saleType :
									activity.orderInfo.side;
						String priceText =
							activity.priceEdit
							.getText()
							.toString()
							.replaceAll(",", "")
							.trim()
						;
						String volumeText =
							activity.volumeEdit
							.getText()
							.toString()
							.replaceAll(",", "")
							.trim()
						;
						double localPrice = NumberUtils.parseDoubleOrDefault(priceText, 0.0D);
						double volumeCount = NumberUtils.parseDoubleOrDefault(volumeText, 0.0D);
						// Buys add the fee to price × volume and sales subtract it. HKG fees come
						// from computeAmountWithRounding on entered price × volume with the
						// commission flag. CNY and SGT fees come from computeAmount on volume × i,
						// the reference price rather than the entered one, and any other market
						// gives 0. For example, an HKG buy at 10 for 200 is 2000 plus the fee on
						// 2000.
						if (orderType.equals(activity.buyType)) {
							totalAmount = (
								"HKG".equals(
									activity.market
								) ?
									localPrice * volumeCount +
									activity.tradeService.computeAmountWithRounding(
										volumeCount * localPrice,
										activity.useCommission
									) :
									"CNY".equals(
										activity.market
									) ?
											localPrice * volumeCount + activity.tradeService.computeAmount(
												volumeCount * i,
												orderType
											) :
											"SGT".equals(
												activity.market
											) ?
												localPrice * volumeCount +
												activity.tradeService.computeAmount(
													volumeCount * i,
													orderType
												) :
												0
							);
							activity.totalText.setText(
								NumberUtils.formatDecimal(totalAmount, 2)
							);
						} else {
							totalAmount = (
								"HKG".equals(
									activity.market
								) ?
									localPrice * volumeCount -
									activity.tradeService.computeAmountWithRounding(
										volumeCount * localPrice,
										activity.useCommission
									) :
									"CNY".equals(
										activity.market
									) ?
											localPrice * volumeCount - activity.tradeService.computeAmount(
												volumeCount * i,
												orderType
											) :
											"SGT".equals(
												activity.market
											) ?
												localPrice * volumeCount -
												activity.tradeService.computeAmount(
													volumeCount * i,
													orderType
												) :
												0
							);
							activity.totalText.setText(
								NumberUtils.formatDecimal(totalAmount, 2)
							);
						}
					} else {
						// For a new order, HKG multiplies priceValue by currentRequest.volume,
						// while CNY and SGT multiply by the integer in the volume box, where text
						// that parseIntOrDefault cannot read counts as 0.
						double convertCash = 0.0D;
						String orderType = activity.type;
						if (orderType.equals(activity.buyType)) {
							convertCash = (
								"HKG".equals(
									activity.market
								) ?
									activity.priceValue * activity.currentRequest.volume +
									activity.tradeService.computeAmountWithRounding(
										activity.priceValue * activity.currentRequest.volume,
										activity.useCommission
									) :
									"CNY".equals(
										activity.market
									) ?
											activity.priceValue *
											NumberUtils.parseIntOrDefault(
												activity.volumeEdit.getText().toString(),
												0
											) +
											activity.tradeService.computeAmount(
												activity.priceValue *
												NumberUtils.parseIntOrDefault(
													activity.volumeEdit.getText().toString(),
													0
												),
												orderType
											) :
											"SGT".equals(
												activity.market
											) ?
												activity.priceValue *
												NumberUtils.parseIntOrDefault(
													activity.volumeEdit.getText().toString(),
													0
												) +
												activity.tradeService.computeAmount(
													activity.priceValue *
													NumberUtils.parseIntOrDefault(
														activity.volumeEdit.getText().toString(),
														0
													),
													orderType
												) :
												0
							);
							activity.totalText.setText(
								NumberUtils.formatDecimal(convertCash, 2)
							);
						} else {
							convertCash = (
								"HKG".equals(
									activity.market
								) ?
									activity.priceValue * activity.currentRequest.volume -
									activity.tradeService.computeAmountWithRounding(
										activity.priceValue * activity.currentRequest.volume,
										activity.useCommission
									) :
									"CNY".equals(
										activity.market
									) ?
											activity.priceValue *
											NumberUtils.parseIntOrDefault(
												activity.volumeEdit.getText().toString(),
												0
											) -
											activity.tradeService.computeAmount(
												activity.priceValue *
												NumberUtils.parseIntOrDefault(
													activity.volumeEdit.getText().toString(),
													0
												),
												orderType
											) :
											"SGT".equals(
												activity.market
											) ?
												activity.priceValue *
												NumberUtils.parseIntOrDefault(
													activity.volumeEdit.getText().toString(),
													0
												) -
												activity.tradeService.computeAmount(
													activity.priceValue *
													NumberUtils.parseIntOrDefault(
														activity.volumeEdit.getText().toString(),
														0
													),
													orderType
												) :
												0
							);
							activity.totalText.setText(
								NumberUtils.formatDecimal(convertCash, 2)
							);
						}
					}
					// A null or blank priceLabel becomes "0"; any other value is kept.
					activity.priceLabel =
						activity.priceLabel != null &&
						!"".equals(activity.priceLabel.trim()) ?
							activity.priceLabel :
							"0";
				}

				// Best bid/ask use the quote's open field as the decimal scale, forced to 3 for
				// CNY and SGT; amount is shown in upColor on saleFirstText, and low in downColor
				// on buyFirstText.
				int scale = activity.currentRequest.open;
				if (
					activity.market.equals("CNY") ||
					activity.market.equals("SGT")
				) {
					scale = 3;
				}

				activity.saleFirstText.setText(
					Html.fromHtml(
						"<font color=\"" +
						activity.upColor +
						"\">" +
						NumberUtils.formatDecimal(
							activity.currentRequest.amount, scale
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
							activity.currentRequest.low, scale
						) +
						"</font>"
					)
				);
				// 发送请求
				activity.quoteResponse = new ExtendedResult();
				// The ExtendedResult is keyed by the full code, with requestType 0 and state 0,
				// and its reply is directed to queryHandler.
				activity.quoteResponse.name = activity.currentRequest.code;
				activity.quoteResponse.requestType = 0;
				activity.quoteResponse.state = 0;
				activity.marketService.setHandler(
					activity.queryHandler
				);
				// marketService is run as a Runnable on a new thread, so the handler, the activity
				// and the queued request are all set on it before start().
				activity.marketService.activity = activity;
				activity.marketService.requestExtendedResult(
					activity.quoteResponse
				);
				new Thread(
					activity.marketService
				).start();
			} else if (
				activity.marketService.pendingRequest instanceof ExtendedResult
			) {
				// The reply replaces quoteResponse; only a QuoteSnapshot payload updates quote and
				// the price choices, but the stock request is sent either way.
				activity.quoteResponse =
					(ExtendedResult) activity.marketService.pendingRequest;
				if (activity.quoteResponse.payload instanceof QuoteSnapshot) {
					activity.quote =
						(QuoteSnapshot) activity.quoteResponse.payload;
					activity.updatePriceSelection();
				}
				activity.marketService.activity = activity;
				// The service's target is switched to quoteHandler before requestStock(name, 1,
				// 3); ResetHandler issues requestStock with 0 for the same code when the form is
				// reset.
				activity.marketService.setHandler(
					activity.quoteHandler
				);
				activity.marketService.requestStock(
					activity.quoteResponse.name, 1, 3
				);
				activity.progressDialog.dismiss();
			}
		} else if (
			activity.marketService.count >= 30000
		) {
			activity.progressDialog.dismiss();
			new AlertDialog.Builder(activity)
				.setTitle(
					MarketConfig.getResourceId(
						activity.resources,
						"net_close",
						"string"
					)
				)
				.setPositiveButton(
					MarketConfig.getResourceId(
						activity.resources,
						"dialog_ok",
						"string"
					),
					new LoginRedirectListener(this)
				)
				.create()
				.show();
		}
	}
}
