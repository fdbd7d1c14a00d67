/*
 * Time series PendingRequest with name, type and an initially empty points Vector; open, close,
 * high, low and volume are ints here, not floats.
 */
package com.fennoto.common.market.data;

import java.util.Vector;

public final class TimeSeries extends PendingRequest {

    public String name;
    public int    type;
    public Vector points = new Vector();
    public int    count;
    public int	  open;
    public int	  close;
    public int	  volume;
    public int	  high;
    public int	  low;
}
