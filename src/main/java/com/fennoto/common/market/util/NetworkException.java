/*
 * Checked network failure with its own message and an errorType: 0 from the no-arg constructor,
 * which sets a fixed Chinese message about network errors, dropped connections or timeouts, and 2
 * when the caller supplies the message.
 */
package com.fennoto.common.market.util;

public final class NetworkException extends Exception {

    private int		   errorType;
    private String message;

    public NetworkException() {
        message   = "出现网络错误或连接中断或连接超时异常！";
        errorType = 0;
    }

    public NetworkException(String errorMessage) {
        errorType = 2;
        message   = errorMessage;
    }

    @Override
    public final String getMessage() {
        return message;
    }

    @Override
    public final String toString() {
        // super.toString() calls the overridden getMessage, so the output reads like
        // "errorType=2;com.fennoto.common.market.util.NetworkException: msg".
        return "errorType="+errorType+";"+super.toString();
    }
}
