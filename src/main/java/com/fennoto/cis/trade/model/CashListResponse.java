/*
 * Another item list response, identical to OrderBook except for its type.
 */
package com.fennoto.cis.trade.model;

public class CashListResponse extends OrderBook {
}
