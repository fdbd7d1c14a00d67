/*
 * Serializable per-period price record keyed by an int index, with open, close, high, low, change,
 * changeRate, volume, amount and turnover all stored as floats.
 */
package com.fennoto.common.market.data;

import java.io.Serializable;

public final class PriceRange implements Serializable {

    public int    index;
    public float  open;
    public float  close;
    public float  high;
    public float  low;
    public float  change;
    public float  changeRate;
    public float  volume;
    public float  amount;
    public float  turnover;
}
