/*
 * Chart series PendingRequest; pageSize defaults to 10 and points starts as an empty raw Vector
 * that callers fill.
 */
package com.fennoto.common.market.data;

import java.util.Vector;

public final class ChartSeries extends PendingRequest {

    public String name;
    public float  ratio;
    public int    count;
    public int    pageSize = 10;
    public Vector points   = new Vector();
    public int    market;
    public int    seriesIndex;
    public int    type;
}
