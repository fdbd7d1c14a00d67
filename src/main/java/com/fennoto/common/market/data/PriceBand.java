package com.fennoto.common.market.data;

import java.io.Serializable;

/**
 * One minute of the intraday trend: HHMMSS time, price, volume, amount, tick direction and trade count.
 * No serialVersionUID is declared, so field changes alter the serialized form.
 */
public final class PriceBand implements Serializable {

    public int    time;
    public float  price;
    public float  volume;
    public float  amount;
    public int    direction;
    public int    tradeCount;
}
