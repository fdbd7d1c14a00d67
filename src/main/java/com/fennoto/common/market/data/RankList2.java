/*
 * Ranked list PendingRequest with paging ints, sortField and sortOrder, and an initially empty
 * entries Vector; pageSize has no default, so it is 0 until set.
 */
package com.fennoto.common.market.data;

import java.util.Vector;

public final class RankList2 extends PendingRequest {

    public int    type;
    public int    pageSize;
    public int    offset;
    public int    count;
    public int    total;
    public int    sortField;
    public int    sortOrder;
    public Vector entries = new Vector();
}
