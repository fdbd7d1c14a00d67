package com.fennoto.common.market;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.util.QueryTimeoutException;

// 行情数据加载线程
final class QuoteReloadTask implements Runnable {
	final PriceDetail detail;
	
	private final String code;

	QuoteReloadTask(PriceDetail pricedetail, String code) {
		detail = pricedetail;
		this.code = code;
	}

	/**
	 * Same steps as QuoteLoadTask. A timeout clears pendingRequest, because a non-null value blocks
	 * the next Refresh.
	 */
	public final void run() {
		try {
			// 提交股票报价
			QuoteService.fetch(detail.stockPrice);
			// Runs only after the quote fetch returns without a timeout.
			detail.dataManager.requestStock(code, 0, 3);
			detail.updateHandler.sendEmptyMessage(0);
		} catch (QueryTimeoutException e) {
			detail.showError(e.getQuery());
			detail.dataManager.pendingRequest = null;
			if (detail.progressDialog != null) {
				detail.progressDialog.dismiss();
			}
		}
	}
}
