/*
 * Only status and message from TradeResponse; LoginResult builds on this type.
 */
package com.fennoto.cis.trade.model;

public class FundsInfo extends TradeResponse {
}
