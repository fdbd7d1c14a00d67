/*
 * History list response; items and getItems come unchanged from OrderBook.
 */
package com.fennoto.cis.trade.model;

public class HistoryListResponse extends OrderBook {
}
