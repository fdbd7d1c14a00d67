/*
 * Root of the response types: status and message strings, both null until set.
 */
package com.fennoto.cis.trade.model;

import java.io.Serializable;

public class TradeResponse implements Serializable {
	public String status;
	public String message;
}
