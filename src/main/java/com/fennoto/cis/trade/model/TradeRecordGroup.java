/*
 * Item list response that OrderGroup extends; adds no members of its own.
 */
package com.fennoto.cis.trade.model;

public class TradeRecordGroup extends OrderBook {
}
