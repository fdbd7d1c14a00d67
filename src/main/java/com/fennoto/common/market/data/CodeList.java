/*
 * Request that holds a Vector of SymbolId entries built from plain ints. setCodes replaces the
 * list and addCodes appends to it, and duplicates are kept in both cases.
 */
package com.fennoto.common.market.data;

import java.util.Vector;

/**
 * A broker queue: 40 broker ids as SymbolId entries.
 */
public final class CodeList extends PendingRequest {

    public Vector items = new Vector();

    public final void setCodes(int[] codes) {
        // Because the list is cleared first, an empty array leaves an empty list.
        items.clear();
        addCodes(codes);
    }

    public final void addCodes(int[] codes) {
        for (int code : codes) {
            SymbolId id = new SymbolId();
            id.id = code;
            items.add(id);
        }
    }
}
