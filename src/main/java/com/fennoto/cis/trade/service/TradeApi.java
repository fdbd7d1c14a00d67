/*
 * Supplies one shared trade API object and the base that the concrete session implementation
 * extends. getInstance lazily builds a TradeSession with the requested mode and returns that same
 * object afterwards. Each constructor records the mode and the SessionManager singleton.
 * Subclasses implement the abstract operations, which take plain strings and ints and return model
 * objects.
 */
package com.fennoto.cis.trade.service;

import com.fennoto.cis.trade.model.AccountBalanceResponse;
import com.fennoto.cis.trade.model.Account;
import com.fennoto.cis.trade.model.CashListResponse;
import com.fennoto.cis.trade.model.HistoryListResponse;
import com.fennoto.cis.trade.model.LoginResult;
import com.fennoto.cis.trade.model.OrderDetailList;
import com.fennoto.cis.trade.model.OrderGroup;
import com.fennoto.cis.trade.model.StockRecord;
import com.fennoto.cis.trade.model.TradeResult;
import com.fennoto.cis.trade.protocol.SessionManager;
import com.fennoto.cis.trade.protocol.TradeSession;

public abstract class TradeApi {
	
	/**
	 * Holds the shared object; getInstance fills it on first use, and it is public, so other code
	 * can also replace it.
	 */
	public static TradeApi instance;
	
	public static TradeApi getInstance(int mode) {
    	// Only the first call constructs a TradeSession; later calls reuse that object whatever
    	// mode they pass.
    	if( instance == null ) {
    		instance = new TradeSession(mode);
    	} else {
    		// A call with a different mode retargets the shared object, so it changes the mode for
    		// every holder of the reference. For example, getInstance(1) then getInstance(2)
    		// leaves one object with tradeMode 2.
    		if( instance.tradeMode != mode ) {
    			instance.tradeMode = mode;
    		}
    	}
    	return instance;
    }
	
	/**
	 * Set by the constructor and overwritten by getInstance when a caller asks for another mode.
	 */
	protected int tradeMode;
	
	protected SessionManager context = null;

	public TradeApi(int mode) {
		tradeMode = mode;
		// Each API object captures the SessionManager singleton when it is constructed.
		context = SessionManager.getInstance();
	}
	
	public abstract void connect();
	
	public abstract String buildRequest(String version, String sessionId, int flag);
	
	public abstract String buildOrderRequest(String version, String sessionId, String accountName, String marketCode, String stockCode, String orderPrice, String quantity, 
			String orderType, String tradeId);
	
	public abstract AccountBalanceResponse getTradeSession(int view);
	
	public abstract CashListResponse getSettlementRecord(int paging);
	
	public abstract OrderGroup getEntrustRecord(int paging);

	public abstract OrderGroup getTradeRecord(int paging);
	
	public abstract OrderGroup getHoldingRecord(int paging);
	
	public abstract StockRecord getOrderById(int orderType);
	
	public abstract double computeAmount(double price, String stockCode);
	
	public abstract double computeAmountWithRounding(double price, boolean allowFractional);
	
	public abstract TradeResult submitOrder(String accountName, String password, boolean isSecondaryPassword, String tradeRequest);
	
	public abstract OrderDetailList queryAccount(String exchangeCode);
	
	public abstract LoginResult login(String account, String password, String relogin);
	
	public abstract Account getQuoteInfo(int status);
	
	public abstract HistoryListResponse queryLimit(String beginTime, String endTime);
	
	public abstract OrderGroup queryPosition(String beginTime, String endTime);
	
	public abstract void disconnect();
	
	public abstract TradeResult queryHolding(String exchangeCode, String stockCode);
}
