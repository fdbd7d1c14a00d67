package com.fennoto.common.market.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so field changes alter the serialized form.
 */
public final class PriceBand implements Serializable {

    public int    volume;
    public int    level;
    public float  open;
    public float  high;
    public float  low;
    public int 	  flag;
}
