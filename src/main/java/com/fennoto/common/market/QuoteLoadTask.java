package com.fennoto.common.market;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.util.QueryTimeoutException;

// 行情数据加载线程
final class QuoteLoadTask implements Runnable {
	final PriceDetail detail;
	
	private final String code;

	QuoteLoadTask(PriceDetail pricedetail, String code) {
		detail = pricedetail;
		this.code = code;
	}

	/**
	 * Runs off the UI thread. On timeout it clears pendingRequest so the bottom Refresh item works
	 * again, and it closes the progress dialog.
	 */
	public final void run() {
		try {
			// 提交股票报价
			QuoteService.fetch(detail.stockPrice);
			// The data load happens only after the quote fetch succeeds. A timeout skips both the
			// load and the update message.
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
