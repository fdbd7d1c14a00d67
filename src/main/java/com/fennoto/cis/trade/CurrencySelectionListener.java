/*
 * Spinner handler that enables or disables manual price entry, depending on whether the activity's
 * isNoQuote reports the selected price type as one without a price.
 */
package com.fennoto.cis.trade;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

final class CurrencySelectionListener implements OnItemSelectedListener {
   final BuyOrSaleActivity activity;

   CurrencySelectionListener(BuyOrSaleActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onItemSelected(AdapterView parent, View view, int position, long id) {
      // Re-enabling restores only the controls' enabled state; text blanked by an earlier no-quote
      // selection stays blank until the user enters it again.
      if(!this.activity.isNoQuote(position)) {
         this.activity.priceEdit.setEnabled(true);
         this.activity.priceButton.setEnabled(true);
         this.activity.addButton.setEnabled(true);
         this.activity.subtractButton.setEnabled(true);
      } else {
         // For a no-quote type, the price is cleared, the price controls are disabled, max and
         // total are set to placeholders, and focus moves to volume, the only value left to enter.
         this.activity.priceEdit.setText("");
         this.activity.priceEdit.setEnabled(false);
         this.activity.priceButton.setText("...");
         this.activity.priceButton.setEnabled(false);
         this.activity.addButton.setEnabled(false);
         this.activity.subtractButton.setEnabled(false);
         this.activity.maxText.setText("- -");
         this.activity.totalText.setText("- -");
         this.activity.volumeEdit.requestFocus();
      }

   }

   /**
    * Losing the selection leaves every control as it is.
    */
   @Override
   public final void onNothingSelected(AdapterView parent) {
   }
}
