/*
 * TradeRecordGroup under another name, so in the end an OrderBook item list.
 */
package com.fennoto.cis.trade.model;

public class OrderGroup extends TradeRecordGroup {
}
