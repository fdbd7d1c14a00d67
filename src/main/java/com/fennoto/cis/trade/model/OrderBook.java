/*
 * Base list response; items starts empty and getItems returns that same list.
 */
package com.fennoto.cis.trade.model;

import java.util.ArrayList;
import java.util.List;

public class OrderBook extends TradeResponse {
	public List items = new ArrayList();

	public List getItems() {
		return items;
	}
}
