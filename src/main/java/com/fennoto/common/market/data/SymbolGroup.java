/*
 * Named group of item and sub-item lists; its fields are package-private with no setters, and the
 * getters return the stored ArrayList references themselves, so caller edits change the group.
 */
package com.fennoto.common.market.data;

import java.util.ArrayList;

public final class SymbolGroup {

    String name;
    ArrayList items;
    ArrayList subItems;

    public final String getName() {
        return name;
    }

    public final ArrayList getItems() {
        return items;
    }

    public final ArrayList getSubItems() {
        return subItems;
    }
}
