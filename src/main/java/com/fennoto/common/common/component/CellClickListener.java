/*
 * Forwards a click on a table cell, with the cell's label and position, to the table's
 * scrollListener; the click is ignored if no listener is set.
 */
package com.fennoto.common.common.component;

import android.view.View;
import android.widget.TextView;

final class CellClickListener implements View.OnClickListener {
  final DataTable table;
  private final CellPosition cell;
  private final TextView label;

  CellClickListener(DataTable table, TextView label, CellPosition cell) {
    this.table = table;
    this.label = label;
    this.cell = cell;
  }

  @Override
  public final void onClick(View view) {
    if (table.scrollListener != null) table.scrollListener.onClick(label, cell);
  }
}
