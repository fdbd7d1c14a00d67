package com.fennoto.common.market.feed;

/**
 * Refresh callback slot of QQPriceWebView (declared there, never set).
 */
public interface IRefreshCallback {
}
