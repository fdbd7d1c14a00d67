/*
 * Flat serializable row with public fields and no checks. Numbers default to 0 and strings to null
 * until a reply fills them.
 */
package com.fennoto.common.market.data;

import java.io.Serializable;

/**
 * One row of a code list (watch list, index list, history, index ticker): names from 15034, prices
 * from 15036.
 */
public final class QuoteItem implements Serializable {

    public String code;
    public String name;
    public int    type;
    public int    market;
    public float  lastPrice, change, changeRate, open, high, low, prevClose, volume, amount, ratio, value;
    public float  turnover, floatA, floatB;
    public int    tradeDate, tradeTime, decimals, flagB, status;
}
