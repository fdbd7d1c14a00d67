/*
 * Order detail list; adds nothing to the inherited OrderBook items.
 */
package com.fennoto.cis.trade.model;

public class OrderDetailList extends OrderBook {
}
