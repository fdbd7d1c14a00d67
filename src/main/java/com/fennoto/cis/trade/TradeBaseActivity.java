/*
 * Base for trade screens that receives trade events and passes posted message codes to the UI
 * thread through a TradeBaseHandler. onCreate registers the activity as its own tradeListener, and
 * onDestroy clears it. onNewIntent replaces the stored intent, so extras read later come from the
 * latest launch. It also provides toExchangeCode for one-letter exchange codes.
 */
package com.fennoto.cis.trade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.fennoto.cis.trade.core.TradeEventListener;
import com.fennoto.cis.trade.protocol.TradeStatusListener;
import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.feed.MarketConfig;

public class TradeBaseActivity extends BaseActivity implements TradeEventListener,
		TradeStatusListener {
	TradeEventListener tradeListener;
	/**
	 * Created while the activity is constructed, so postMessage can queue codes onto this
	 * handler's thread from a worker thread.
	 */
	private Handler uiHandler2 = new TradeBaseHandler(this);

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		this.tradeListener = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public final void postMessage(final int what) {
		this.uiHandler2.sendEmptyMessage(what);
	}

	@Override
	protected void onDestroy() {
		this.tradeListener = null;
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// A reused screen reads the extras of the intent that brought it forward in onResume.
		setIntent(intent);
	}

	@Override
	public final void onTradeInterrupted() {
		// An interruption is only logged, together with the current page.
		Log.e(tag, "onTradeInterrupted!!!" + MarketConfig.currentPage);
	}

	@Override
	public final void onSendFailed() {
		super.onSendFailed();
	}

	@Override
	public final void onReceiveFailed() {
		super.onReceiveFailed();
	}

	public void onStatus(String status) {
	}

    private static final Object sLock = new Object();

    /*
     * Retrieve the exchange code that corresponds to the provided exchange selection
     * Mapping:
     * HKG -> E
     * USA -> N
     * CNY -> B
     * SGT -> A
     * anything else -> E
     */
    public static String toExchangeCode(final String selection) {
        // selection must be non-null. For example, "CNY" gives "B", while "HKG" and any unknown
        // value such as "XYZ" both give "E".
        String exchangeCode = "";
        if (selection.equals("HKG")) {
            exchangeCode = "E";
        } else if (selection.equals("USA")) {
            exchangeCode = "N";
        } else if (selection.equals("CNY")) {
            exchangeCode = "B";
        } else if (selection.equals("SGT")) {
            exchangeCode = "A";
        } else {
            exchangeCode = "E";
        }
        return exchangeCode;
    }
}
