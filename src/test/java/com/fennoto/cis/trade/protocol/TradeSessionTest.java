package com.fennoto.cis.trade.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennoto.cis.trade.model.Account;
import com.fennoto.cis.trade.model.HoldingStock;
import com.fennoto.cis.trade.model.OrderEntry;
import com.fennoto.cis.trade.model.OrderGroup;
import com.fennoto.cis.trade.model.StockRecord;
import com.fennoto.cis.trade.service.TradeApi;
import com.fennoto.cis.trade.service.TradeConfig;
import com.fennoto.common.market.data.Category;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.stub.trade.TradeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log-in, funds, holdings, orders and password change through TradeSession against the trade server replacement. */
@RunWith(RobolectricTestRunner.class)
public class TradeSessionTest
{
	private TradeServer server;
	private TradeApi api;

	@Before
	public void startServer() throws Exception
	{
		server = TradeServer.start(0);
		Category c = new Category();
		c.code = "127.0.0.1";
		c.level = server.getPort();
		MarketConfig.sortKeys.clear();
		MarketConfig.sortKeys.add(c);
		// no market feed here: the holdings keep the names and prices of the trade server
		MarketConfig.currentIndex = -1;
		TradeApi.instance = null;
		api = TradeApi.getInstance(0);
	}

	@After
	public void stopServer() throws Exception
	{
		api.connect();
		server.close();
		TradeApi.instance = null;
		MarketConfig.sortKeys.clear();
		MarketConfig.currentIndex = -1;
	}

	@Test
	public void loginReadsFundsAndHoldings()
	{
		assertEquals("1", api.login("demo", "123456", "").status);
		assertEquals("C0001", TradeConfig.orderType);
		Account funds = api.getQuoteInfo(1);
		assertEquals("1", funds.status);
		assertEquals(500000.0, Double.parseDouble(funds.availableBalance), 0.001);
		assertEquals("CNY", ((Account) TradeConfig.pendingList.get(0)).currencyCode);
		StockRecord holdings = api.getOrderById(1);
		assertEquals(2, holdings.items.size());
		HoldingStock tencent = (HoldingStock) holdings.items.get(0);
		assertEquals("00700", tencent.stockCode);
		assertEquals("1000", tencent.remainingQuantity);
	}

	@Test
	public void wrongPasswordGivesItsCode()
	{
		assertEquals("-3", api.login("demo", "654321", "").status);
	}

	@Test
	public void orderIsPlacedCheckedAndCancelled() throws Exception
	{
		api.login("demo", "123456", "");
		TradeConfig.accountName = "000000";
		assertEquals("-106", api.buildOrderRequest("", "1", "1", "00005", "62.3", "L", "400", "0", "HKG"));
		TradeConfig.accountName = "888888";
		assertEquals("-110", api.buildOrderRequest("", "1", "1", "00005", "62.3", "L", "300", "0", "HKG"));
		assertEquals("-107", api.buildOrderRequest("", "1", "1", "00005", "62.3", "L", "40000", "0", "HKG"));
		assertEquals("-108", api.buildOrderRequest("", "1", "2", "00005", "62.3", "L", "4000", "0", "HKG"));
		assertEquals("1", api.buildOrderRequest("", "1", "1", "00005", "62.3", "L", "400", "0", "HKG"));
		OrderEntry order = (OrderEntry) api.getTradeRecord(1).items.get(0);
		assertEquals("1", order.status);
		assertTrue(order.orderNo.startsWith(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date())));
		assertEquals("1", api.buildOrderRequest(order.orderNo, "2", "1", "00005", "62.3", "L", "800", "0", "HKG"));
		assertEquals("800", ((OrderEntry) api.getTradeRecord(1).items.get(0)).quantity);
		assertEquals("1", api.buildOrderRequest(order.orderNo, "3", "1", "00005", "62.3", "L", "800", "0", "HKG"));
		assertEquals("-112", api.buildOrderRequest(order.orderNo, "3", "1", "00005", "62.3", "L", "400", "0", "HKG"));
		OrderGroup today = api.getEntrustRecord(1);
		assertEquals("4", ((OrderEntry) today.items.get(0)).status);
		assertEquals(500000.0, Double.parseDouble(api.getQuoteInfo(1).availableBalance), 0.001);
	}

	@Test
	public void passwordChangeChecksTheCurrentOne()
	{
		api.login("demo", "123456", "");
		assertEquals("-3", api.buildRequest("111111", "abc12345", 0));
		assertEquals("1", api.buildRequest("123456", "abc12345", 0));
		api.connect();
		assertEquals("1", api.login("demo", "abc12345", "").status);
	}
}
