/*
 * Serializable category record whose toString returns name, so a null name makes toString return
 * null.
 */
package com.fennoto.common.market.data;

import java.io.Serializable;

public final class Category implements Serializable {

    public String name;
    public String code;
    public int    count;
    public int	  level;

    @Override
    public final String toString() {
        return name;
    }
}
