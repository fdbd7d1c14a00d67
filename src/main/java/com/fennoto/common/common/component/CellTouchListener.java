/*
 * Toggles a cell's pressed style from touch events: the style is applied on down and removed on up
 * or cancel, except when table.selectedRow matches columnIndex, so that cell stays styled.
 */
package com.fennoto.common.common.component;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

final class CellTouchListener implements View.OnTouchListener {
  final DataTable table;
  private final int columnIndex;
  private final CellPosition cell;
  private final TextView label;

  CellTouchListener(DataTable table, TextView label, CellPosition cell, int columnIndex) {
    this.table = table;
    this.label = label;
    this.cell = cell;
    this.columnIndex = columnIndex;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        table.applyCellStyle(label, cell, true);
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (table.selectedRow != columnIndex) table.applyCellStyle(label, cell, false);
        break;
    }
    // Returning false lets the click listener still receive the tap.
    return false;
  }
}
