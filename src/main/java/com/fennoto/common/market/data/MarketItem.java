/*
 * Serializable market row of code, name, float price, change and changeRate, and int type and
 * market, all zero or null until filled.
 */
package com.fennoto.common.market.data;

import java.io.Serializable;

public final class MarketItem implements Serializable {

    public String code;
    public String name;
    public float  price;
    public float  change;
    public float  changeRate;
    public int    type;
    public int    market;
}
