/*
 * Generic Serializable result wrapper whose status starts at 1 with message "ok"; markFailed only
 * sets status to -1 and leaves the message unchanged.
 */
package com.fennoto.common.market.data;

import java.io.Serializable;

public final class Response<T> implements Serializable {

    private String message;
    private T data;
    private int	   status;

    public Response() {
        status  = 1;
        message = "ok";
    }

    public final int getStatus() {
        return status;
    }

    public final void setMessage(String s) {
        message = s;
    }

    public final void markFailed() {
        status  = -1;
    }

    /**
     * Nothing in this class assigns data, so a new instance returns null here.
     */
    public final T getData() {
        return data;
    }
}
