/*
 * Applies background results to a market table template on the handler's thread. Message 0 means
 * history data may be ready: if the downloader's pending request is a BoardList in state 1,
 * KLineActivity opens for the selected stock and the request is consumed. Message 1 rebuilds the
 * table from dataSource while keeping the selected row. Any exception is logged under the
 * template's logTag and closes the progress dialog.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.data.BoardList;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;

final class TemplateMessageHandler extends Handler {
   final MarketDataTableUITemplate template;

   TemplateMessageHandler(MarketDataTableUITemplate template) {
      this.template = template;
   }
   @Override
   public final void handleMessage(Message msg) {
      super.handleMessage(msg);
      try {
         switch (msg.what) {
            case 0:
               HistoryDownloader downloader = HistoryDownloader.getInstance(0);
               if (downloader.pendingRequest != null && downloader.pendingRequest.state == 1
                     && downloader.pendingRequest instanceof BoardList) { //k-line
                  String[] stock = template.getSelectedStock();
                  String[] codes = template.getSelectedStocks();
                  // Without a selection of at least a code and a name, the default stock is used,
                  // stock[0] being the code and stock[1] the display name.
                  if (stock == null || stock.length < 2 || codes == null || codes.length <= 0) { //no selection
                     stock = MarketDataTableUITemplate.getDefaultStockInfo();
                     codes = new String[] { stock[0] };
                  }
                  String title = stock[1] + "[" + QuoteService.formatCode(stock[0]) + "]";
                  BoardList klineData = (BoardList)downloader.pendingRequest;
                  // Clearing pendingRequest and isRunning before the screen starts keeps a later
                  // message 0 from opening the same data again.
                  downloader.pendingRequest = null;
                  MarketConfig.isRunning = false;
                  Intent intent = new Intent();
                  intent.setClass(template, KLineActivity.class);
                  Bundle bundle = new Bundle();
                  bundle.putStringArray("ids", codes);
                  bundle.putString("title", title);
                  bundle.putSerializable("kline", klineData);
                  bundle.putInt("accuracy", 3);
                  intent.putExtras(bundle);
                  intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                  template.startActivity(intent);
                  // With pendingForward set, the template closes after handing off.
                  if (template.pendingForward) {
                     template.finish();
                  }
               }
               // Runs whether or not a k-line screen was opened.
               if (template.progressDialog != null) {
                  template.progressDialog.dismiss();
               }
               break;
            case 1:
               template.rows = template.buildRows(template.dataSource);
               int[] ids = template.createDefaultColors(template.dataSource);
               int[] cwidths = template.getColumnWidths();
               template.table.setRowTextColors(ids);
               template.table.setColWidths(cwidths);
               template.table.setCellTexts(template.rows);
               // The selected row is read before initUI2(false) and reselected after, unless it
               // was -1.
               int i = template.table.getSelectedRow();
               template.table.initUI2(false);
               if (i != -1) {
                  template.table.selectRow(i);
               }
               // msg.obj must be a Boolean, and true also closes the progress dialog; a null or
               // another type throws, and the catch below handles it.
               if ((Boolean)msg.obj && template.progressDialog != null) {
                  template.progressDialog.dismiss();
               }
               break;
         }
      } catch (Exception e) {
         Log.e(template.logTag, "Handler.handleMessage(Message): what=" + msg.what + "->" + e);
         e.printStackTrace();
         if (template.progressDialog != null) {
            template.progressDialog.dismiss();
         }
      }
   }
}
