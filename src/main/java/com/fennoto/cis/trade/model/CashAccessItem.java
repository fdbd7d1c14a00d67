/*
 * Adds nothing to AccountBalanceItem; the separate type only labels the entry.
 */
package com.fennoto.cis.trade.model;

public class CashAccessItem extends AccountBalanceItem {
}
