/*
 * Paged board listing as a PendingRequest; pageSize starts at 10 and entries starts as an empty
 * raw Vector.
 */
package com.fennoto.common.market.data;

import java.util.Vector;

public final class BoardList extends PendingRequest {

    public String name;
    public int    count;
    public int	  pageSize = 10;
    public int    offset;
    public Vector entries  = new Vector();
    public int    requestKey;
}
