/*
 * News page PendingRequest; pageSize defaults to 10, items starts as an empty Vector, and title,
 * url and source start null.
 */
package com.fennoto.common.market.data;

import java.util.Vector;

public final class NewsList extends PendingRequest {

    public String title;
    public String url;
    public String source;
    public int	  pageSize = 10;
    public int	  count;
    public Vector items    = new Vector();
}
