/*
 * CashItem under a separate type, with the same seven string fields.
 */
package com.fennoto.cis.trade.model;

public class StockAccessItem extends CashItem {
}
