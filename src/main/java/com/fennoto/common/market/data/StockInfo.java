/*
 * Serializable stock descriptor; market is a String here, unlike the int market fields of the
 * other records, and lotSize is an int.
 */
package com.fennoto.common.market.data;

import java.io.Serializable;

public final class StockInfo implements Serializable {

    public int    type;
    public String name;
    public String code;
    public String pinyin;
    public String market;
    public int    lotSize;
}
