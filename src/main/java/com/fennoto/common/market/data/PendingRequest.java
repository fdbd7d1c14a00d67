/*
 * Serializable set of request fields with public, mutable state and no behaviour. The code that
 * fills a request decides what each field carries.
 */
package com.fennoto.common.market.data;

import java.io.Serializable;

/**
 * One request sent to the feed. state is 0 while waiting and 1 once answered (some replies store a
 * non-zero server status there instead).
 */
public class PendingRequest implements Serializable {

    /**
     * Java sets a new int field to 0, so a new request starts in the waiting value.
     */
    public int    state;
    public int    requestId;
    public int    requestType;
    public int    responseType;
    public int    resultCode;
    public int    language;
    public int    flag;
    public int    startIndex;
    public String message;
}
