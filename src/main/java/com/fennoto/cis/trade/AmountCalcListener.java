/*
 * Dialog button handler, reached through an OrderResultHandler's activity, that recomputes the
 * maximum volume for the price now in the price field, shows it, then closes both this dialog and
 * the activity's progress dialog.
 */
package com.fennoto.cis.trade;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.fennoto.common.common.util.NumberUtils;

final class AmountCalcListener implements OnClickListener {
   final OrderResultHandler handler;

   AmountCalcListener(OrderResultHandler handler) {
      this.handler = handler;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // Commas and spaces are stripped from the price text before parsing, and an unparsable price
      // becomes 0.0; the calcVolume result is stripped the same way before it is parsed to a long.
      long volume = NumberUtils.parseLongOrDefault(this.handler.activity.calcVolume(this.handler.activity.stockCode, NumberUtils.parseDoubleOrDefault(this.handler.activity.priceEdit.getText().toString().replaceAll(",", "").trim(), 0.0D), 1, true).replaceAll(",", "").trim());
      this.handler.activity.maxText.setText("" + volume);
      this.handler.activity.maxText.postInvalidate();
      dialog.dismiss();
      // The progress dialog is closed here because OrderResultHandler leaves the form on screen
      // when this option is chosen.
      this.handler.activity.progressDialog.dismiss();
   }
}
