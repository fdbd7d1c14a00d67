/*
 * Minimal PendingRequest result: an initially empty items Vector plus an int count kept apart from
 * items.size().
 */
package com.fennoto.common.market.data;

import java.util.Vector;

public final class ListResult extends PendingRequest {

    public Vector items = new Vector();
    public int    count;
}
