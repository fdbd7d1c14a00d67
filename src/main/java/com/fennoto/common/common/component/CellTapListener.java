/*
 * Passes a tap on a table cell to the table's scrollListener along with the cell label and its
 * CellPosition. When no listener is set, the tap is ignored.
 */
package com.fennoto.common.common.component;

import android.view.View;
import android.widget.TextView;

final class CellTapListener implements View.OnClickListener {
    final DataTable table;
    private final TextView label;
    private final CellPosition cellPosition;

    CellTapListener(DataTable table, TextView cellLabel, CellPosition cellPosition) {
      this.table = table;
      this.label = cellLabel;
      this.cellPosition = cellPosition;
    }

    @Override
    public final void onClick(View view) {
      if (table.scrollListener != null) table.scrollListener.onClick(label, cellPosition);
    }
  }
