/*
 * Titled PendingRequest group with an initially empty items Vector and a separate int count.
 */
package com.fennoto.common.market.data;

import java.util.Vector;

public final class ResultGroup extends PendingRequest {

    public int 	   count;
    public String title;
    public Vector  items = new Vector();
}
