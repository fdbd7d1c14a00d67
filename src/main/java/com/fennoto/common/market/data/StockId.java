/*
 * Serializable pair of a stock name and an int id.
 */
package com.fennoto.common.market.data;

import java.io.Serializable;

public final class StockId implements Serializable {

    public String name;
    public int    id;
}
