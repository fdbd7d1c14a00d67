package com.fennoto.common.market;

/**
 * Second name of DetailNavigator (loadQuote).
 */
final class QuoteRequester extends DetailNavigator {
}
