/*
 * An OrderEntry under its own type; every field comes from OrderEntry and ConditionOrder.
 */
package com.fennoto.cis.trade.model;

public class TradeRecord extends OrderEntry {
}
