/*
 * Stock record list response; its entries live in the inherited items list.
 */
package com.fennoto.cis.trade.model;

public class StockRecord extends OrderBook {
}
