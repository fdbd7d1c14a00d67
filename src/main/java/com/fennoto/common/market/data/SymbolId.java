/*
 * Serializable wrapper around a single int id.
 */
package com.fennoto.common.market.data;

import java.io.Serializable;

public final class SymbolId implements Serializable {

    public int id;
}
