/*
 * OrderBook with no extra members; its entries live in the items list.
 */
package com.fennoto.cis.trade.model;

public class AccountBalanceResponse extends OrderBook {
}
