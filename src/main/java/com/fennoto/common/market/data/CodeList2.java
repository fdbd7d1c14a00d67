/*
 * Code list PendingRequest; pageSize has no initializer so it is 0 until set, codes is null until
 * assigned, and entries starts as an empty typed Vector.
 */
package com.fennoto.common.market.data;

import java.util.Vector;

public final class CodeList2 extends PendingRequest {

    public String[] codes;
    public int 	 	count;
    public int	 	pageSize;
    public Vector<QuoteItem> entries = new Vector<QuoteItem>();
    public int    position;
}
