/*
 * Serializable base of public quote fields with no logic. Every float starts at 0 and every String
 * at null, so a price that was never filled reads as zero rather than as missing.
 */
package com.fennoto.common.market.data;

import java.io.Serializable;

/**
 * Fields shared by a stock snapshot and an index quote.
 */
public class PriceQuote implements Serializable {

    public int    id;
    public int    kind;
    public int    type;
    public String code;
    public String name;
    public int    status;
    public int    decimalDigits;
    public float  lastPrice;
    public float  preClose;
    public float  openPrice;
    public float  highPrice;
    public float  lowPrice;
    public float  basePrice;
    public float  upperLimit;
    public float  lowerLimit;
    public float  totalVolume;
    public float  totalAmount;
    public float  turnover;
    public float  closePrice;
    public float  limitUp;
    public float  peRatio;
    public int    marketFlag;
    public int    stockFlag;
    public int    stockSubKind;
}
