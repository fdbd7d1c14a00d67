/*
 * PriceQuote subtype adding up, down and flat counts, declared Serializable with no
 * serialVersionUID.
 */
package com.fennoto.common.market.data;

import java.io.Serializable;

public final class IndexQuote extends PriceQuote implements Serializable {

    public int upCount;
    public int downCount;
    public int flatCount;
}
