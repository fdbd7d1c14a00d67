/*
 * Bar list PendingRequest with type, total, count and offset ints, an initially empty bars Vector,
 * and four char flags that hold the zero char until set.
 */
package com.fennoto.common.market.data;

import java.util.Vector;

public final class KLineList extends PendingRequest {

    public int    type;
    public int    total;
    public int    count;
    public int    offset;
    public Vector bars = new Vector();
    public char   closeFlag;
    public char   highFlag;
    public char   lowFlag;
    public char   openFlag;
}
