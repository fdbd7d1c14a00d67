/*
 * Search page PendingRequest; pageSize defaults to 10, entries starts empty, and indices is null
 * until assigned, alongside the startIndex and endIndex ints.
 */
package com.fennoto.common.market.data;

import java.util.Vector;

public final class SearchPage extends PendingRequest {

    public String 	  title;
    public int   	  count;
    public int		  size;
    public float 	  ratio;
    public int		  pageSize   = 10;
    public int[] 	  indices;
    public int 		  startIndex;
    public int 		  endIndex;
    public Vector	  entries	 = new Vector();
}
