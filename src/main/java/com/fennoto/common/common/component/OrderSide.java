/*
 * Two constants choosing the buy or sell side to display.
 */
package com.fennoto.common.common.component;

/**
 * The side of the order book a BrokerQueueView shows.
 */
public enum OrderSide {
  BUY, SELL
}
