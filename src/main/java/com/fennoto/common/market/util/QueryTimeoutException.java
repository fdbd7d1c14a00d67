/*
 * Checked timeout for a data query that can hold the PendingRequest which timed out; getMessage
 * always returns a fixed Chinese message saying that the data query timed out.
 */
package com.fennoto.common.market.util;

import com.fennoto.common.market.data.PendingRequest;

public final class QueryTimeoutException extends Exception {

    private PendingRequest query;
    private String message = "查询数据超时！";

    public QueryTimeoutException() {
    }

    public QueryTimeoutException(PendingRequest pendingRequest) {
        query = pendingRequest;
    }

    public final PendingRequest getQuery() {
        return query;
    }

    @Override
    public final String getMessage() {
        return message;
    }

    /**
     * After the no-arg constructor query is null, so this yields "null:" followed by the message.
     */
    @Override
    public final String toString() {
        return query+":"+message;
    }
}
