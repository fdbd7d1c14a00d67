package com.fennoto.common.market;

/**
 * Holds the StockInquirer whose price quote QueryRunnable fetches.
 */
final class StockInquiryHolder {
    StockInquirer inquirer;
}
