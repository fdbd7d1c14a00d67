/*
 * Serializable tick record whose volume and amount are ints while price, high and low are floats.
 */
package com.fennoto.common.market.data;

import java.io.Serializable;

public final class TickData implements Serializable {

    public int   index;
    public int   type;
    public int   volume;
    public int   amount;
    public float price;
    public float high;
    public float low;
}
